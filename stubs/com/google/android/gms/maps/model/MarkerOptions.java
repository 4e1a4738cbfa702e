// Stand-in for the Play Services map MarkerOptions, part of a map renderer: a plain stand-in.
package com.google.android.gms.maps.model;

/**
 * The position and icon are ignored here, unlike Play Services, which keeps them for the marker.
 */
public final class MarkerOptions {
    /** Sets the position. */
    public MarkerOptions position(LatLng position) {
        return this;
    }

    /** Sets the icon. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
