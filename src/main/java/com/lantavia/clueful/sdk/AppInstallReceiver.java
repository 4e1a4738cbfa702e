/*
 * Broadcast receiver for package installs and removals that feeds the Clueful SDK, and acts only
 * once the SDK singleton is initialized and the intent carries data. A newly added package that is
 * not trusted is reported to the SDK and queued for a single-package scan by starting
 * CluefulService with TRIGGER 1. A removed package is reported on a new thread through
 * PackageRemovalTask.
 */
package com.lantavia.clueful.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = null;

        if (context != null && intent != null) {
            action = intent.getAction();
            CluefulSdk store = CluefulSdk.getInstance();
            if (store.isInitialized() && intent.getDataString() != null) {
                if (action.compareTo("android.intent.action.PACKAGE_ADDED") == 0) {
                    // Strip the "package:" scheme prefix from the data string
                    String packageName = intent.getDataString().substring(8);
                    if (!CluefulSdk.isTrustedPackage(packageName)) {
                        store.notifyAppInstalled(packageName);
                        Intent serviceIntent = new Intent(context, CluefulService.class);
                        serviceIntent.putExtra("PACKAGE", packageName);
                        serviceIntent.putExtra("TRIGGER", 1);
                        context.startService(serviceIntent);
                    }
                }
                if (action.compareTo("android.intent.action.PACKAGE_REMOVED") == 0) {
                    String packageName = intent.getDataString().substring(8);
                    // The report runs off the thread that calls onReceive, which for a manifest
                    // receiver is the main thread.
                    new Thread(new PackageRemovalTask(this, store, packageName)).start();
                }
            }
        }
    }
}
