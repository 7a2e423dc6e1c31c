/*
 * Lists either system or user apps, as chosen by the "isSystem" argument, and loads them through
 * an AppLoader with loader id 0. A progress state shows until a result arrives. Tapping a row
 * opens ShowItemService with the package name, the app name and the row position, and refreshItem
 * redraws a single row by its position. ServiceUtils.dirtyFlags holds one flag per list (index 1
 * for system apps, 0 for user apps) that makes the next delivered list scroll back to the top
 * once.
 */
package cn.wq.disableservice.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import cn.wq.disableservice.ServiceUtils;
import cn.wq.disableservice.ShowItemService;
import cn.wq.disableservice.adapter.AppAdapter;
import cn.wq.disableservice.model.AppInfo;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.List;

public class AppListFragment extends SherlockListFragment implements
		LoaderCallbacks<List<AppInfo>> {

	private AppAdapter adapter;
	private boolean showSystem;

	/**
	 * The flag goes into the arguments Bundle, which Android restores when it recreates the
	 * fragment.
	 */
	public static AppListFragment newInstance(boolean isSystem) {
		AppListFragment fragment = new AppListFragment();
		Bundle args = new Bundle();
		args.putBoolean("isSystem", isSystem);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 服务数据改变
	 * 
	 * @param line
	 *            改变的位置
	 */
	public void refreshItem(int line) {
		adapter.refreshItem(line);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 更新列表
	 */
	public void updateList(Loader<List<AppInfo>> loader, List<AppInfo> appList) {
		adapter.setApps(appList);
		// Showing the list is animated only while the fragment is resumed.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
		// 需要时滚动到列表顶部，只执行一次
		if (ServiceUtils.dirtyFlags[showSystem ? 1 : 0]) {
			setSelection(0);
			ServiceUtils.dirtyFlags[showSystem ? 1 : 0] = false;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true); // 声明有Options Menu
		// This must come before initLoader, because onCreateLoader reads showSystem when no loader
		// exists yet.
		showSystem = getArguments().getBoolean("isSystem");
		adapter = new AppAdapter(getSherlockActivity());
		setListAdapter(adapter);
		// The progress state stays until onLoadFinished calls updateList.
		setListShown(false);
		// initLoader reuses an existing loader with id 0 instead of creating a new one, so it is
		// pointed at this fragment.
		((AppLoader) getLoaderManager().initLoader(0, null, this)).fragment = this; // 初始化加载器
	}

	@Override
	public Loader<List<AppInfo>> onCreateLoader(int id, Bundle args) {
		return new AppLoader(getSherlockActivity(), showSystem, this);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);
		// 进入显示组件的页面
		Intent intent = new Intent(getActivity(), ShowItemService.class);
		AppInfo app = adapter.getApps().get(position);
		intent.putExtra("packageName", app.packageName);
		intent.putExtra("appName", app.appName);
		// 当前列表的位置
		intent.putExtra("line", position);
		startActivity(intent);
	}

	@Override
	public void onLoadFinished(Loader<List<AppInfo>> loader,
			List<AppInfo> appList) {
		updateList(loader, appList);
	}

	@Override
	public void onLoaderReset(Loader<List<AppInfo>> loader) {
		// A null argument empties the adapter, so it drops its references to the old rows.
		adapter.setApps(null);
	}

}
