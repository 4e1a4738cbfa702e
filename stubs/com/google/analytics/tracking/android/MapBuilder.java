// Stand-in for the analytics library's MapBuilder: builds the field map of one hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> hit = new HashMap<>();

    /**
     * Package-private in this stub, unlike the analytics library, whose MapBuilder constructor is
     * public.
     */
    MapBuilder() {
    }

    /**
     * Package-private and final here, while the library's set is public.
     */
    final MapBuilder set(String key, String value) {
        hit.put(key, value);
        return this;
    }

    /** An event hit. */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label)
                .set("&ev", value == null ? null : value.toString());
    }

    /** A screen view hit. */
    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    /** A timing hit. */
    public static MapBuilder createTiming(String category, Long intervalInMilliseconds, String name, String label) {
        return new MapBuilder().set("&t", "timing").set("&utc", category)
                .set("&utt", intervalInMilliseconds == null ? null : intervalInMilliseconds.toString())
                .set("&utv", name).set("&utl", label);
    }

    public Map<String, String> build() {
        return new HashMap<>(hit);
    }
}
