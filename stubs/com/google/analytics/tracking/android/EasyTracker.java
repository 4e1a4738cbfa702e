// Stand-in for the analytics library's EasyTracker; there is no analytics service here, so hits are dropped.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public final class EasyTracker {
    private static EasyTracker instance;

    private EasyTracker() {
    }

    /** The tracker. */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /** The activity started. */
    public void activityStart(Activity activity) {
    }

    /** The activity stopped. */
    public void activityStop(Activity activity) {
    }

    /** Sets a field for the hits that follow. */
    public void set(String key, String value) {
    }

    /** Sends a hit. */
    public void send(Map<String, String> hit) {
    }
}
