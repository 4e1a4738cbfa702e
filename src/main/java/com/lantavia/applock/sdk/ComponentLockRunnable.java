/*
 * Main-thread task that locks one app component. It creates the shared LockScreen on first use,
 * and if shouldShowLock allows action 106, it rebuilds the overlay for that component. One second
 * after the overlay is shown, it posts the lock-display statistic.
 */
package com.lantavia.applock.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;

final class ComponentLockRunnable implements Runnable {
    final Context context;
    final ComponentName component;

    ComponentLockRunnable(Context context, ComponentName componentName) {
        this.context = context;
        this.component = componentName;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (LockScreen.instance == null) {
            LockScreen.instance = new LockScreen(this.context, 106);
        }
        if (LockScreen.instance.shouldShowLock(106)) {
            LockScreen lockScreen = LockScreen.instance;
            // hideScreen resets action to 0 and detaches any old view. The component and action
            // must therefore be set after it and before showScreen inflates the view, which reads
            // them to pick the icon.
            lockScreen.hideScreen();
            lockScreen.lockedComponent = this.component;
            lockScreen.action = 106;
            lockScreen.showScreen(false);
            if (this.context != null) {
                new Handler(this.context.getMainLooper()).postDelayed(new ShowLockEventRunnable(lockScreen), 1000L);
            }
        }
    }
}
