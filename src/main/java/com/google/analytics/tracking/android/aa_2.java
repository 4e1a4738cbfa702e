/*
 * Implements l_2's a() by returning System.currentTimeMillis(); the z_2 passed in is only stored.
 */
package com.google.analytics.tracking.android;

final class aa_2 implements l_2 {
    final z_2 a;

    aa_2(final z_2 outer) {
        this.a = outer;
    }

    @Override
    public final long a() {
        return System.currentTimeMillis();
    }
}
