// Stand-in for the Play Services CameraUpdate (obfuscated name a_2), part of a map renderer: a plain stand-in.
package com.google.android.gms.maps;

public final class a_2 {
    a_2() {
    }
}
