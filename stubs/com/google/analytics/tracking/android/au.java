// Stand-in for the analytics library's MapBuilder under its obfuscated name au: the same hit builder as MapBuilder.
package com.google.analytics.tracking.android;

import java.util.Map;

public final class au extends MapBuilder {
    private au() {
    }

    /** An event hit. */
    public static au a(String category, String action, String label, Long value) {
        au builder = new au();
        builder.set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label)
                .set("&ev", value == null ? null : value.toString());
        return builder;
    }

    /** A screen view hit. */
    public static au b() {
        au builder = new au();
        builder.set("&t", "appview");
        return builder;
    }

    /** The hit's fields. */
    public Map<String, String> a() {
        return build();
    }
}
