/*
 * Launches MainActivity on Device.samples(), waits until both pages have rows, and then checks the
 * lists through their adapters: app names, counts and the badge views built for a row. The tests
 * cover the split into user and system pages, the saved and the chosen sort order with its reload,
 * a recreate after which sorting still works, and the round trip through ShowItemService that
 * refreshes a single row.
 */
package cn.wq.disableservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.wq.disableservice.model.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	ActivityController<MainActivity> controller;
	MainActivity main;

	@Before
	public void setUp() {
		Device.samples();
	}

	void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// The pages load off the main thread, so launch returns only once Device.loaded sees rows
		// on both.
		Device.idleUntil(() -> Device.loaded(main));
	}

	ListAdapter rows(int page) {
		return Device.page(main, page).getListAdapter();
	}

	List<String> names(int page) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows(page).getCount(); i++)
			names.add(((AppInfo) rows(page).getItem(i)).appName);
		return names;
	}

	TextView badge(int page, int position, int id) {
		// The view is built fresh with no parent, so its badges show the row's data at the time of
		// the call.
		return (TextView) rows(page).getView(position, null, null).findViewById(id);
	}

	@Test
	public void pagesListUserAndSystemAppsWithServices() {
		launch();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals("System apps", pager.getAdapter().getPageTitle(1));
		assertEquals(Arrays.asList("Alarm", "Notes", "Weather"), names(0));
		assertEquals(Arrays.asList("Phone", "System UI"), names(1));
		AppInfo notes = (AppInfo) rows(0).getItem(1);
		// Notes has two services, and its badges read 1 disabled (ReminderService) and 1 running
		// (SyncService).
		assertEquals(2, notes.serviceCount);
		assertEquals("1", badge(0, 1, R.id.disable_service_num).getText().toString());
		assertEquals("1", badge(0, 1, R.id.running_service_num).getText().toString());
		// Alarm, in row 0, has nothing disabled or running, so both of its badges are INVISIBLE.
		assertEquals(View.INVISIBLE, badge(0, 0, R.id.disable_service_num).getVisibility());
		assertEquals(View.INVISIBLE, badge(0, 0, R.id.running_service_num).getVisibility());
	}

	@Test
	public void savedSortIsReadAndTheDialogChangesIt() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Device.context());
		// commit() writes synchronously, so onCreate reads sortType 1 at launch.
		preferences.edit().putInt("sortType", 1).commit();
		launch();
		// Sort 1 puts System UI before Phone, the reverse of the name order the first test sees on
		// page 1.
		assertEquals(Arrays.asList("System UI", "Phone"), names(1));

		shadowOf(main).clickMenuItem(R.id.menu_sort);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, dialog.getListView().getCheckedItemPosition());
		// Cancel closes the dialog and must leave sortType at 1.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.idleUntil(() -> !dialog.isShowing());
		assertEquals(1, ServiceUtils.sortType);

		shadowOf(main).clickMenuItem(R.id.menu_sort);
		// Choosing item 2 saves it at once, before the pages have reloaded.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(2, preferences.getInt("sortType", 0));
		// most disabled first, ties by name; both pages reload and go back to the top
		Device.idleUntil(() -> names(0).equals(Arrays.asList("Notes", "Alarm", "Weather"))
				&& names(1).equals(Arrays.asList("Phone", "System UI"))
				&& !ServiceUtils.dirtyFlags[0] && !ServiceUtils.dirtyFlags[1]);

		// after a rotation the reused loaders serve the new pages
		controller.recreate();
		main = controller.get();
		Device.idleUntil(() -> Device.loaded(main));
		shadowOf(main).clickMenuItem(R.id.menu_sort);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Sort 0 brings back name order on the user page.
		Device.idleUntil(() -> names(0).equals(Arrays.asList("Alarm", "Notes", "Weather")));

		shadowOf(main).clickMenuItem(R.id.menu_about);
		// The about entry starts AboutActivity; the about screen itself is covered by
		// AboutScreenTest.
		assertEquals(AboutActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backFromAnAppRefreshesItsRow() {
		launch();
		// Row 2 is Weather; the click opens ShowItemService with the package name and the row in
		// its extras.
		Device.page(main, 0).getListView().performItemClick(null, 2, 2);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("com.example.weather", open.getStringExtra("packageName"));
		ShowItemService screen = Robolectric.buildActivity(ShowItemService.class, open).setup()
				.get();
		// A tap on row 0 toggles Weather's first service, and the wait covers the dialog of the
		// task that does it.
		screen.listView.performItemClick(null, 0, 0);
		Device.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		screen.onBackPressed();
		Intent back = shadowOf(screen).getNextStartedActivity();
		// Back returns the row it was opened with, 2, in the line extra.
		assertEquals(2, back.getIntExtra("line", -1));
		// newIntent calls onNewIntent, which refreshes row 2 only, so the badge now shows one
		// disabled service for Weather.
		controller.newIntent(back);
		assertEquals("1", badge(0, 2, R.id.disable_service_num).getText().toString());
	}
}
