// Stand-in for the Play Services LocationListener (obfuscated name f_2).
package com.google.android.gms.location;

import android.location.Location;

public interface f_2 {
    /** A location fix arrived. */
    void a(Location location);
}
