/*
 * Static helpers shared by the screens. They read installed packages and their services from
 * PackageManager, count disabled and running services and build the sorted app list. They also
 * back up the disabled services to a text file on external storage and restore them from it.
 * Changes are applied by building pm enable or pm disable lines and passing them to runAsRoot.
 * sortType is read by AppComparator, and both sortType and dirtyFlags are written by
 * SortTypeListener.
 */
package cn.wq.disableservice;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import cn.wq.disableservice.model.AppInfo;
import cn.wq.disableservice.model.ServiceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

public class ServiceUtils {

	/**
	 * Command prefixes. In the scripts built by applyComponentStates and restoreBackup, each is
	 * followed by a package/class argument and a newline.
	 */
	public static final String enable = "pm enable ", disable = "pm disable ";
	public static final String utf8 = "utf-8";
	public static final String SPACE = " ";
	/**
	 * applyComponentStates puts this first in its script, so the pm commands after it run with
	 * these library directories.
	 */
	static final String libPath = "export LD_LIBRARY_PATH=/vendor/lib:/system/lib";
	static final String WEB_SEARCH_URI = "http://www.google.com/search?q=";
	public static final String REFRESH_ACTION = "cn.wq.data_changed";
	/**
	 * A value of 1 sorts apps by running count, 2 by disabled count, and any other value by name
	 * only. It is set from the sort dialog's chosen index and saved as "sortType".
	 */
	public static int sortType;
	/**
	 * Both entries are set true by SortTypeListener whenever the sort type changes.
	 */
	public static boolean[] dirtyFlags = new boolean[2];

	/**
	 * Counts running entries whose package matches, limited to the 60 that getRunningServices
	 * returns.
	 */
	public static int countRunning(String pkgName, Context context) {
		int counter = 0;
		for (ActivityManager.RunningServiceInfo info : getRunningServices(context)) {
			if (info.service.getPackageName().equals(pkgName))
				counter++;
		}
		return counter;
	}

