/*
 * Static helper that checks whether Google Play services reports the success status 0 for this
 * device.
 */
package com.meldarex.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtil;

public final class MapsUtils {
	private MapsUtils() {
	}

	/**
	 * The map preview needs Play services.
	 */
	public static boolean isMapsAvailable(Context context) {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == 0;
	}
}
