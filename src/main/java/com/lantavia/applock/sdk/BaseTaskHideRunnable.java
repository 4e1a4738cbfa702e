/*
 * Posted runnable that detaches the lock's activity listener from the polling monitor, skipping
 * that step when the monitor is unset. It then hides the lock screen.
 */
package com.lantavia.applock.sdk;

final class BaseTaskHideRunnable implements Runnable {
    final LockActivityListener listener;

    BaseTaskHideRunnable(LockActivityListener lockActivityListener) {
        this.listener = lockActivityListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (PollingService.monitor != null) {
            PollingService.monitor.removeListener(this.listener.lock.activityListener);
        }
        this.listener.lock.hideScreen();
    }
}
