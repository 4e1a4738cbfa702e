// Stand-in for the Play Services analytics tracker; there is no analytics service here, hits are dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    /** Sends one hit. */
    public void send(Map<String, String> hit) {
    }
}
