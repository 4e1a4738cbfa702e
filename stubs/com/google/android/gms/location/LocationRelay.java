// Part of the Play Services location stand-in: passes the framework's location fixes on to an f_2 listener.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationListener;

final class LocationRelay implements LocationListener {
    private final f_2 listener;

    LocationRelay(f_2 listener) {
        this.listener = listener;
    }

    @Override
    public void onLocationChanged(Location location) {
        listener.a(location);
    }
}
