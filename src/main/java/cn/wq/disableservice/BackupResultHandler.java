/*
 * Receives a result message on the thread that created it and turns it into feedback. For what
 * code 2 it reads the "result" boolean and shows a centered toast. On success it also broadcasts
 * REFRESH_ACTION so listeners reload. The wait dialog is dismissed either way.
 */
package cn.wq.disableservice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

class BackupResultHandler extends Handler {
	final BackupClickListener owner;
	private final ProgressDialog progressDialog;

	BackupResultHandler(BackupClickListener backupClickListener, ProgressDialog pd) {
		this.owner = backupClickListener;
		this.progressDialog = pd;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Messages with any other what code are ignored and leave the dialog showing.
		switch (msg.what) {
		case 2:
			Bundle result = msg.getData();
			Toast toast;
			// Success shows a long toast with the done text and triggers a refresh; failure shows
			// only a short toast.
			if (result.getBoolean("result")) {
				toast = Toast.makeText(owner.activity,
						owner.activity.getString(R.string.done),
						Toast.LENGTH_LONG);
				owner.activity.sendBroadcast(new Intent(ServiceUtils.REFRESH_ACTION));
			} else
				toast = Toast.makeText(owner.activity,
						owner.activity.getString(R.string.failed), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			progressDialog.dismiss();
		}
	}
}
