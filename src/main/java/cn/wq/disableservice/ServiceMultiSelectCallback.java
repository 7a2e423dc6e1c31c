/*
 * Drives multi-select on the service list. It tracks checked positions in a set that exists only
 * while the action mode is open and mirrors each change into the adapter. Its menu actions disable
 * the selection, select or clear all, copy names to the clipboard or search the web for them. The
 * set is created in onCreateActionMode and dropped in onDestroyActionMode, so onMultiChoiceChanged
 * and the menu handlers need an open mode.
 */
package cn.wq.disableservice;

import android.content.Context;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.HashSet;

class ServiceMultiSelectCallback implements MultiChoiceCallback {
	private HashSet<Integer> selectedItems;
	final ShowItemService service;

	ServiceMultiSelectCallback(ShowItemService service) {
		this.service = service;
	}

	@Override
	public void onMultiChoiceChanged(ActionMode mode, int position, long id,
			boolean checked) {
		// HashSet ignores adding a position twice or removing an absent one, so repeated events
		// leave the set correct.
		if (checked)
			selectedItems.add(position);
		else
			selectedItems.remove(position);
		service.adapter.setChecked(position, checked);
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.disable:
			// The same set object goes to disableServices. An empty selection just closes the
			// mode.
			if (selectedItems.size() > 0)
				service.disableServices(selectedItems);
			mode.finish();
			break;
		case R.id.selectAll:
			// Acts as a toggle: with every row already chosen it clears them all, otherwise it
			// chooses all. For example, 3 of 5 chosen selects all 5.
			if (selectedItems.size() == service.adapter.getCount()) {
				service.adapter.resetChecked();
				// clear HashSet elements in HashSet
				// it will be used again, do not set null here
				// then causing NullPointerException in onMultiChoiceChanged
				selectedItems.clear();
				for (int i = 0; i < service.adapter.getCount(); i++)
					service.listView.setItemChecked(i, false);
			} else {
				service.adapter.checkAll();
				for (int i = 0; i < service.adapter.getCount(); i++) {
					selectedItems.add(i);
					service.listView.setItemChecked(i, true);
				}
			}
			break;
		case R.id.copy:
			((ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE))
					.setText(service.buildNameList(selectedItems));
			Toast.makeText(service, service.getString(R.string.copy_toast),
					Toast.LENGTH_SHORT).show();
			mode.finish();
			break;
		case R.id.webSearch:
			// Unlike copy, search leaves the mode open with the selection kept.
			service.searchWeb(service.buildNameList(selectedItems));
			break;
		}
		// Always returns true, so each menu item counts as handled.
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		service.getSupportMenuInflater().inflate(R.menu.service_multi_select_menu, menu);
		selectedItems = new HashSet<Integer>();
		return true;
	}

	/**
	 * The set passed to disableServices is read later on a worker thread. Dropping the reference
	 * here, instead of clearing the set, keeps that task's input intact after mode.finish.
	 */
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// clear HashSet reference instead of elements in HashSet
		// because it will be set with another HashSet in onCreateActionMode
		selectedItems = null;
		service.adapter.resetChecked();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return true;
	}
}
