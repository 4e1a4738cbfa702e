/*
 * Main-thread task behind LockScreen.launchLock that shows the lock for an action rather than for
 * a specific app. It creates the shared LockScreen on first use and asks shouldShowLock. If
 * allowed, it rebuilds the overlay with no locked component and posts the lock-display statistic
 * one second later.
 */
package com.lantavia.applock.sdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

final class LockByActionRunnable implements Runnable {
    final Context context;
    final int action;

    LockByActionRunnable(Context context, int action) {
        this.context = context;
        this.action = action;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (LockScreen.debugEnabled) {
            Log.d("lock", "locking by action");
        }
        if (LockScreen.instance == null) {
            LockScreen.instance = new LockScreen(this.context, this.action);
        }
        if (LockScreen.instance.shouldShowLock(this.action)) {
            LockScreen lockScreen = LockScreen.instance;
            lockScreen.hideScreen();
            // A null component means setupView shows this package's own icon for every action
            // except 106.
            lockScreen.lockedComponent = null;
            lockScreen.action = this.action;
            lockScreen.showScreen(false);
            if (this.context != null) {
                new Handler(this.context.getMainLooper()).postDelayed(new ShowLockEventRunnable(lockScreen), 1000L);
            }
        }
    }
}
