/*
 * Caches an app row's five child views so getView skips repeated lookups.
 */
package cn.wq.disableservice.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class AppViewHolder {
	ImageView icon;
	TextView appName;
	TextView serviceCount;
	TextView disabledCount;
	TextView runningCount;
}
