package com.rensanor.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.File;

/*
 * Device and package checks used by Rensanor.
 */
class AppUtils {
	/**
	 * Checked in this order; the first path that exists settles the answer.
	 */
	private static final String[] SU_PATHS = { "/system/app/Superuser.apk", "/system/bin/su", "/system/xbin/su",
			"/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su" };

	static boolean isPackageInstalled(String name, Context context) {
		try {
			// Flags 0: only whether the package exists matters.
			context.getPackageManager().getPackageInfo(name, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/*
	 * True when the package is installed with a versionName of at least minVersion.
	 */
	static boolean isUpToDateVersion(String name, String minVersion, Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(name, 0).versionName;
			return new Version(versionName).compareTo(new Version(minVersion)) >= 0;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/*
	 * A build signed with test keys or an su binary / Superuser.apk at the usual Android paths.
	 */
	static boolean isRooted() {
		// Build.TAGS can be null, so it is checked first.
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		for (int i = 0; i < SU_PATHS.length; i++) {
			if (new File(SU_PATHS[i]).exists()) {
				return true;
			}
		}
		return false;
	}

	static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	/*
	 * Sent back with a result: whether the game is a debuggable build.
	 */
	static boolean getNDB(Context context) {
		// FLAG_DEBUGGABLE is set when the manifest marks the app debuggable.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
