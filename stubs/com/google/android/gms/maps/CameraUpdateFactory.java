// Stand-in for the Play Services CameraUpdateFactory, part of a map renderer: a plain stand-in.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** A camera move to the point. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        // The point is ignored here, but in Play Services the update moves the camera to it.
        return new CameraUpdate();
    }
}
