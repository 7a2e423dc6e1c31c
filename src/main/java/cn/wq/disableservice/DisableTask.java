/*
 * Worker-thread job that applies state changes for the chosen list positions through
 * applyComponentStates. It then posts the outcome as a what=1 message with a "result" boolean,
 * which ShowResultHandler handles.
 */
package cn.wq.disableservice;

import android.os.Bundle;
import android.os.Message;

import java.util.HashSet;

class DisableTask implements Runnable {
	final ShowItemService service;
	HashSet<Integer> items;

	public DisableTask(ShowItemService activity, HashSet<Integer> items) {
		this.service = activity;
		this.items = items;
	}

	@Override
	public void run() {
		boolean result = service.applyComponentStates(items);
		Message m = new Message();
		m.what = 1;
		Bundle data = new Bundle();
		data.putBoolean("result", result);
		m.setData(data);
		// service.handler is read at send time, so the handler installed by the latest
		// disableServices call receives the message.
		service.handler.sendMessage(m);
	}
}
