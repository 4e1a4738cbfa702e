// Stand-in for the Play Services BitmapDescriptorFactory (obfuscated name b_2), part of a map renderer: a plain stand-in.
package com.google.android.gms.maps.model;

public final class b_2 {
    private b_2() {
    }

    /** The default marker icon. */
    public static BitmapDescriptor a() {
        return new BitmapDescriptor();
    }
}
