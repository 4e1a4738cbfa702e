/*
 * Turns package added and removed broadcasts into calls on the AppLockManager singleton, taking
 * the package name from the data URI after its package: prefix. Broadcasts flagged as replacing an
 * existing package are skipped, so lock state and list entries are kept across upgrades.
 */
package com.lantavia.applock.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Intercepts package installation/removal
 * and updates application apps database.
 */
public class PackageChanges extends BroadcastReceiver {
	/** Prefix length for package URI. */
	private static final int PREFIX_LENGTH = "package:".length();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || context == null) {
			return;
		}
		
		final String action = intent.getAction();
		final String dataString = intent.getDataString();
		// For example, the data string package:com.example.app loses its 8 prefix characters,
		// leaving com.example.app.
		if (action != null && dataString != null && dataString.length()
				>= PREFIX_LENGTH) {
			final String packageName = dataString.substring(PREFIX_LENGTH);
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
					AppLockManager.getInstance(
							context.getApplicationContext()).onPackageAdded(
									packageName);
				}
			} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
					AppLockManager.getInstance(
							context.getApplicationContext()).onPackageRemoved(
									packageName);
				}
			} else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
			}
		}
	}
}
