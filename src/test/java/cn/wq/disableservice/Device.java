/*
 * Builds the fake device that the tests and StartApp run against. install() registers packages
 * with services in Robolectric's package manager, running() sets the ActivityManager's list of
 * running services, and setState/state write and read one component's enabled setting. samples()
 * puts the shared fixture in place. idleUntil() pumps the main looper while background work
 * finishes, and page()/loaded() find the pager's fragments to tell when both lists have rows.
 */
package cn.wq.disableservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import cn.wq.disableservice.fragment.AppListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The device's state that the app reads: installed apps with services, and the running services.
 */
final class Device {
	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void install(String pkg, String label, boolean system, String... services) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// Only FLAG_SYSTEM is set; samples() uses it to put Phone and System UI on the second
		// page.
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		info.services = new ServiceInfo[services.length];
		for (int i = 0; i < services.length; i++) {
			info.services[i] = new ServiceInfo();
			info.services[i].packageName = pkg;
			info.services[i].name = services[i];
			// Each service points at the same ApplicationInfo object that the package holds.
			info.services[i].applicationInfo = info.applicationInfo;
		}
		shadowOf(context().getPackageManager()).installPackage(info);
	}

	/** Components as "pkg/cls". */
	static void running(String... components) {
		List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
		for (String component : components) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			// unflattenFromString splits at the first slash and gives null when there is none, so
			// each argument must be "pkg/cls".
			info.service = ComponentName.unflattenFromString(component);
			services.add(info);
		}
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(services);
	}

	static void setState(String pkg, String cls, int state) {
		context().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, cls),
				state, 0);
	}

	static int state(String pkg, String cls) {
		// A component that was never set reads as COMPONENT_ENABLED_STATE_DEFAULT, which the tests
		// treat as untouched.
		return context().getPackageManager()
				.getComponentEnabledSetting(new ComponentName(pkg, cls));
	}

	/** User and system apps with services; in Notes one service runs and one is disabled. */
	static void samples() {
		// Notes carries the counts the tests check, Alarm has a single service, and Weather's
		// Outer$Location puts a $ in a class name for the backup and restore tests.
		install("com.example.notes", "Notes", false, "com.example.notes.SyncService",
				"com.example.notes.ReminderService");
		install("com.example.alarm", "Alarm", false, "com.example.alarm.AlarmService");
		install("com.example.weather", "Weather", false, "com.example.weather.UpdateService",
				"com.example.weather.WidgetService", "com.example.weather.Outer$Location");
		install("com.android.sysui", "System UI", true, "com.android.sysui.KeyguardService",
				"com.android.sysui.ScreenshotService");
		install("com.android.phone", "Phone", true, "com.android.phone.CallService");
		setState("com.example.notes", "com.example.notes.ReminderService",
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
		running("com.example.notes/com.example.notes.SyncService",
				"com.android.sysui/com.android.sysui.KeyguardService");
	}

	/** Runs the main looper until the condition holds; loaders and tasks end on other threads. */
	static void idleUntil(BooleanSupplier done) {
		// A 10-second deadline turns a condition that never holds into an AssertionError instead
		// of a hung test.
		long end = System.currentTimeMillis() + 10000;
		// Idling once before the first check runs the work already posted, so a condition met on
		// the main thread alone needs no sleep.
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				// The 20 ms pause gives other threads time to post their results before the looper
				// is idled again.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static AppListFragment page(MainActivity activity, int position) {
		return (AppListFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	static boolean loaded(MainActivity activity) {
		// Both pages must exist, have an adapter and have at least one row; the samples put apps
		// on each page, so an empty list means loading has not finished.
		for (int i = 0; i < 2; i++)
			if (page(activity, i) == null || page(activity, i).getListAdapter() == null
					|| page(activity, i).getListAdapter().getCount() == 0)
				return false;
		return true;
	}
}
