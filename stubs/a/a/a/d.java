/*
 * Stand-in for the rooted device's root shell (an obfuscated root-shell library that no registry
 * serves). It runs each command of a script as the device's shell would, for the commands that this
 * app writes: "export ..." sets nothing here, and "pm disable|enable pkg/cls" (with the shell's
 * backslash escapes) sets that component's state through the running application's
 * PackageManager. It returns the output lines, or null when no shell can be had.
 */
package a.a.a;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class d {

	public static List<String> a(String commands) {
		Application application = ActivityThread.currentApplication();
		if (application == null)
			return null;
		PackageManager pm = application.getPackageManager();
		List<String> output = new ArrayList<String>();
		// like sh, a newline or a ';' ends a command
		for (String line : commands.split("[\n;]")) {
			String[] words = line.trim().split(" +");
			if (words[0].isEmpty() || words[0].equals("export"))
				continue;
			if (words.length != 3 || !words[0].equals("pm")
					|| !(words[1].equals("disable") || words[1].equals("enable"))) {
				output.add("sh: " + line + ": not supported");
				continue;
			}
			// the shell drops each escaping backslash, so "Outer\$In" reaches pm as "Outer$In"
			ComponentName component = ComponentName.unflattenFromString(words[2]
					.replaceAll("\\\\(.)", "$1"));
			if (component == null) {
				output.add("Error: invalid component " + words[2]);
				continue;
			}
			boolean disable = words[1].equals("disable");
			pm.setComponentEnabledSetting(component,
					disable ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
							: PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
			output.add("Component {" + component.flattenToString() + "} new state: "
					+ (disable ? "disabled" : "enabled"));
		}
		return output;
	}
}
