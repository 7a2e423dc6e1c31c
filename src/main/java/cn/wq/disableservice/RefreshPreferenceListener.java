/*
 * Click listener that writes a fresh backup of disabled services on the calling thread. If the
 * backup file then exists, it enables the restore preference and shows the backup path as its
 * summary.
 */
package cn.wq.disableservice;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

class RefreshPreferenceListener implements OnPreferenceClickListener {
	final AboutActivity activity;
	private final Preference restorePreference;

	RefreshPreferenceListener(AboutActivity activity,
			Preference restoreItemPreference) {
		this.activity = activity;
		restorePreference = restoreItemPreference;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		ServiceUtils.backupDisabled(activity);
		// The file is checked directly because backupDisabled returns nothing and only logs write
		// errors.
		if (ServiceUtils.backupExists()) {
			restorePreference.setEnabled(true);
			restorePreference.setSummary(ServiceUtils.backupPath);
		}
		return true;
	}
}