	/**
	 * Counts services whose state is above COMPONENT_ENABLED_STATE_ENABLED.
	 */
	public static int countDisabledOf(String pkgName, PackageManager pm) {
		android.content.pm.ServiceInfo[] services = getServices(pkgName, pm);
		int counter = 0;
		for (int j = 0; j < services.length; j++) {
			android.content.pm.ServiceInfo service = services[j];
			// States above ENABLED (1) are the disabled ones; DEFAULT (0) is counted as enabled.
			if (pm.getComponentEnabledSetting(new ComponentName(
					service.packageName, service.name)) > PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
				counter++;
		}
		return counter;
	}

	/**
	 * Same count as countDisabledOf, but for an array already loaded.
	 */
	public static int countDisabled(android.content.pm.ServiceInfo services[],
			PackageManager pm) {
		int counter = 0;
		for (int j = 0; j < services.length; j++) {
			android.content.pm.ServiceInfo service = services[j];
			if (pm.getComponentEnabledSetting(new ComponentName(
					service.packageName, service.name)) > PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
				counter++;
		}
		return counter;
	}

	/**
	 * Includes disabled services. Returns null when the package is not found, and also when
	 * PackageInfo lists no services.
	 */
	public static android.content.pm.ServiceInfo[] getServices(String pkg,
			PackageManager pm) {
		android.content.pm.ServiceInfo services[];
		try {
			services = pm.getPackageInfo(pkg,
					PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS).services;
		} catch (NameNotFoundException e) {
			services = null;
			e.printStackTrace();
		}
		return services;
	}

	/**
	 * Removes every no-break space (U+00A0) from a label. The character has no special meaning in
	 * a regex, so it matches itself.
	 */
	private static String stripNbsp(String origin) {
		return origin.replaceAll(String.valueOf('\u00A0'), "");
	}

	/**
	 * Returns null when the package is not found.
	 */
	public static String getVersionName(PackageManager pm, String pkg) {
		String versionName = null;
		try {
			versionName = pm.getPackageInfo(pkg, 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Builds one model entry per service: enabled means the state is DEFAULT or ENABLED, and
	 * running comes from isServiceRunning. That call queries ActivityManager again for each
	 * service.
	 */
	public static List<ServiceInfo> getServiceInfos(String pkgName, Context context) {
		PackageManager pm = context.getPackageManager();
		List<ServiceInfo> services = new ArrayList<ServiceInfo>();
		for (android.content.pm.ServiceInfo rs : getServices(pkgName, pm)) {
			ServiceInfo service = new ServiceInfo();
			service.packageName = rs.packageName;
			service.name = rs.name;
			service.enabled = pm
					.getComponentEnabledSetting(new ComponentName(rs.packageName, rs.name))
					<= PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
			service.running = isServiceRunning(rs.name, context);
			services.add(service);
		}
		return services;
	}

	/**
	 * Kept apps for which getServices gives null are skipped. Each remaining app gets its label,
	 * icon, service count, and disabled and running counts. The list is then sorted with
	 * AppComparator.
	 */
	public static List<AppInfo> getAppList(boolean showSysApp, Context context) {
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> applications = pm.getInstalledApplications(0);
		List<AppInfo> appList = new ArrayList<AppInfo>();
		for (ApplicationInfo applicationInfo : applications) {
			// showSysApp picks apps that have FLAG_SYSTEM set. Otherwise it picks those without it.
			if (showSysApp ? (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					: (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				android.content.pm.ServiceInfo services[] = getServices(
						applicationInfo.packageName, pm);
				if (services != null) {
					AppInfo app = new AppInfo();
					app.serviceCount = services.length;
					app.appName = stripNbsp(applicationInfo.loadLabel(pm)
							.toString());
					app.disabledCount = countDisabled(services, pm);
					app.runningCount = countRunning(
							applicationInfo.packageName, context);
					app.packageName = applicationInfo.packageName;
					app.icon = applicationInfo.loadIcon(pm);
					appList.add(app);
				}
			}
		}

		applications.clear();
		// A Collator for the configured locale makes name order follow that language's rules
		// rather than raw character codes.
		Collator collator = Collator.getInstance(context.getResources().getConfiguration().locale);
		Collections.sort(appList, new AppComparator(collator));
		return appList;
	}

	/**
	 * Reads Settings.Secure.ADB_ENABLED and returns 0 when the setting is absent.
	 */
	public static int getAdbEnabled(Context context) {
		return android.provider.Settings.Secure.getInt(
				context.getContentResolver(),
				android.provider.Settings.Secure.ADB_ENABLED, 0);
	}

	public static List<ActivityManager.RunningServiceInfo> getRunningServices(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Both countRunning and isServiceRunning see only the at most 60 entries this returns.
		return am.getRunningServices(60);
	}

	/**
	 * Matches on class name alone; the package of the running service is not compared.
	 */
	public static boolean isServiceRunning(String clsName, Context context) {
		for (ActivityManager.RunningServiceInfo info : getRunningServices(context)) {
			if (info.service.getClassName().equals(clsName))
				return true;
		}

		return false;
	}

	public static final String backupPath;

	static {
		// Resolved once, when the class loads, as DS_backup.txt at the root of external storage.
		backupPath = Environment.getExternalStorageDirectory()
				+ "/DS_backup.txt";
	}

	/**
	 * Writes every disabled service of every installed app as one package/class line, overwriting
	 * any earlier backup. The class name passes through Matcher.quoteReplacement, so a '$' in it
	 * is stored as "\$". The success toast shows only after the write finishes; a write failure is
	 * only logged.
	 */
	public static void backupDisabled(Context context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			PackageManager pm = context.getPackageManager();
			StringBuilder buffer = new StringBuilder("");
			for (ApplicationInfo applicationInfo : pm.getInstalledApplications(0)) {
				android.content.pm.ServiceInfo services[] = getServices(
						applicationInfo.packageName, pm);
				if (services != null) {
					for (android.content.pm.ServiceInfo service : services) {
						if (pm.getComponentEnabledSetting(new ComponentName(
								service.packageName, service.name))
								> PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
							buffer.append(service.packageName);
							buffer.append("/");
							// componentArgument undoes this escaping when the file is read back.
							buffer.append(Matcher.quoteReplacement(service.name));
							buffer.append("\n");
						}
					}
				}
			}
			File destFile = new File(backupPath);
			// try-with-resources closes the writer even when write throws.
			try (FileWriter writer = new FileWriter(destFile)) {
				writer.write(buffer.toString());
				writer.flush();
				Toast toast = Toast.makeText(context,
						context.getString(R.string.done), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(context, "Media not mounted!", Toast.LENGTH_LONG)
					.show();
		}
	}

	public static boolean backupExists() {
		return new File(backupPath).exists();
	}

	/**
	 * Reads the backup line by line and turns each valid line into a pm disable command, then runs
	 * them all in one runAsRoot call. Lines rejected by componentArgument are skipped, and a
	 * missing or unreadable file gives false. If every line is skipped, runAsRoot still gets an
	 * empty script.
	 */
	public static boolean restoreBackup() {
		File backupFile = new File(backupPath);
		String line;
		StringBuilder buffer;
		try (FileReader reader = new FileReader(backupFile)) {
			BufferedReader br = new BufferedReader(reader);
			buffer = new StringBuilder();
			while ((line = br.readLine()) != null) {
				String component = componentArgument(line);
				if (component == null)
					continue;
				buffer.append(disable);
				buffer.append(component);
				buffer.append("\n");
			}
			return runAsRoot(buffer.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Accepts '.' and any character allowed inside a Java identifier except ignorable control
	 * characters. Spaces, slashes, quotes and shell symbols such as ';' or '&' are all rejected.
	 */
	private static boolean isNameChar(char c) {
		return c == '.' || (Character.isJavaIdentifierPart(c)
				&& !Character.isIdentifierIgnorable(c));
	}

	// turns a "package/class" backup line into a shell argument, or null if it is not a component name
	private static String componentArgument(String line) {
		// No slash, or a slash at index 0, means there is no package part, so the line is
		// rejected.
		int slash = line.indexOf('/');
		if (slash <= 0)
			return null;
		String pkg = line.substring(0, slash);
		for (int i = 0; i < pkg.length(); i++) {
			if (!isNameChar(pkg.charAt(i)))
				return null;
		}
		StringBuilder cls = new StringBuilder();
		for (int i = slash + 1; i < line.length(); i++) {
			char c = line.charAt(i);
			// A backslash takes the next character literally, reversing the escaping done by
			// backupDisabled: "a.b/a.b.X\$Y" gives the class a.b.X$Y. A backslash at the very end
			// stays a backslash and is rejected.
			if (c == '\\' && i + 1 < line.length())
				c = line.charAt(++i);
			if (!isNameChar(c))
				return null;
			cls.append(c);
		}
		// A line ending right after the slash, such as "a.b/", has no class and is rejected.
		if (cls.length() == 0)
			return null;
		// quoteReplacement puts a backslash before each '$', so "a.b.X$Y" becomes "a.b.X\$Y" and
		// the shell passes a literal '$' instead of expanding a variable.
		return Matcher.quoteReplacement(pkg) + "/"
				+ Matcher.quoteReplacement(cls.toString());
	}

	// runs the commands in a root shell; a null result means they could not be run
	public static boolean runAsRoot(String commands) {
		return a.a.a.d.a(commands) != null;
	}
}
