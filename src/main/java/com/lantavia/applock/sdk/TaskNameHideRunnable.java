/*
 * Does exactly what BaseTaskHideRunnable does: it removes the lock's activity listener from the
 * polling monitor when one is set, then hides the lock screen.
 */
package com.lantavia.applock.sdk;

final class TaskNameHideRunnable implements Runnable {
    final LockActivityListener listener;

    TaskNameHideRunnable(LockActivityListener lockActivityListener) {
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
