// Stand-in for the Play Services LocationClient: hands on to the framework's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves location calls from the framework LocationManager, keeping each listener's relays so
 * removal and disconnect can cancel them; calls work without connecting, unlike Play Services,
 * which throws then.
 */
public final class LocationClient {
    private final LocationManager manager;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private final Map<LocationListener, List<LocationRelay>> relays = new HashMap<>();
    private boolean connected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        // The failure listener is ignored, so no failure is ever reported.
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        callbacks = connectionCallbacks;
    }

    /** Connects and tells the callbacks. */
    public synchronized void connect() {
        if (!connected) {
            connected = true;
            // Calls back at once on the caller's thread, unlike Play Services, which connects
            // asynchronously.
            callbacks.onConnected(null);
        }
    }

    /** Disconnects, ending all updates. */
    public synchronized void disconnect() {
        for (List<LocationRelay> list : relays.values()) {
            for (LocationRelay relay : list) {
                manager.removeUpdates(relay);
            }
        }
        relays.clear();
        connected = false;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /** The newest last known fix of the enabled providers, or null. */
    public synchronized Location getLastLocation() {
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** Asks the provider that fits the request's priority for fixes for the listener. */
    public synchronized void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        String provider;
        if (request.priority == 100) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (request.priority == 105) {
            provider = LocationManager.PASSIVE_PROVIDER;
        } else {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (!manager.getAllProviders().contains(provider)) {
            return;
        }
        LocationRelay relay = new LocationRelay(listener);
        manager.requestLocationUpdates(provider, request.interval, 0f, relay, Looper.getMainLooper());
        List<LocationRelay> list = relays.get(listener);
        if (list == null) {
            list = new ArrayList<>();
            relays.put(listener, list);
        }
        list.add(relay);
    }

    /** Ends the listener's updates. */
    public synchronized void removeLocationUpdates(LocationListener listener) {
        List<LocationRelay> list = relays.remove(listener);
        if (list != null) {
            for (LocationRelay relay : list) {
                manager.removeUpdates(relay);
            }
        }
    }
}
