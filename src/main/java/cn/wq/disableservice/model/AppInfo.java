/*
 * Holds one row of the app list: name, package, icon and service counts.
 */
package cn.wq.disableservice.model;

import android.graphics.drawable.Drawable;

/**
 * 应用的信息
 */
public class AppInfo {
	public String appName;
	public String packageName;
	public Drawable icon;
	public int serviceCount;
	public int disabledCount;
	public int runningCount;
}
