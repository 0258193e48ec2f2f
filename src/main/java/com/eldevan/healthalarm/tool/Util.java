/*
 * Answers whether a package is installed by asking PackageManager for its info and treating
 * NameNotFoundException as not installed.
 */
package com.eldevan.healthalarm.tool;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {
	/**
	 * Whether the package is installed on this device.
	 */
	public static boolean getPackageState(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
