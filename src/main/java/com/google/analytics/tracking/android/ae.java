/*
 * Timer task that calls k() on z_2 once the state is CONNECTED_SERVICE, queue i is empty and more
 * than s milliseconds have passed since time a; otherwise it checks again later.
 */
package com.google.analytics.tracking.android;

import java.util.TimerTask;

final class ae extends TimerTask {
    final z_2 a;

    private ae(final z_2 outer) {
        this.a = outer;
    }

    ae(final z_2 outer, final byte unused) {
        this(outer);
    }

    @Override
    public final void run() {
        // disconnect when connected, idle and past the timeout; otherwise check again later
        if (this.a.b == ad.CONNECTED_SERVICE && this.a.i.isEmpty()
                && this.a.a + this.a.s < this.a.r.a()) {
            ar.c("Disconnecting due to inactivity");
            this.a.k();
        } else {
            // A new task is needed because a TimerTask cannot be scheduled twice; the check
            // repeats every s milliseconds until it disconnects.
            this.a.m.schedule(new ae(this.a), this.a.s);
        }
    }


}
