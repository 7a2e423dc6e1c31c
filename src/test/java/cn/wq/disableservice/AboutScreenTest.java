/*
 * Drives the about screen under Robolectric against Device's sample apps, and deletes the backup
 * file at ServiceUtils.backupPath before each test so restore starts disabled. A test writes the
 * file before open() whenever restore must be enabled, because onCreate checks for the file only
 * once. Clicks go through the preference screen, and restore's worker thread is awaited by idling
 * until its dialog closes. The checks read the file, the latest toast, component states and the
 * broadcasts sent.
 */
package cn.wq.disableservice;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.preference.Preference;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {
	static final String WEATHER = "com.example.weather", NOTES = "com.example.notes",
			ALARM = "com.example.alarm";
	final File backup = new File(ServiceUtils.backupPath);
	AboutActivity about;

	@Before
	public void setUp() {
		Device.samples();
		// mkdirs lets both write() and the app create the file; the delete gives every test a
		// start with no backup.
		backup.getParentFile().mkdirs();
		backup.delete();
	}

	void open() {
		about = Robolectric.buildActivity(AboutActivity.class).setup().get();
	}

	Preference click(String key) {
		Preference preference = about.findPreference(key);
		// This runs the preference's click listener as a tap would; a disabled preference ignores
		// it.
		preference.performClick(about.getPreferenceScreen());
		return preference;
	}

	void write(String... lines) throws IOException {
		try (FileWriter writer = new FileWriter(backup)) {
			// Lines are joined with \n and the last has no newline, so readString can compare the
			// exact text.
			writer.write(String.join("\n", lines));
		}
	}

	@Test
	public void backupWritesTheDisabledServicesAndOffersRestore() throws IOException {
		// Together with Notes' ReminderService, which samples() disables, this makes two disabled
		// services, and those two are the only lines the backup is expected to hold.
		Device.setState(WEATHER, WEATHER + ".Outer$Location", COMPONENT_ENABLED_STATE_DISABLED);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open();
		assertEquals("1.0", about.findPreference("version").getSummary());
		assertFalse(about.findPreference("restore").isEnabled());
		click("backup");
		// The $ of the nested class is saved escaped as \$, and the shell drops the backslash
		// again on restore. A set is compared because the order of the lines is not checked.
		assertEquals(new HashSet<>(Arrays.asList(NOTES + "/" + NOTES + ".ReminderService",
				WEATHER + "/" + WEATHER + ".Outer\\$Location")),
				new HashSet<>(Files.readAllLines(backup.toPath())));
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
		Preference restore = about.findPreference("restore");
		assertTrue(restore.isEnabled());
		assertEquals(ServiceUtils.backupPath, restore.getSummary());
	}

	@Test
	public void withoutMediaNeitherBackupNorRestoreRuns() throws IOException {
		write(NOTES + "/" + NOTES + ".SyncService");
		open();
		click("backup");
		assertEquals("Media not mounted!", ShadowToast.getTextOfLatestToast());
		// The file still has the text written above, so backup did not overwrite it.
		assertEquals(NOTES + "/" + NOTES + ".SyncService", Files.readString(backup.toPath()));
		// Without the reset, the second check could pass on the toast left by the first click.
		ShadowToast.reset();
		click("restore");
		assertEquals("Media not mounted!", ShadowToast.getTextOfLatestToast());
		assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, Device.state(NOTES, NOTES + ".SyncService"));
	}

	/** Bad lines are skipped: no slash, slash first, no class, a character outside names. */
	@Test
	public void restoreDisablesTheListedServicesAndReloads() throws IOException {
		// Only the first two lines are valid. The last four all name AlarmService, so AlarmService
		// must stay in the default state.
		write(NOTES + "/" + NOTES + ".SyncService", WEATHER + "/" + WEATHER + ".Outer\\$Location",
				ALARM + ".AlarmService", "/" + ALARM + ".AlarmService", ALARM + "/",
				ALARM + "/" + ALARM + ".AlarmService;reboot");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open();
		click("restore");
		// Restore runs on another thread, so the main looper is idled until the dialog it shows
		// has closed.
		Device.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED, Device.state(NOTES, NOTES + ".SyncService"));
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED,
				Device.state(WEATHER, WEATHER + ".Outer$Location"));
		assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, Device.state(ALARM, ALARM + ".AlarmService"));
		// A successful restore sends REFRESH_ACTION as its first broadcast.
		assertEquals(ServiceUtils.REFRESH_ACTION, shadowOf(about.getApplication())
				.getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void restoreFailsWhenTheFileIsGone() throws IOException {
		write(NOTES + "/" + NOTES + ".SyncService");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open();
		// The file is deleted after open(), so restore is still enabled but the worker finds no
		// file: it reports Failed and sends no broadcast.
		backup.delete();
		click("restore");
		Device.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Failed", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(about.getApplication()).getBroadcastIntents().isEmpty());
	}
}
