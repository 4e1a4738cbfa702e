// Stand-in for the Play Services map BitmapDescriptor (a marker icon), part of a map renderer: a plain stand-in.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
