/*
 * Delayed task that takes the lock overlay down. showSettingsScreen posts it after 3 or 10
 * seconds, and showScreen cancels it if the lock is shown again first.
 */
package com.lantavia.applock.sdk;

import android.util.Log;

final class HideScreenRunnable implements Runnable {
    final LockScreen lock;

    HideScreenRunnable(LockScreen lockScreen) {
        this.lock = lockScreen;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (LockScreen.debugEnabled) {
            Log.w("lock", "hide screen delayed");
        }
        this.lock.hideScreen();
    }
}
