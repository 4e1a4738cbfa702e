// Stand-in for an analytics library internal (obfuscated name j_2), set up with the app context; nothing to set up without an analytics service.
package com.google.analytics.tracking.android;

import android.content.Context;

final class j_2 {
    private j_2() {
    }

    static void a(Context context) {
    }
}
