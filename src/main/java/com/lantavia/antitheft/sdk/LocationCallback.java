package com.lantavia.antitheft.sdk;

import android.location.Location;

/**
 * <p>Implement this interface in your main application and register the callback with the Location Tracker to handle location updates</p>
 *
 */
public interface LocationCallback {
	/**
	 * This is called when a location update is received, according to the rules specified by <code>requestLocation()</code>
	 * @param newLocation The device location
	 */
	public  void onLocationChanged(Location newLocation);
}
