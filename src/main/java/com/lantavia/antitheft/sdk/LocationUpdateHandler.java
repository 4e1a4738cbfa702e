/*
 * Receives Play services location updates and keeps the better fix on the tracker. Updates end as
 * soon as a kept fix is accurate to under 50 metres.
 */
package com.lantavia.antitheft.sdk;

import android.location.Location;

final class LocationUpdateHandler implements com.google.android.gms.location.LocationListener {
	final LocationTracker tracker;

	LocationUpdateHandler(LocationTracker owner) {
		this.tracker = owner;
	}
	@Override
	public final void onLocationChanged(Location location) {
		if(LocationTracker.isBetterLocation(location, tracker.lastLocation)) {
			tracker.lastLocation = location;
			if(tracker.lastLocation.hasAccuracy()) {
				if(tracker.lastLocation.getAccuracy() < 50) {
					tracker.stopUpdates();
				}
			}
		}
	}
}
