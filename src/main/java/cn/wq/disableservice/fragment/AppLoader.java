package cn.wq.disableservice.fragment;

import android.content.Context;
import android.support.v4.a.a_2;

import cn.wq.disableservice.ServiceUtils;
import cn.wq.disableservice.model.AppInfo;

import java.util.List;

class AppLoader extends a_2<List<AppInfo>> {
	private boolean showSystem; // 是否显示系统程序，false为显示用户程序
	/**
	 * Cached result: k re-delivers it when non-null, and r clears it.
	 */
	private List<AppInfo> apps; // 所载入的数据
	private PackageChangeReceiver receiver; // 接收广播
	private AppListFragment fragment;

	public AppLoader(Context context, boolean showSystem, AppListFragment fragment) {
		super(context);
		this.showSystem = showSystem;
		this.fragment = fragment;
	}

	/**
	 * 加载数据
	 * 
	 * @return
	 */
	public List<AppInfo> loadApps() {
		return ServiceUtils.getApps(showSystem, f());
	}

	@Override
	public void b(List<AppInfo> apps) {
		if (i()) { // 如果该Loader已经被重置，则释放
			if (apps != null) {
				onAppsLoaded(apps);
			}
		}
		this.apps = apps;
		if (g()) { // 如果该Loader已开始
			super.b(apps); // 分发数据
		}
		// 释放数据
		if (apps != null) {
			onAppsLoaded(apps);
		}
	}

	/**
	 * Empty, so its calls here have no effect unless a subclass overrides it.
	 */
	protected void onAppsLoaded(List<AppInfo> apps) {

	}

	// 真正的加载操作，执行耗时操作
	@Override
	public List<AppInfo> d() {
		return loadApps();
	}

	@Override
	protected void k() {
		super.k();
		// 当开始获得数据时，如果此loader中有数据，则直接返回
		if (apps != null) {
			b(apps);
		}
		// Created once; the receiver registers itself in its constructor, and r unregisters it.
		if (receiver == null) {
			receiver = new PackageChangeReceiver(this);
		}
		// 如果数据改变了，就重新加载
		if (apps == null || s()) {
			// 重新加载，如果此loader已经启动，则改变已加载数据，并重新加载
			l();
		}
	}

	// 停止加载，可以在此进行一些中断操作
	@Override
	protected void n() {
		super.n();
		b();
	}

	// 重置loader，释放资源
	@Override
	protected void r() {
		super.r();
		n();
		if (apps != null) {
			onAppsLoaded(apps);
			apps = null;
		}
		if (receiver != null) {
			f().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	// 任务被取消时，释放数据
	@Override
	public void a(List<AppInfo> apps) {
		super.a(apps);
		onAppsLoaded(apps);
	}

	@Override
	public void v() {
		// Called from PackageChangeReceiver; the list stays hidden until updateList shows it
		// again.
		fragment.setListShown(false);
		super.v();
	}
}
