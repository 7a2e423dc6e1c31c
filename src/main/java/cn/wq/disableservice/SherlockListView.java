/*
 * Handles long presses, taps and check states itself so that multi-select runs through an
 * ActionBarSherlock action mode. The constructor installs ItemLongClickDelegate as the platform
 * long-click listener, and in modal mode handleLongPress starts an action mode whose callback is
 * MultiChoiceListener. While that mode is on, taps toggle check states instead of clicking.
 * checkedItemCount and the marks live in this class rather than in ListView, and every change is
 * reported to the listener with the row's id. choiceActionMode is null whenever the selection mode
 * is off.
 */
package cn.wq.disableservice;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;

/**
 * A ListView whose CHOICE_MODE_MULTIPLE_MODAL runs through an ActionBarSherlock action mode, since
 * the platform's own modal mode wants a platform listener. It keeps its own check states.
 */
public class SherlockListView extends ListView {
	int checkedItemCount;
	ActionMode choiceActionMode;
	private boolean modal;
	private final SparseBooleanArray checkStates = new SparseBooleanArray();
	private final MultiChoiceListener multiChoiceListener = new MultiChoiceListener(this);
	private final ItemLongClickDelegate longClickDelegate = new ItemLongClickDelegate(this);

	public SherlockListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// super is called directly because the override below only stores a delegate; a caller's
		// listener goes to longClickDelegate and never replaces it.
		super.setOnItemLongClickListener(longClickDelegate);
	}

	/**
	 * The modal mode is kept here; the platform list is left without it.
	 */
	@Override
	public void setChoiceMode(int choiceMode) {
		modal = choiceMode == CHOICE_MODE_MULTIPLE_MODAL;
		super.setChoiceMode(modal ? CHOICE_MODE_NONE : choiceMode);
	}

	public void setMultiChoiceModeListener(MultiChoiceCallback callback) {
		multiChoiceListener.setDelegate(callback);
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		longClickDelegate.setDelegate(listener);
	}

	/**
	 * Starts the action mode with nothing checked, unless it is on already.
	 */
	public ActionMode startChoiceMode() {
		// The context must be a SherlockActivity, otherwise the cast throws.
		if (choiceActionMode == null)
			choiceActionMode = ((SherlockActivity) getContext())
					.startActionMode(multiChoiceListener);
		return choiceActionMode;
	}

	/**
	 * In the modal mode a long press starts the action mode and checks its row, and is used up.
	 */
	boolean handleLongPress(View view, int position, long id) {
		if (!modal)
			return false;
		// If the mode is already on, the press is still consumed but checks nothing; if
		// startActionMode returns null, no row is checked.
		if (choiceActionMode == null && startChoiceMode() != null)
			setItemChecked(position, true);
		return true;
	}

	/**
	 * While the action mode is on, a tap toggles the row instead of reaching the click listener.
	 */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (choiceActionMode == null)
			return super.performItemClick(view, position, id);
		setItemChecked(position, !isItemChecked(position));
		return true;
	}

	@Override
	public void setItemChecked(int position, boolean value) {
		// SparseBooleanArray gives false for unset rows, so checking row 1 twice returns early the
		// second time: the count stays at 1 and the listener hears only one change.
		if (checkStates.get(position) == value)
			return;
		checkStates.put(position, value);
		checkedItemCount += value ? 1 : -1;
		// This runs even when choiceActionMode is null, so changes made outside the action mode
		// reach the listener with a null mode.
		multiChoiceListener.onMultiChoiceChanged(choiceActionMode, position,
				getItemIdAtPosition(position), value);
	}

	@Override
	public boolean isItemChecked(int position) {
		return checkStates.get(position);
	}

	@Override
	public void clearChoices() {
		// Only the marks are cleared; checkedItemCount is not reset here and no change is
		// reported.
		checkStates.clear();
	}

	void updateOnScreenCheckedViews() {
		int first = getFirstVisiblePosition();
		// Child i shows adapter position first + i, so only the rows on screen are updated.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setActivated(isItemChecked(first + i));
	}
}
