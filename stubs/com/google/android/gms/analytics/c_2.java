// Stand-in for the Play Services analytics event builder (obfuscated name c_2): collects the event's fields into a hit map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    private final Map<String, String> hit = new HashMap<String, String>();

    public c_2(String category, String action) {
        hit.put("&ec", category);
        hit.put("&ea", action);
    }

    public c_2 a(String label) {
        hit.put("&el", label);
        return this;
    }

    public c_2 a(long value) {
        hit.put("&ev", Long.toString(value));
        return this;
    }

    public Map<String, String> a() {
        return hit;
    }
}
