/*
 * Orders apps for the list by a count chosen through the shared ServiceUtils.sortType, larger
 * counts first. Ties, and any other sort type, fall back to locale-aware name order from the given
 * Collator.
 */
package cn.wq.disableservice;

import cn.wq.disableservice.model.AppInfo;

import java.text.Collator;
import java.util.Comparator;

class AppComparator implements Comparator<AppInfo> {
	private final Collator collator;

	AppComparator(Collator c) {
		collator = c;
	}

	@Override
	public int compare(AppInfo obj, AppInfo another) {
		int order = 0;
		// Subtracting obj's count from the other's puts larger counts first: running 3 against 5
		// gives 5 - 3 = 2, so the app with 5 sorts earlier.
		if (ServiceUtils.sortType == 1) {
			order = obj.runningCount;
			if (another.runningCount != order)
				return another.runningCount - order;
		} else if (ServiceUtils.sortType == 2) {
			order = obj.disabledCount;
			if (another.disabledCount != order)
				return another.disabledCount - order;
		}
		return collator.compare(obj.appName, another.appName);
	}
}
