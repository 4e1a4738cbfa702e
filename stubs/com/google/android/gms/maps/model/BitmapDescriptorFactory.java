// Stand-in for the Play Services BitmapDescriptorFactory, part of a map renderer: a plain stand-in.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** The default marker icon. */
    public static BitmapDescriptor defaultMarker() {
        // This needs no maps initialization, unlike Play Services, which throws until the maps API
        // is initialized.
        return new BitmapDescriptor();
    }
}
