/*
 * Delivers one location to one listener. LocationTracker starts one of these on a new thread for
 * each listener.
 */
package com.lantavia.antitheft.sdk;

import android.location.Location;

final class LocationNotifier implements Runnable {
	final LocationTracker tracker;

	final Object listener;

	final Location location;

	LocationNotifier(LocationTracker owner, Object remote,
			Location arg) {
		this.tracker = owner;
		this.listener = remote;
		this.location = arg;
	}

	public final void run() {
		// Listeners of other types are ignored. The location may be null after a timeout without a
		// fix.
		if (this.listener instanceof LocationCallback) {
			((LocationCallback) this.listener).onLocationChanged(this.location);
		}
	}
}
