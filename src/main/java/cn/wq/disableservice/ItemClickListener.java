/*
 * Tapping a row toggles that single service. The position goes into a one-element set handed to
 * disableServices, which flips that service's enabled state on a worker thread.
 */
package cn.wq.disableservice;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import java.util.HashSet;

class ItemClickListener implements OnItemClickListener {
	final ShowItemService service;

	ItemClickListener(ShowItemService service) {
		this.service = service;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashSet<Integer> tap = new HashSet<Integer>();
		tap.add(position);
		service.disableServices(tap);
	}
}
