/*
 * Delayed task that removes the non-focusable lock view. ShowLockViewRunnable schedules it 300 ms
 * after adding the focusable dummy, and showScreen cancels it.
 */
package com.lantavia.applock.sdk;

import android.util.Log;

final class DetachViewRunnable implements Runnable {
    final LockScreen lock;

    DetachViewRunnable(LockScreen lockScreen) {
        this.lock = lockScreen;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (LockScreen.debugEnabled) {
            Log.w("lock", "detach no-focus");
        }
        this.lock.detachLockView();
    }
}
