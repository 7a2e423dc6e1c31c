package cn.wq.disableservice;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.wq.disableservice.adapter.ServiceViewHolder;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceScreenTest {
	static final String NOTES = "com.example.notes", SYNC = NOTES + ".SyncService",
			REMINDER = NOTES + ".ReminderService";
	ShowItemService screen;
	SherlockListView list;

	@Before
	public void setUp() {
		Device.samples();
		// Notes gives two rows in install order: SyncService, which is running, and
		// ReminderService, which samples() disables.
		screen = open(NOTES, "Notes");
	}

	static ShowItemService open(String pkg, String label) {
		Intent intent = new Intent(Device.context(), ShowItemService.class)
				.putExtra("packageName", pkg).putExtra("appName", label).putExtra("line", 1);
		return Robolectric.buildActivity(ShowItemService.class, intent).setup().get();
	}

	ServiceViewHolder row(int position) {
		// Each call builds a new row view with the list as parent and returns the
		// ServiceViewHolder stored as its tag.
		return (ServiceViewHolder) screen.adapter.getView(position, null, screen.listView)
				.getTag();
	}

	void tap(int position) {
		screen.listView.performItemClick(null, position, position);
	}

	void action(int id) {
		// The action mode must be on, otherwise choiceActionMode is null.
		screen.listView.choiceActionMode.getMenu().performIdentifierAction(id, 0);
	}

	/** Waits for DisableTask's result to reach the screen. */
	void awaitTask() {
		// The dialog is taken before waiting, since the latest dialog is the one the tap has just
		// opened.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		Device.idleUntil(() -> !dialog.isShowing());
	}

	@Test
	public void showsTheServicesOfOneAppByState() {
		assertEquals("Notes", screen.getTitle().toString());
		assertEquals(2, screen.getSupportActionBar().getTabCount());
		assertEquals("Short names", screen.getSupportActionBar().getTabAt(0).getText());
		assertEquals(2, screen.adapter.getCount());
		// running is blue, disabled red, the box says enabled
		assertEquals("SyncService", row(0).label.getText().toString());
		// SyncService is in the default state, so its box is checked; only the disabled
		// ReminderService is unchecked.
		assertTrue(row(0).checkBox.isChecked());
		assertEquals(screen.getResources().getColor(R.color.MyBlue),
				row(0).label.getCurrentTextColor());
		assertFalse(row(1).checkBox.isChecked());
		assertEquals(screen.getResources().getColor(R.color.holo_red_light),
				row(1).label.getCurrentTextColor());
		screen.getSupportActionBar().selectTab(screen.getSupportActionBar().getTabAt(1));
		// The second tab shows the full class name.
		assertEquals(SYNC, row(0).label.getText().toString());
		assertEquals(R.id.emptyText, screen.listView.getEmptyView().getId());

		screen = open("com.example.weather", "Weather");
		// Nothing in Weather runs or is disabled, so its first row uses plain white, 0xFFFFFFFF.
		assertEquals(0xFFFFFFFF, row(0).label.getCurrentTextColor());
	}

	@Test
	public void tapTogglesOneService() {
		tap(0);
		// The tap disables SyncService, and success shows no toast.
		awaitTask();
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED, Device.state(NOTES, SYNC));
		assertFalse(row(0).checkBox.isChecked());
		assertNull(ShadowToast.getLatestToast());
	}

	/** Default and enabled services get a disable line, disabled ones an enable line. */
	@Test
	public void oneScriptFlipsEachSelectedState() {
		// With SyncService set to ENABLED and ReminderService DISABLED, rows 0 and 1 cover both
		// directions in one script; the screen is reopened so that it reads the new states.
		Device.setState(NOTES, SYNC, COMPONENT_ENABLED_STATE_ENABLED);
		screen = open(NOTES, "Notes");
		assertTrue(screen.applyComponentStates(new HashSet<>(Arrays.asList(0, 1))));
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED, Device.state(NOTES, SYNC));
		assertEquals(COMPONENT_ENABLED_STATE_ENABLED, Device.state(NOTES, REMINDER));
		// The adapter's model is updated as well as the device.
		assertFalse(screen.adapter.getService(0).enabled);

		screen = open("com.example.weather", "Weather");
		// Row 2 is Outer$Location, whose $ must survive the script, while UpdateService, which was
		// not selected, stays DEFAULT.
		assertTrue(screen.applyComponentStates(new HashSet<>(Arrays.asList(2))));
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED,
				Device.state("com.example.weather", "com.example.weather.Outer$Location"));
		assertEquals(COMPONENT_ENABLED_STATE_DEFAULT,
				Device.state("com.example.weather", "com.example.weather.UpdateService"));
	}

	@Test
	public void longPressSelectsRowsUntilTheLastIsUnchecked() {
		list = screen.listView;
		// The listener is the delegate the list installed itself; true means the press was
		// consumed.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		assertNotNull(list.choiceActionMode);
		assertTrue(list.isItemChecked(0));
		View highlighted = screen.adapter.getView(0, null, list);
		// A checked row is drawn with a background.
		assertNotNull(highlighted.getBackground());
		// taps now check rows instead of toggling services
		tap(1);
		// The count is 2: row 0 from the long press plus row 1.
		assertEquals(2, list.checkedItemCount);
		// No dialog appears, so the tap changed the selection and not a service.
		assertNull(ShadowDialog.getLatestDialog());
		tap(1);
		tap(0);
		// Unchecking rows 1 and 0 brings the count to 0, which ends the action mode, and
		// SyncService keeps its default state.
		assertNull(list.choiceActionMode);
		assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, Device.state(NOTES, SYNC));
	}

	@Test
	public void selectAllThenDisableRunsOneScript() {
		// menu_more starts the action mode with nothing checked.
		shadowOf(screen).clickMenuItem(R.id.menu_more);
		list = screen.listView;
		assertEquals(0, list.checkedItemCount);
		action(R.id.selectAll);
		assertEquals(2, list.checkedItemCount);
		// A second selectAll with every row checked unchecks them all, and with none left the mode
		// ends.
		action(R.id.selectAll);
		assertNull(list.choiceActionMode);

		list.startChoiceMode();
		action(R.id.selectAll);
		// disable ends the mode before the task runs, and the script flips each selected row:
		// SyncService goes to DISABLED and ReminderService from DISABLED to ENABLED.
		action(R.id.disable);
		assertNull(list.choiceActionMode);
		awaitTask();
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED, Device.state(NOTES, SYNC));
		assertEquals(COMPONENT_ENABLED_STATE_ENABLED, Device.state(NOTES, REMINDER));
	}

	@Test
	public void copyAndWebSearchUseTheNamesTheTabShows() {
		list = screen.listView;
		list.startChoiceMode();
		tap(0);
		// Each name ends with a space, as the query SyncService+ shows. Web search leaves the mode
		// on, while copy ends it.
		action(R.id.webSearch);
		Intent search = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		assertEquals("http://www.google.com/search?q=SyncService+", search.getDataString());
		assertNotNull(list.choiceActionMode);
		action(R.id.copy);
		ClipboardManager clipboard = (ClipboardManager) screen
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("SyncService ", clipboard.getPrimaryClip().getItemAt(0).getText());
		assertEquals("Names copied to the clipboard", ShadowToast.getTextOfLatestToast());
		assertNull(list.choiceActionMode);

		screen.getSupportActionBar().selectTab(screen.getSupportActionBar().getTabAt(1));
		list.startChoiceMode();
		tap(1);
		action(R.id.copy);
		// On the full-name tab, row 1 copies REMINDER with the same trailing space.
		assertEquals(REMINDER + " ", clipboard.getPrimaryClip().getItemAt(0).getText());
	}
}
