/*
 * Rebuilds the lock overlay when the device configuration changes, for example on rotation. The
 * layout is inflated again for the new configuration and the digits already typed are kept.
 */
package com.lantavia.applock.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bd.android.shared.AppUtils;

final class ConfigChangeReceiver extends BroadcastReceiver {
    final LockScreen lock;

    ConfigChangeReceiver(LockScreen lockScreen) {
        this.lock = lockScreen;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if ("android.intent.action.CONFIGURATION_CHANGED".equals(intent.getAction())) {
                if (LockScreen.debugEnabled) {
                    Log.d("lock", "configuration changed: " + AppUtils.getDisplayOrientation(context));
                }
                if (LockScreen.isShowing) {
                    // hideScreen clears action to 0, so the current action is saved and restored
                    // before showing again; showScreen(true) keeps enteredPin.
                    int savedAction = this.lock.action;
                    this.lock.hideScreen();
                    this.lock.action = savedAction;
                    this.lock.showScreen(true);
                }
            }
        }
    }
}
