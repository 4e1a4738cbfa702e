// Stand-in for the Play Services LocationRequest: how often and how precisely to ask the framework for fixes.
package com.google.android.gms.location;

public final class LocationRequest {
    long interval = 3600000L;
    int priority = 102;

    private LocationRequest() {
    }

    /** A balanced-power request. */
    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Sets the interval in milliseconds. */
    public LocationRequest setInterval(long millis) {
        // Any value is stored here, unlike Play Services, which rejects a negative interval with
        // IllegalArgumentException.
        interval = millis;
        return this;
    }

    /** Sets the priority: 100 high accuracy, 102 balanced, 105 no power. */
    public LocationRequest setPriority(int value) {
        priority = value;
        return this;
    }
}
