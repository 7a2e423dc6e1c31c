/*
 * Caches a service row's checkbox and label for reuse across getView calls.
 */
package cn.wq.disableservice.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

public class ServiceViewHolder {
	public CheckBox checkBox;
	public TextView label;
}
