/*
 * Reports a lock display to StatsReporter with result -1, posted one second after the lock is
 * shown; the key listener reports 1 for a correct PIN and 0 for a rejected one.
 */
package com.lantavia.applock.sdk;

import stats.StatsReporter;

final class ShowLockEventRunnable implements Runnable {
    final LockScreen lock;

    ShowLockEventRunnable(LockScreen lockScreen) {
        this.lock = lockScreen;
    }

    @Override // java.lang.Runnable
    public final void run() {
        StatsReporter.reportResult(-1);
    }
}
