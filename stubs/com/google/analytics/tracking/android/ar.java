// Stand-in for an analytics library internal (obfuscated name ar): the library's log.
package com.google.analytics.tracking.android;

import android.util.Log;

final class ar {
    private ar() {
    }

    static void c(String message) {
        Log.i("GAV3", message);
    }
}
