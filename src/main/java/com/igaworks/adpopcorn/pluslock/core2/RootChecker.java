/*
 * Checks a few root signs in turn and returns on the first one found.
 */
package com.igaworks.adpopcorn.pluslock.core2;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class RootChecker {

	/**
	 * Each path is tested only with File.exists.
	 */
	private static final String[] suPaths = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/su", "/system/bin/.ext/.su", "/data/local/su", "/data/local/bin/su",
			"/data/local/xbin/su", "/su/bin/su" };

	/**
	 * True for a build signed with test keys, or when an su binary or the Superuser app is present.
	 */
	public static boolean isRooted(Context context) {
		if (Build.TAGS != null && Build.TAGS.contains("test-keys"))
			return true;
		for (String path : suPaths) {
			if (new File(path).exists())
				return true;
		}
		try {
			// getPackageInfo throws when the package is not visible or installed, and the catch
			// turns that into false.
			context.getPackageManager().getPackageInfo("eu.chainfire.supersu", 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
