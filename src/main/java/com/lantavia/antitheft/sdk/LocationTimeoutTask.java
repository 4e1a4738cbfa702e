/*
 * Timeout for a location request: stops the tracker's updates and notifies its listeners.
 */
package com.lantavia.antitheft.sdk;

final class LocationTimeoutTask implements Runnable {
	final LocationTracker tracker;

	LocationTimeoutTask(LocationTracker owner) {
		this.tracker = owner;
	}
	@Override
	public final void run() {
		this.tracker.stopUpdates();
	}
}
