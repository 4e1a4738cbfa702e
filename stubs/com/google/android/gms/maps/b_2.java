// Stand-in for the Play Services CameraUpdateFactory (obfuscated name b_2), part of a map renderer: a plain stand-in.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class b_2 {
    private b_2() {
    }

    /** A camera move to the point. */
    public static a_2 a(LatLng latLng) {
        return new a_2();
    }
}
