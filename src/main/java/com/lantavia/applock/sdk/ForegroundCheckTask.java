/*
 * Runnable that, when run, passes its stored polling service and component to
 * LockScreen.launchLockForComponent.
 */
package com.lantavia.applock.sdk;

import android.content.ComponentName;

final class ForegroundCheckTask implements Runnable {
    final PollingService service;
    final ComponentName component;

    ForegroundCheckTask(PollingService pollingService, ComponentName componentName) {
        service = pollingService;
        component = componentName;
    }

    @Override
    public final void run() {
        LockScreen.launchLockForComponent(service, component);
    }
}
