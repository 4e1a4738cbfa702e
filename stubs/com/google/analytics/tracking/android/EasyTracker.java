// Stand-in for the analytics library's EasyTracker under its plain name: the same tracker as p_2 (no analytics service).
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Map;

public final class EasyTracker {
    private final p_2 tracker;

    private EasyTracker(p_2 tracker) {
        this.tracker = tracker;
    }

    public static EasyTracker getInstance(Context context) {
        return new EasyTracker(p_2.a(context));
    }

    public void send(Map<String, String> hit) {
        tracker.a(hit);
    }
}
