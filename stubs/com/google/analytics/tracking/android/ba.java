// Stand-in for an analytics library internal (obfuscated name ba): gives the screen resolution field ("&sr").
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.DisplayMetrics;

final class ba {
    private static ba instance;
    private final String resolution;

    private ba(String resolution) {
        this.resolution = resolution;
    }

    static synchronized void a(Context context) {
        if (instance == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            instance = new ba(metrics.widthPixels + "x" + metrics.heightPixels);
        }
    }

    static synchronized ba a() {
        return instance;
    }

    /** The value of the field, or null. */
    String a(String field) {
        return "&sr".equals(field) ? resolution : null;
    }
}
