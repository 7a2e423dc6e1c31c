/*
 * Shows the services of one app; each row has a checkbox that reflects whether the service is
 * enabled and a label coloured by the service's state. A parallel checked array marks selected
 * rows with a highlighted background. The array is sized from the service list in the constructor
 * and again in resetChecked, so its length only matches the list as of the last of those calls.
 * Labels show either the full class name or the part after the last dot, depending on
 * showFullName.
 */
package cn.wq.disableservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.wq.disableservice.R;
import cn.wq.disableservice.model.ServiceInfo;

import java.util.List;

/**
 * Service列表的适配器，用于显示某一应用下的Service列表
 */
public class ServiceAdapter extends BaseAdapter {
	private Context context;
	private List<ServiceInfo> services;
	private boolean[] checked; // 用于判断哪些item被选中，以改变背景
	private boolean showFullName; //是否显示全名

	public ServiceAdapter(Context context, List<ServiceInfo> services,
			boolean showFullName) {
		super();
		this.context = context;
		// The caller's list is kept as is, so setServices later clears and refills that same list
		// object.
		this.services = services;
		this.showFullName = showFullName;
		checked = new boolean[getCount()];
	}

	public ServiceInfo getService(int position) {
		return services.get(position);
	}
	
	public void setChecked(int position, boolean isChecked) {
		// 设置某一项的选中
		checked[position] = isChecked;
		notifyDataSetChanged();
	}
	
	/**
	 * This neither redraws nor resizes checked; resetChecked sizes checked to the new count and
	 * redraws.
	 */
	public void setServices(List<ServiceInfo> services) {
		this.services.clear();
		this.services.addAll(services);
	}
	
	/**
	 * Nothing is redrawn here; the new setting applies on the next getView.
	 */
	public void setShowFullName(boolean value) {
		this.showFullName = value;
	}
	
	public boolean isShowFullName() {
		return this.showFullName;
	}
	
	/**
	 * A fresh array is all false and has the current service count as its length.
	 */
	public void resetChecked() {
		checked = new boolean[getCount()];
		notifyDataSetChanged();
	}
	
	public void checkAll() {
		for (int i = 0; i < getCount(); i++) {
			checked[i] = true;
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return services.size();
	}

	@Override
	public Object getItem(int position) {
		return getService(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ServiceViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_service, null);
			holder = new ServiceViewHolder();
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			holder.label = (TextView) view.findViewById(R.id.text);
			view.setTag(holder);
		} else {
			holder = (ServiceViewHolder) view.getTag();
		}
		final ServiceInfo service = services.get(position);
		String name = service.name;
		if (showFullName) {
			holder.label.setText(name);
		} else {
			// For "a.b.SyncService" the index is 3, giving "SyncService"; with no dot, lastIndexOf
			// returns -1 and substring(0) keeps the whole name.
			int index = name.lastIndexOf(".");
			holder.label.setText(name.substring(index + 1));
		}
		holder.checkBox.setChecked(service.enabled);
		
		// Running takes precedence: a running service is blue even when disabled, a stopped
		// disabled one is red, and anything else is white.
		if (service.running) {
			holder.label.setTextColor(context.getResources().getColor(R.color.MyBlue));
		} else if (!service.enabled) {
			holder.label.setTextColor(context.getResources().getColor(R.color.holo_red_light));
		} else {
			holder.label.setTextColor(context.getResources().getColor(android.R.color.white));
		}
		
		// The background is set in both branches so a recycled view does not keep another row's
		// highlight.
		if (checked[position]) {
			view.setBackgroundResource(R.drawable.abs__list_longpressed_holo);
		} else {
			view.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		}
		return view;
	}

}
