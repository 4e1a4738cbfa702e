// Stand-in for an analytics library internal (obfuscated name i_2), set up with the app context; nothing to set up without an analytics service.
package com.google.analytics.tracking.android;

import android.content.Context;

final class i_2 {
    private i_2() {
    }

    static void a(Context context) {
    }
}
