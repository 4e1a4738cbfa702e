/*
 * Runnable that AppInstallReceiver runs on its own thread to pass a removed package's name to the
 * SDK's notifyAppRemoved, away from the broadcast callback.
 */
package com.lantavia.clueful.sdk;

final class PackageRemovalTask implements Runnable {
    final AppInstallReceiver receiver;
    final CluefulSdk store;
    final String packageName;

    PackageRemovalTask(AppInstallReceiver appInstallReceiver, CluefulSdk cluefulSdk, String packageName) {
        receiver = appInstallReceiver;
        store = cluefulSdk;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        store.notifyAppRemoved(packageName);
    }
}
