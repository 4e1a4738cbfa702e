// Stand-in for an analytics library internal (obfuscated name bh): hit helpers.
package com.google.analytics.tracking.android;

import java.util.Locale;
import java.util.Map;

final class bh {
    private bh() {
    }

    /** Puts the value unless the key is there already. */
    static void a(Map<String, String> hit, String key, String value) {
        if (!hit.containsKey(key)) {
            hit.put(key, value);
        }
    }

    /** The locale as a language tag, e.g. "en-us". */
    static String a(Locale locale) {
        String country = locale.getCountry();
        return (locale.getLanguage() + (country.isEmpty() ? "" : "-" + country)).toLowerCase(Locale.ROOT);
    }
}
