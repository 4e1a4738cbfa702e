// Stand-in for an analytics library internal (obfuscated name ai), the thread that sends hits; there is no analytics service here, so hits are dropped.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Map;

final class ai implements h_2 {
    private static ai instance;

    private ai() {
    }

    static synchronized ai a(Context context) {
        if (instance == null) {
            instance = new ai();
        }
        return instance;
    }

    @Override
    public void a(Map<String, String> hit) {
    }
}
