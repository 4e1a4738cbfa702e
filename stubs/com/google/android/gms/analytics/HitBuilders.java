// Stand-in for the Play Services analytics hit builders: the event builder collects the event's fields into a hit map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        /**
         * Unlike the library's builder, this one sets no "&t" event type field.
         */
        public EventBuilder(String category, String action) {
            hit.put("&ec", category);
            hit.put("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            hit.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            hit.put("&ev", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return hit;
        }
    }
}
