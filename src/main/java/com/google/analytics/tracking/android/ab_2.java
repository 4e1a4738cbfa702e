package com.google.analytics.tracking.android;

/**
 * Runnable whose run() calls g() on the z_2 it was built with.
 */
final class ab_2 implements Runnable {
    final z_2 a;

    ab_2(final z_2 outer) {
        this.a = outer;
    }

    @Override
    public final void run() {
        this.a.g();
    }
}
