/*
 * Runnable holding a polling service and a component; when run it passes both to
 * LockScreen.launchLockForComponent, the same call ForegroundCheckTask makes.
 */
package com.lantavia.applock.sdk;

import android.content.ComponentName;

final class ForegroundRecheckTask implements Runnable {
    final PollingService service;
    final ComponentName component;

    ForegroundRecheckTask(PollingService pollingService, ComponentName componentName) {
        service = pollingService;
        component = componentName;
    }

    @Override
    public final void run() {
        LockScreen.launchLockForComponent(service, component);
    }
}
