package cn.wq.disableservice;

import com.actionbarsherlock.view.ActionMode;

/**
 * Action mode callback that also hears about each item's check change.
 */
public interface MultiChoiceCallback extends ActionMode.Callback {

	/**
	 * Item selection state changed
	 * 
	 * @param mode
	 *            contextual action mode
	 * @param position
	 *            position
	 * @param id
	 *            id
	 * @param checked
	 *            whether is checked
	 */
	public void onMultiChoiceChanged(ActionMode mode, int position, long id,
			boolean checked);
}
