/*
 * Timer task that calls j() on its z_2 each time it runs, with no state check.
 */
package com.google.analytics.tracking.android;

import java.util.TimerTask;

final class ah extends TimerTask {
    final z_2 a;

    private ah(final z_2 outer) {
        this.a = outer;
    }

    ah(final z_2 outer, final byte unused) {
        this(outer);
    }

    @Override
    public final void run() {
        this.a.j();
    }
}
