/*
 * Lazy singleton that holds the PackageManager of the first context passed in. Later getInstance
 * calls ignore their context.
 */
package com.meldarex.security;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Looks up installed apps' labels.
 */
public final class AppManager {
	private static AppManager instance = null;

	private final PackageManager packageManager;

	private AppManager(Context context) {
		packageManager = context.getPackageManager();
	}

	public static synchronized AppManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppManager(context);
		}
		return instance;
	}

	/**
	 * Null until getInstance has run.
	 */
	public static synchronized AppManager getExistingInstance() {
		return instance;
	}

	/**
	 * The package name itself when the app is not found.
	 */
	public final String getAppLabel(String packageName) {
		try {
			// Any exception, such as NameNotFoundException for an unknown package, returns the
			// package name instead of a label.
			return packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString();
		} catch (Exception e) {
			return packageName;
		}
	}
}
