/*
 * Timer task that calls i() on z_2 only if the state is still CONNECTING when it fires; in any
 * other state it does nothing.
 */
package com.google.analytics.tracking.android;

import java.util.TimerTask;

final class af extends TimerTask {
    final z_2 a;

    private af(final z_2 outer) {
        this.a = outer;
    }

    af(final z_2 outer, final byte unused) {
        this(outer);
    }

    @Override
    public final void run() {
        if (this.a.b == ad.CONNECTING) {
            this.a.i();
        }
    }
}
