// Stand-in for the Play Services analytics tracker (obfuscated name f_2); there is no analytics service here, hits are dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class f_2 {
    /** Sends one hit. */
    public void a(Map<String, String> hit) {
    }
}
