// Stand-in for an analytics library internal (obfuscated name am): notes which API calls were made, sent with the next hit as "&_u".
package com.google.analytics.tracking.android;

import java.util.EnumSet;

final class am {
    private static final am INSTANCE = new am();
    private final EnumSet<an> used = EnumSet.noneOf(an.class);

    private am() {
    }

    static am a() {
        return INSTANCE;
    }

    /** Notes a call. */
    synchronized void a(an call) {
        used.add(call);
    }

    /** Forgets the noted calls. */
    synchronized void b() {
        used.clear();
    }

    /** The noted calls. */
    synchronized String c() {
        StringBuilder text = new StringBuilder();
        for (an call : used) {
            text.append(Integer.toHexString(call.ordinal()));
        }
        return text.toString();
    }
}
