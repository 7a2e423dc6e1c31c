/*
 * Backs a list of installed apps with its own list of AppInfo rows, each drawn as an icon, a name,
 * a service count and two counts that are hidden when zero. setApps refills that same list in
 * place, so the object returned by getApps stays the same instance across reloads. refreshItem
 * recomputes one row's disabled and running counts through ServiceUtils and redraws. Rows reuse
 * inflated views through an AppViewHolder stored as the view's tag.
 */
package cn.wq.disableservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.wq.disableservice.R;
import cn.wq.disableservice.ServiceUtils;
import cn.wq.disableservice.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表的适配器，用于显示应用列表
 */
public class AppAdapter extends BaseAdapter {
	private Context context;
	private List<AppInfo> apps;
	
	public AppAdapter(Context context) {
		super();
		this.context = context;
		// The adapter owns this list; setApps copies into it rather than keeping the caller's
		// list.
		apps = new ArrayList<AppInfo>();
	}

	public List<AppInfo> getApps() {
		return apps;
	}
	
	/**
	 * 更新某个位置应用的相关信息，因为lv中的item与apps中的数据位置是一一对应的
	 * @param position
	 */
	public void refreshItem(int position) {
		// 修改相关的数据
		AppInfo app = (AppInfo) getItem(position);
		// Both counts are read fresh for the package; position must be a valid index, or getItem
		// throws IndexOutOfBoundsException.
		app.disabledCount = ServiceUtils.countDisabledOf(
				app.packageName, context.getPackageManager());
		app.runningCount = ServiceUtils.countRunning(app.packageName, context);
		apps.set(position, app);
		notifyDataSetChanged();
	}
	
	/**
	 * 设置新的数据
	 * @param apps
	 */
	public void setApps(List<AppInfo> apps) {
		// Clearing first means a null argument leaves an empty list, which onLoaderReset relies
		// on.
		this.apps.clear();
		if (apps != null) {
			this.apps.addAll(apps);
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs are not stable across setApps.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		AppViewHolder holder;
		AppInfo app = apps.get(position);
		// A view is inflated and its children looked up only when there is no recycled view to
		// reuse.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_app_list, null);
			holder = new AppViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.app_icon);
			holder.appName = (TextView) view.findViewById(R.id.app_in_list);
			holder.serviceCount = (TextView) view
					.findViewById(R.id.app_service_num);
			holder.disabledCount = (TextView) view
					.findViewById(R.id.disable_service_num);
			holder.runningCount = (TextView) view.findViewById(R.id.running_service_num);
			view.setTag(holder);
		} else {
			holder = (AppViewHolder) view.getTag();
		}
		holder.icon.setImageDrawable(app.icon);
		holder.appName.setText(app.appName);
		holder.serviceCount.setText(String.valueOf(app.serviceCount));
		// Visibility is set in both branches because a recycled view may still carry the previous
		// row's state; INVISIBLE keeps the view's space in the layout.
		if (app.disabledCount == 0) {
			holder.disabledCount.setVisibility(View.INVISIBLE);
		} else {
			holder.disabledCount.setVisibility(View.VISIBLE);
			holder.disabledCount.setText(String.valueOf(app.disabledCount));
		}
		
		int runningCount = app.runningCount;
		if (runningCount == 0) {
			holder.runningCount.setVisibility(View.INVISIBLE);
		} else {
			holder.runningCount.setVisibility(View.VISIBLE);
			holder.runningCount.setText(String.valueOf(runningCount));
		}
		return view;
	}

}
