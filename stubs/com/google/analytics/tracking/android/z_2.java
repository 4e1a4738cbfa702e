// Stand-in for an analytics library internal (obfuscated name z_2), the connection to the analytics service; there is no service here, so it never connects.
package com.google.analytics.tracking.android;

import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

final class z_2 {
    /** When the last hit was sent. */
    volatile long a;
    volatile ad b = ad.DISCONNECTED;
    /** Hits waiting to be sent. */
    final Queue<Object> i = new ConcurrentLinkedQueue<>();
    final Timer m = new Timer("Service Reconnect", true);
    final l_2 r = new aa_2(this);
    /** Idle time in milliseconds before disconnecting. */
    final long s = 300000L;

    /** Sends the waiting hits. */
    void g() {
    }

    /** Gives up connecting. */
    void i() {
        b = ad.DISCONNECTED;
    }

    /** Tries to connect again. */
    void j() {
    }

    /** Disconnects. */
    void k() {
        b = ad.DISCONNECTED;
    }
}
