/*
 * Handles a preference click by checking external storage, showing a non-cancelable wait dialog
 * and starting RestoreTask on a new thread. A BackupResultHandler holding that dialog is installed
 * on the activity before the thread starts.
 */
package cn.wq.disableservice;

import android.app.ProgressDialog;
import android.os.Environment;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.widget.Toast;

class BackupClickListener implements OnPreferenceClickListener {
	final AboutActivity activity;

	BackupClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Without mounted external storage, no dialog or thread is started. Returning true still
		// marks the click as handled.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(activity, "Media not mounted!", Toast.LENGTH_LONG).show();
			return true;
		}
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setMessage(activity.getString(R.string.wait));
		pd.setCancelable(false);
		pd.show();
		// Set before the thread starts, so anything the task posts to activity.handler reaches
		// this handler and its dialog.
		activity.handler = new BackupResultHandler(this, pd);
		new Thread(new RestoreTask(this)).start();
		return true;
	}
}
