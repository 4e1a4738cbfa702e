/*
 * Subscribes the battery state service to the shared location tracker before requesting, so a
 * recent last-known fix notified at once reaches it.
 */
package com.lantavia.antitheft.sdk;

final class LocationUpdateStarter implements Runnable {
	final BateryStateService service;

	LocationUpdateStarter(BateryStateService owner) {
		this.service = owner;
	}

	public final void run() {
		this.service.locationHelper = LocationTracker.getInstance();
		this.service.locationHelper.addListener(this.service);
		this.service.locationHelper.requestLocation();
	}
}
