package cn.wq.disableservice;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

/**
 * Writes the backup, then enables the restore item and shows the path in its summary once the file
 * exists.
 */
class RefreshPreferenceListener implements OnPreferenceClickListener {
	final AboutActivity activity;
	private final Preference preference;

	RefreshPreferenceListener(AboutActivity activity,
			Preference restoreItemPreference) {
		this.activity = activity;
		preference = restoreItemPreference;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The parameter shadows the field, so this.preference is the restore item and not the one
		// clicked.
		ServiceUtils.backupEnabled(activity);
		if (ServiceUtils.backupExists()) {
			this.preference.setEnabled(true);
			this.preference.setSummary(ServiceUtils.backupPath);
		}
		return true;
	}
}
