/*
 * Reads the handler through the listener's activity only at send time, after the restore has run,
 * so it uses the handler BackupClickListener set for this run.
 */
package cn.wq.disableservice;

import android.os.Bundle;
import android.os.Message;

/**
 * Worker-thread body. It posts what == 2 with a "result" boolean to the activity's handler.
 */
class RestoreTask implements Runnable {
	final BackupClickListener listener;

	public RestoreTask(BackupClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		boolean result = ServiceUtils.restoreBackup();
		Message m = new Message();
		m.what = 2;
		Bundle data = new Bundle();
		data.putBoolean("result", result);
		m.setData(data);
		listener.activity.handler.sendMessage(m);
	}
}
