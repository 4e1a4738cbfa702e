/*
 * Lazy singleton over the SCAN_SDK_SETTINGS preferences. Construction migrates an old on-mount
 * setting from LANTAVIA_SETTINGS and records the master key check. The synchronized getters and
 * setters then each read or write a single key, and every write is committed synchronously.
 */
package com.lantavia.scanner;

import android.content.Context;
import android.content.SharedPreferences;

final class ScanSettings {

	private Context context = null;
	private SharedPreferences prefs = null;

	private static ScanSettings instance = null;

	private ScanSettings(Context appCtx) {
		context = appCtx;

		prefs = context.getSharedPreferences("SCAN_SDK_SETTINGS", Context.MODE_PRIVATE);
		SharedPreferences tempPrefs = context.getSharedPreferences("LANTAVIA_SETTINGS", Context.MODE_PRIVATE);

		// migrate the on-mount setting from the legacy preferences
		if (tempPrefs != null && tempPrefs.contains("SCAN_SD_MOUNT_STATUS")) {
			String mountstatus = tempPrefs.getString("SCAN_SD_MOUNT_STATUS", "");

			// Only OFF turns on-mount off. Any other stored value turns it on.
			if (mountstatus.equals("OFF"))
				setOnMount(false);
			else
				setOnMount(true);

			// A migrated install also gets on-install scanning turned on.
			setOnInstall(true);

			tempPrefs.edit().remove("SCAN_SD_MOUNT_STATUS").commit();
		}

		// Recomputed and stored on every construction, which happens once per process.
		storeMasterKeyVulnerable();
	}

	static synchronized ScanSettings getInstance(Context appCtx) {
		if (instance == null) {
			// A null context returns null until an instance exists. After that, any context passed
			// in is ignored.
			if (appCtx != null) 
				instance = new ScanSettings(appCtx);
			else
				return null;
		}
		return instance;
	}

	final synchronized boolean isOnInstall() {
		return prefs.getBoolean("ON_INSTALL_STATUS", false);
	}

	final synchronized void setOnInstall(boolean status) {
		prefs.edit().putBoolean("ON_INSTALL_STATUS", status).commit();
	}

	final synchronized boolean isOnMount() {
		return prefs.getBoolean("ON_MOUNT_STATUS", false);
	}

	final synchronized void setOnMount(boolean status) {
		prefs.edit().putBoolean("ON_MOUNT_STATUS", status).commit();
	}

	final synchronized boolean isScanAtBoot() {
		return prefs.getBoolean("SCAN_AT_BOOT_STATUS", false);
	}

	final synchronized void resetScanAtBoot() { 	
		// Writes false rather than removing the key.
		prefs.edit().putBoolean("SCAN_AT_BOOT_STATUS", false).commit();
	}

	final synchronized int getProgressDisplayCount() {
		// Defaults to 5 until something writes another value, and reset writes 5 back.
		return prefs.getInt("NUMBER_ON_PROGRESS_DISPLAY", 5); 
	}

	final synchronized void resetProgressDisplayCount() {
		prefs.edit().putInt("NUMBER_ON_PROGRESS_DISPLAY", 5).commit();
	}

	final synchronized void setLastBootTimestamp(long time) {
		prefs.edit().putLong("LAST_BOOT_TIMESTAMP", time).commit();
	}

	final synchronized long getLastBootTimestamp() {
		// 0 means the timestamp was never set.
		return prefs.getLong("LAST_BOOT_TIMESTAMP", 0);
	}

	final synchronized boolean isFeatureDisabled() {
		return false;
	}


	final synchronized void setUploadEnabled(boolean status) {
		prefs.edit().putBoolean("UPLOAD_STATUS", status).commit();
	}

	final synchronized boolean isUploadEnabled() {
		return prefs.getBoolean("UPLOAD_STATUS", false);
	}

	// check if the Android Master Key vulnerability is present on the device 
	private synchronized void storeMasterKeyVulnerable() {
		boolean vulnerable = DeviceUtils.checkMasterKey(context);
		prefs.edit().putBoolean("MASTERKEY_VULNERABLE", vulnerable).commit();
	}
}
