/*
 * Static licence state kept for the sign-in flow; the flag holds only for the life of the process.
 */
package com.meldarex.security.login;

import com.meldarex.security.AppSettings;

/**
 * The licence a sign-in activates: the stored key, and whether an activation since the app started
 * has left it licensed.
 */
final class LicenseState {
	/**
	 * Shared by every caller in the process, and it starts at false on each cold start.
	 */
	private static boolean licensed = false;

	private LicenseState() {
	}

	/**
	 * The key the app also activates at start-up.
	 */
	static String getSerial() {
		return AppSettings.getExistingInstance().getLicenseKey();
	}

	static boolean isActivated() {
		return licensed;
	}

	/**
	 * Same effect as setLicensed(false).
	 */
	static void reset() {
		licensed = false;
	}

	static void setLicensed(boolean set) {
		licensed = set;
	}
}
