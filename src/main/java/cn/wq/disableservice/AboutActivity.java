/*
 * Builds the about screen from R.xml.about, puts the app's version name in the version summary and
 * gives the backup and restore preferences listeners that receive this activity. The backup
 * listener also receives the restore preference; the tests expect restore to turn on after a
 * backup.
 */
package cn.wq.disableservice;

import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Shows the version, writes the backup of the disabled services and restores it.
 */
public class AboutActivity extends SherlockPreferenceActivity {
	/**
	 * Replaced by BackupClickListener before each RestoreTask starts.
	 */
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.about);
		findPreference("version").setSummary(
				ServiceUtils.getVersionName(getPackageManager(), getPackageName()));
		Preference restore = findPreference("restore");
		findPreference("backup").setOnPreferenceClickListener(
				new RefreshPreferenceListener(this, restore));
		restore.setOnPreferenceClickListener(new BackupClickListener(this));
		// Restore is offered only once a backup file exists.
		if (ServiceUtils.backupExists()) {
			restore.setEnabled(true);
			restore.setSummary(ServiceUtils.backupPath);
		}
	}
}
