package com.lantavia.antitheft.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The Location Tracker class
 *
 */
public final class LocationTracker implements com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks,
		com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener {
	private static LocationTracker instance = null;
	private InternalSettingsManager settings = null;
	private Context context = null;
	private LocationUpdateHandler locationListener;

	/**
	 * For internal use only
	 */
	private LocationTimeoutTask timeoutRunnable = null;

	/**
	 * For internal use only
	 */
	private Handler handler = null;

	/**
	 * The best location found so far
	 */
	Location lastLocation = null;
	private com.google.android.gms.location.LocationClient locationClient = null;
	private LocationRequest balancedRequest = null;
	private LocationRequest highAccuracyRequest = null;
	private LocationRequest lowPowerRequest = null;

	/**
	 * The registered listeners used by the Location Tracker functionality
	 */
	private ArrayList listeners;

	private LocationTracker() {
		settings = InternalSettingsManager.getInstance(null);
		context = settings.getContext();
		// Plain list with no synchronization; notifyListeners iterates a copy.
		this.listeners = new ArrayList();
		if (com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context)
				== com.google.android.gms.common.ConnectionResult.SUCCESS) {
			// When the check fails, locationClient stays null and every client call below is
			// skipped.
			locationClient = new com.google.android.gms.location.LocationClient(this.context, this,
					this);
		}
	}

	/**
	 * Gets the single instance of LocationTracker
	 *
	 * @return single instance of LocationTracker
	 */
	public static LocationTracker getInstance() {
		// Created on the first call and kept for the life of the process.
		if (LocationTracker.instance == null) {
			LocationTracker.instance = new LocationTracker();
		}
		return LocationTracker.instance;
	}

	public final void addListener(LocationCallback listener) {
		this.listeners.add(listener);
	}

	/**
	 * Removes the Location callback from the listeners list
	 * @param listener The Location callback to be removed
	 */
	public final void removeListener(LocationCallback listener) {
		this.listeners.remove(listener);
		// Removing the last listener also stops pending updates and the timeout.
		if (this.listeners.isEmpty()) {
			this.stopUpdates();
		}
	}

	/**
	 * For internal use only
	 * @param location
	 */
	private void notifyListeners(Location location) {
		try {
			// Works on a copy so listeners added or removed during notification don't disturb the
			// loop.
			ArrayList<Object> tempListeners = (ArrayList<Object>) this.listeners
					.clone();
			Iterator<?> iter = tempListeners.iterator();
			while (iter.hasNext()) {
				Thread thr;
				Object tempListener = iter.next();
				if (tempListener != null) {
					// Each listener is called on its own new thread, so callbacks may run at the
					// same time and in any order. The location may be null.
					thr = new Thread(new LocationNotifier(this, tempListener, location));
					thr.start();
				}
			}
		} catch (Exception e) {
			// Any failure while dispatching is swallowed and remaining listeners are not notified.
			return;
		}
		return;
	}

	/**
	 * Requests a single location update. The Location Tracker initially tries to get the last known location, and will notify all registered callbacks with said location if it is recent and accurate enough.
	 * Otherwise, location updates are requested with a 300 seconds timeout.
	 * When the desired accuracy is achieved or the timeout expires, the updates are stopped and the registered callbacks are notified with the best location found.
	 *
	 * @return Returns the last known location. This may be used as an initial estimate for the device location, but for more accurate locations, register as a Location Listener
	 */
	public final Location requestLocation() {
		if (this.locationClient != null && this.locationClient.isConnected()) {
			this.lastLocation = this.locationClient.getLastLocation();
		} else {
			this.lastLocation = null;
		}

		long currentTime = new Date().getTime();
		// Use the last known location if it is recent and accurate enough
		if (this.lastLocation != null && ((currentTime - this.lastLocation.getTime()) <= 60 * 1000) && this.lastLocation.getAccuracy() < 50) {
			this.notifyListeners(this.lastLocation);
		} else {
			if (this.locationListener == null) {
				this.locationListener = new LocationUpdateHandler(this);
			}

			if (this.locationClient != null) {
				this.locationClient.connect();
			}
			// The timeout runs on the main thread 300000 ms (5 min) later and calls stopUpdates. An
			// earlier request's timeout is cancelled first, so it cannot end this one early.
			if (this.handler != null) {
				this.handler.removeCallbacks(this.timeoutRunnable);
			}
			this.handler = new Handler(context.getMainLooper());
			this.timeoutRunnable = new LocationTimeoutTask(this);
			this.handler.postDelayed(timeoutRunnable, 300000L);
		}
		// May be null or stale; the better fix arrives through the callbacks.
		return this.lastLocation;
	}

	final void stopUpdates() {
		if (this.locationClient != null && this.locationClient.isConnected()) {
			this.locationClient.removeLocationUpdates(this.locationListener);
			this.locationClient.disconnect();
		}
		// Also without a client, so a timeout still notifies the listeners (with null if no fix came).
		this.notifyListeners(this.lastLocation);
		if (this.handler != null) {
			if (this.timeoutRunnable != null) {
				// Removing the pending timeout keeps it from calling stopUpdates a second time.
				this.handler.removeCallbacks(timeoutRunnable);
				this.timeoutRunnable = null;
			}
			this.handler = null;
		}
	}

	/**
	 * Static helper to create a link that redirects the user to maps, and set the focus on a certain location.
	 *
	 * @param location The location to be showed on the map
	 * @return URL which can be redirected to to view the location on a map
	 */
	public static String buildMapsUrl(Location location) {
		if (location == null)
			return null;

		StringBuilder loc = new StringBuilder();
		loc.append("http://maps.google.com/maps?q=");
		loc.append(location.getLatitude());
		loc.append(',');
		loc.append(location.getLongitude());
		return loc.toString();
	}

	/** Determines whether one Location reading is better than the current Location fix
	 * @param new_location  The new Location that you want to evaluate
	 * @param current_best_location  The current Location fix, to which you want to compare the new one
	 */
	protected static boolean isBetterLocation(Location new_location, Location current_best_location) {
		boolean newOne = false;
		// A null new location is never better.
		if (new_location != null) {
			if (current_best_location == null) {
				// A new location is always better than no location
				newOne = true;
			} else {
				// Check whether the new location fix is newer or older
				long time_delta = new_location.getTime() - current_best_location.getTime();
				// 300000 ms is five minutes; a time difference inside ±5 min falls through to the
				// accuracy check.
				boolean is_significantly_newer = time_delta > 300000L;
				boolean is_significantly_older = time_delta < -300000L;
				boolean is_newer = time_delta > 0;

				if (is_significantly_newer) {
					// If it's been more than five minutes since the current location, use the new location
					// because the user has likely moved
					newOne = true;
				} else
					// If the new location is more than five minutes older, it must be worse
					if (!is_significantly_older) {
						// Check whether the new location fix is more or less accurate
						int accuracy_delta = (int) (new_location.getAccuracy() - current_best_location.getAccuracy());
						boolean is_less_accurate = accuracy_delta > 0;
						// A newer fix is still taken if it is at most 200 m less accurate.
						boolean is_significantly_less_accurate = accuracy_delta > 200;
						boolean is_more_accurate = accuracy_delta < 0;

						// Determine location quality using a combination of timeliness and accuracy
						if (is_more_accurate) {
							newOne = true;
						} else if (is_newer && !is_less_accurate) {
							newOne = true;
						} else if (is_newer && !is_significantly_less_accurate) {
							newOne = true;
						}
					}
			}
		}
		return newOne;
	}

	public final boolean isLocationEnabled() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		List<String> providers = locationManager.getProviders(true);
		for (String provider : providers) {
			// The passive provider is skipped because it only receives fixes that other providers
			// produce.
			if (!provider.equals(LocationManager.PASSIVE_PROVIDER)) {
				if (locationManager.isProviderEnabled(provider)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
		// After this, nothing in this class creates a new client, so location requests only wait
		// for the timeout.
		locationClient = null;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if (this.locationClient != null) {
			//specify various update rates
			this.balancedRequest = LocationRequest.create().setInterval(10000L);
			this.highAccuracyRequest = LocationRequest.create();
			this.highAccuracyRequest.setInterval(5000L).setPriority(100);
			this.lowPowerRequest = LocationRequest.create().setInterval(30000L).setPriority(105);

			// All three requests use locationListener, which requestLocation creates; before that
			// it is still null.
			this.locationClient.requestLocationUpdates(lowPowerRequest, locationListener);
			this.locationClient.requestLocationUpdates(balancedRequest, locationListener);
			this.locationClient.requestLocationUpdates(highAccuracyRequest, locationListener);
		}
	}

	@Override
	public void onDisconnected() {
	}
}
