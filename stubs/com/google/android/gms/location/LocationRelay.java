// Part of the Play Services location stand-in: passes the framework's location fixes on to a Play Services LocationListener.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationListener;

final class LocationRelay implements LocationListener {
    private final com.google.android.gms.location.LocationListener listener;

    LocationRelay(com.google.android.gms.location.LocationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLocationChanged(Location location) {
        listener.onLocationChanged(location);
    }
}
