/*
 * Applies the sort choice from a dialog, where which is the chosen index and becomes
 * ServiceUtils.sortType. A new value marks both dirtyFlags entries, is saved as "sortType" with a
 * synchronous commit, and triggers a REFRESH_ACTION broadcast. Picking the current value only
 * closes the dialog.
 */
package cn.wq.disableservice;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;

class SortTypeListener implements OnClickListener {
	final MainActivity activity;
	private final SharedPreferences preferences;

	SortTypeListener(MainActivity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != ServiceUtils.sortType) {
			ServiceUtils.dirtyFlags[0] = true;
			ServiceUtils.dirtyFlags[1] = true;
			preferences.edit().putInt("sortType", which).commit();
			ServiceUtils.sortType = which;
			activity.sendBroadcast(new Intent(ServiceUtils.REFRESH_ACTION));
		}
		dialog.dismiss();
	}
}
