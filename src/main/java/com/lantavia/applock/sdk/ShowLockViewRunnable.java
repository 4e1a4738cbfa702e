/*
 * Second stage of showing the lock: inflates a copy of the lock layout with the typed PIN kept,
 * adds it as a focusable overlay and requests focus so key events arrive. It then replaces any
 * pending DetachViewRunnable with one due 300 ms later, which removes the first, non-focusable
 * view.
 */
package com.lantavia.applock.sdk;

import android.content.Context;
import android.view.LayoutInflater;

final class ShowLockViewRunnable implements Runnable {
    final LockScreen lock;

    ShowLockViewRunnable(LockScreen lockScreen) {
        this.lock = lockScreen;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.lock.dummyView = ((LayoutInflater) this.lock.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceIds.layoutId, null);
        // setupView points the lock's pinField and keypad at this copy, so later key handling
        // updates this copy.
        this.lock.setupView(this.lock.dummyView, true);
        this.lock.windowManager.addView(this.lock.dummyView, this.lock.dummyLayoutParams);
        this.lock.dummyView.bringToFront();
        this.lock.dummyView.requestFocus();
        this.lock.handler.removeCallbacks(this.lock.detachRunnable);
        this.lock.handler.postDelayed(this.lock.detachRunnable, 300L);
    }
}
