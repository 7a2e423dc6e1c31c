package cn.wq.disableservice.fragment;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import cn.wq.disableservice.ServiceUtils;
import cn.wq.disableservice.model.AppInfo;

import java.util.List;

class AppLoader extends AsyncTaskLoader<List<AppInfo>> {
	private boolean showSystem; // 是否显示系统程序，false为显示用户程序
	/**
	 * Cached result: onStartLoading re-delivers it when non-null, and onReset clears it.
	 */
	private List<AppInfo> apps; // 所载入的数据
	private PackageChangeReceiver receiver; // 接收广播
	AppListFragment fragment; // AppListFragment sets it again when a new fragment reuses this loader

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
		return ServiceUtils.getAppList(showSystem, getContext());
	}

	@Override
	public void deliverResult(List<AppInfo> apps) {
		if (isReset()) { // 如果该Loader已经被重置，则释放
			if (apps != null) {
				onReleaseResources(apps);
			}
		}
		this.apps = apps;
		if (isStarted()) { // 如果该Loader已开始
			super.deliverResult(apps); // 分发数据
		}
		// 释放数据
		if (apps != null) {
			onReleaseResources(apps);
		}
	}

	/**
	 * Empty, so its calls here have no effect unless a subclass overrides it.
	 */
	protected void onReleaseResources(List<AppInfo> apps) {

	}

	// 真正的加载操作，执行耗时操作
	@Override
	public List<AppInfo> loadInBackground() {
		return loadApps();
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// 当开始获得数据时，如果此loader中有数据，则直接返回
		if (apps != null) {
			deliverResult(apps);
		}
		// Created once; the receiver registers itself in its constructor, and onReset unregisters it.
		if (receiver == null) {
			receiver = new PackageChangeReceiver(this);
		}
		// 如果数据改变了，就重新加载
		if (apps == null || takeContentChanged()) {
			// 重新加载，如果此loader已经启动，则改变已加载数据，并重新加载
			forceLoad();
		}
	}

	// 停止加载，可以在此进行一些中断操作
	@Override
	protected void onStopLoading() {
		super.onStopLoading();
		cancelLoad();
	}

	// 重置loader，释放资源
	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (apps != null) {
			onReleaseResources(apps);
			apps = null;
		}
		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	// 任务被取消时，释放数据
	@Override
	public void onCanceled(List<AppInfo> apps) {
		super.onCanceled(apps);
		onReleaseResources(apps);
	}

	@Override
	public void onContentChanged() {
		// Called from PackageChangeReceiver; the list stays hidden until updateList shows it
		// again.
		fragment.setListShown(false);
		super.onContentChanged();
	}
}
