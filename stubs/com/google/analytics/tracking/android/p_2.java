// Stand-in for the analytics library's EasyTracker (obfuscated name p_2); there is no analytics service here, so hits are dropped.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public final class p_2 {
    private static p_2 instance;

    private p_2() {
    }

    /** The tracker. */
    public static synchronized p_2 a(Context context) {
        if (instance == null) {
            instance = new p_2();
        }
        return instance;
    }

    /** The activity started. */
    public void a(Activity activity) {
    }

    /** The activity stopped. */
    public void a() {
    }

    /** Sets a field for the hits that follow. */
    public void a(String key, String value) {
    }

    /** Sends a hit. */
    public void a(Map<String, String> hit) {
    }
}
