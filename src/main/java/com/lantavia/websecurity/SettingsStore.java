package com.lantavia.websecurity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide singleton over the private preferences file.
 */
final class SettingsStore {
	private static final String PRIVATE_PREFS_FILE = "WEB_SECURITY_SDK_SETTINGS";

	// For the old settings handling:
	private static final String GLOBAL_PREFS_FILE = "LANTAVIA_SETTINGS";
	private static final String WEB_SECURITY_OLD_STATUS_KEY = "WEB_SECURITY_STATUS";
	
	private Context context = null;
	private SharedPreferences prefs = null;
	private static SettingsStore instance = null;

	private SettingsStore(final Context context) {
		this.context = context;

		prefs = context.getSharedPreferences(PRIVATE_PREFS_FILE, Context.MODE_PRIVATE);

		// for old settings handling: get/set the enabled value in the global settings
		SharedPreferences globalPrefs = context.getSharedPreferences(GLOBAL_PREFS_FILE, Context.MODE_PRIVATE);
		// One-time migration: an old value of "OFF" means disabled, and any other value means
		// enabled. Removing the key afterwards keeps the migration from running again.
		if (null != globalPrefs && globalPrefs.contains(WEB_SECURITY_OLD_STATUS_KEY)) {
			String status = globalPrefs.getString(WEB_SECURITY_OLD_STATUS_KEY, "");
			if (status.equals("OFF"))
				this.setEnabled(false);
			else
				this.setEnabled(true);

			globalPrefs.edit().remove(WEB_SECURITY_OLD_STATUS_KEY).commit();
		}
	} // SettingsStore(..)

	public static synchronized SettingsStore getInstance(final Context context) { 
		if (instance == null) {
			// A null context returns null only before the first creation. After that, the context
			// is ignored.
			if (context == null)
				return null;

			instance = new SettingsStore(context);
		}

		return instance;
	} // getInstance()

	/**
	 * Read persisted state of the system regarding web security.
	 * 
	 * @return
	 */
	final synchronized boolean isEnabled() {
		// Defaults to disabled when the value was never set.
		return prefs.getBoolean("WEB_SECURITY_STATUS", false);
	}

	/**
	 * Set the persisted state of the system regarding web security.
	 * 
	 * @param enabled
	 */
	final synchronized void setEnabled(final boolean enabled) {
		prefs.edit().putBoolean("WEB_SECURITY_STATUS", enabled).commit();
	}
}
