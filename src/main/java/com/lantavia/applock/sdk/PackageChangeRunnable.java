/*
 * Main-thread reaction to a foreground task change while the lock is showing. For a lock tied to a
 * component, a switch to a different package hides the lock. Under action 103, any task change
 * goes back through showSettingsScreen. With a null lockedComponent, as in locks launched by
 * action, nothing is hidden here.
 */
package com.lantavia.applock.sdk;

import android.content.ComponentName;
import android.util.Log;

final class PackageChangeRunnable implements Runnable {
    final LockScreen lock;
    final ComponentName component;

    PackageChangeRunnable(LockScreen lockScreen, ComponentName componentName) {
        this.lock = lockScreen;
        this.component = componentName;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (LockScreen.debugEnabled) {
            Log.d("lock", "packageChange , showing=" + LockScreen.isShowing + " action=" + this.lock.action);
        }
        if (LockScreen.isShowing && this.lock.action != 103 && this.lock.lockedComponent != null && !this.component.getPackageName().equals(this.lock.lockedComponent.getPackageName())) {
            this.lock.hideScreen();
        } else if (LockScreen.isShowing && this.lock.action == 103) {
            this.lock.showSettingsScreen();
        }
    }
}
