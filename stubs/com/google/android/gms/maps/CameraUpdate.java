// Stand-in for the Play Services CameraUpdate, part of a map renderer: a plain stand-in.
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
