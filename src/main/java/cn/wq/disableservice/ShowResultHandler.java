/*
 * Handles the what=1 result posted by DisableTask on the thread that created the handler. A
 * failure shows a centered long toast. Either way, the wait dialog closes and the list redraws
 * with the states applyComponentStates reloaded. Other message codes are ignored.
 */
package cn.wq.disableservice;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

class ShowResultHandler extends Handler {
	final ShowItemService service;
	private final ProgressDialog progressDialog;

	ShowResultHandler(ShowItemService activity, ProgressDialog pd) {
		this.service = activity;
		this.progressDialog = pd;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			Bundle result = msg.getData();
			if (!result.getBoolean("result")) {
				Toast toast = Toast.makeText(service,
						service.getString(R.string.failed), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			progressDialog.dismiss();
			service.adapter.notifyDataSetChanged();
		}
	}
}
