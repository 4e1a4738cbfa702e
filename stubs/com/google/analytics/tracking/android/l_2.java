// Stand-in for an analytics library internal (obfuscated name l_2): a clock.
package com.google.analytics.tracking.android;

interface l_2 {
    /** The time in milliseconds. */
    long a();
}
