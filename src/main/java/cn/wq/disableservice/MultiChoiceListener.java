/*
 * Wraps a MultiChoiceCallback so the list keeps its own choice state in step with contextual
 * action mode. Each call is forwarded to the delegate set through setDelegate; with no delegate,
 * the void callbacks do nothing and the boolean ones return false. Creating the mode turns off
 * long clicks on the list, and destroying it resets the list's choices, count and views.
 */
package cn.wq.disableservice;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

class MultiChoiceListener implements MultiChoiceCallback {
	private MultiChoiceCallback delegate;
	final SherlockListView listView;

	MultiChoiceListener(SherlockListView listView) {
		this.listView = listView;
	}

	public void setDelegate(MultiChoiceCallback delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onMultiChoiceChanged(ActionMode mode, int position, long id,
			boolean checked) {
		if (delegate != null) {
			delegate.onMultiChoiceChanged(mode, position, id, checked);
			// After the delegate updates, unchecking the last item ends the mode, which leads on
			// to onDestroyActionMode.
			if (listView.checkedItemCount == 0)
				mode.finish();
		}
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return delegate != null ? delegate.onActionItemClicked(mode, item)
				: false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		boolean ret = false;
		// Long clicks are blocked only if the delegate agreed to create the mode, since a false
		// return means the mode is not shown.
		if (delegate != null && (ret = delegate.onCreateActionMode(mode, menu)))
		    listView.setLongClickable(false);
		return ret;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		if (delegate != null) {
			// The delegate is told first. Then the list's action-mode reference, checked state and
			// count are cleared and long clicks re-enabled, so a later long press can start a new
			// mode.
			delegate.onDestroyActionMode(mode);
			listView.choiceActionMode = null;
			listView.clearChoices();
			listView.checkedItemCount = 0;
			listView.updateOnScreenCheckedViews();
			listView.invalidateViews();
			listView.setLongClickable(true);
			listView.requestLayout();
			listView.invalidate();
		}
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return delegate != null ? delegate.onPrepareActionMode(mode, menu)
				: false;
	}
}
