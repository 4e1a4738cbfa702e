// Stand-in for the Play Services LocationListener.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    /** A location fix arrived. */
    void onLocationChanged(Location location);
}
