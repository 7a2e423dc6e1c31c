/*
 * Long-press listener that lets the list handle the press first. It forwards the press to an
 * optional delegate only when the list declines it.
 */
package cn.wq.disableservice;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

class ItemLongClickDelegate implements OnItemLongClickListener {
	private OnItemLongClickListener delegate;
	final SherlockListView listView;

	ItemLongClickDelegate(SherlockListView listView) {
		this.listView = listView;
	}

	public void setDelegate(OnItemLongClickListener delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returns true, consuming the press, when handleLongPress handled it or no delegate is
		// set; otherwise it returns the delegate's answer.
		return !listView.handleLongPress(view, position, id) && delegate != null ? delegate
				.onItemLongClick(parent, view, position, id) : true;
	}
}
