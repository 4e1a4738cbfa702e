/*
 * Foreground listener that showSettingsScreen adds to the poll monitor under action 103. When the
 * task name or the base task name changes to one whose lowercase form lacks "deviceadminadd", it
 * posts a TaskNameHideRunnable or BaseTaskHideRunnable to the lock's main-thread handler. Task
 * component changes are ignored.
 */
package com.lantavia.applock.sdk;

import android.annotation.SuppressLint;
import android.content.ComponentName;

final class LockActivityListener implements ForegroundListener {
    final LockScreen lock;

    LockActivityListener(LockScreen lockScreen) {
        this.lock = lockScreen;
    }

    @Override // com.lantavia.applock.sdk.ForegroundListener
    public final void onTaskChanged(ComponentName componentName) {
    }

    @Override // com.lantavia.applock.sdk.ForegroundListener
    @SuppressLint({"DefaultLocale"})
    public final void onTaskNameChanged(String name) {
        // toLowerCase uses the default locale, which is why the lint check is suppressed. After
        // hideScreen, action is 0 and this no longer fires.
        if (LockScreen.isShowing && this.lock.action == 103 && !name.toLowerCase().contains("deviceadminadd")) {
            this.lock.handler.post(new TaskNameHideRunnable(this));
        }
    }

    @Override // com.lantavia.applock.sdk.ForegroundListener
    @SuppressLint({"DefaultLocale"})
    public final void onBaseTaskChanged(String name) {
        if (LockScreen.isShowing && this.lock.action == 103 && !name.toLowerCase().contains("deviceadminadd")) {
            this.lock.handler.post(new BaseTaskHideRunnable(this));
        }
    }
}
