/*
 * Started service that drives Clueful package scanning through a PackageScanThread, created in
 * onCreate and asked to stop in onDestroy. The TRIGGER extra of each start intent picks the work:
 * 0 queues every installed app the SDK reports, and an empty list goes straight to updateApps. 1
 * queues one package if it is a user app or an updated system app, and 2 queues an end marker. The
 * SDK's enabled flag is set to true on every start and to false on destroy. The latest startId is
 * kept for stopSelfWithStartId.
 */
package com.lantavia.clueful.sdk;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.bd.android.shared.ConfigException;
import com.bd.android.shared.ErrorReporter;

import java.util.List;

public class CluefulService extends Service {
    private PackageScanThread scanThread = null;
    private int startId;

    @Override
    public void onCreate() {
        super.onCreate();
        this.scanThread = new PackageScanThread(this, this, CluefulSdk.getInstance());
        this.scanThread.start();
    }

    @Override
    public void onDestroy() {
        // The thread is not joined here; the field is cleared right after the request.
        this.scanThread.requestStop();
        this.scanThread = null;
        CluefulSdk.getInstance().enabled = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;
        if (intent != null) {
            // TRIGGER: 0 = full scan, 1 = single package, 2 = end of queue
            switch (intent.getIntExtra("TRIGGER", 0)) {
                case 0:
                    try {
                        CluefulSdk store = CluefulSdk.getInstance();
                        List<PackageInfo> packages = store.getInstalledApps();
                        if (packages == null) {
                            break;
                        }
                        if (packages.size() == 0) {
                            store.updateApps(packages);
                            break;
                        } else {
                            this.scanThread.enqueueAll(packages);
                            break;
                        }
                    } catch (ConfigException e) {
                        ErrorReporter.logError(e.toString());
                        break;
                    }
                case 1:
                    String packageName = intent.getStringExtra("PACKAGE");
                    try {
                        PackageInfo packageInfo = CluefulSdk.getInstance().getPackageInfo(packageName);
                        // Only non-system or updated system apps are scanned. This is the same
                        // filter InstalledAppsHelper.getInstalledApps uses.
                        if (packageInfo != null && (((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0))) {
                            this.scanThread.enqueue(packageInfo);
                        }
                        break;
                    } catch (ConfigException e2) {
                        ErrorReporter.logError(e2.toString());
                        break;
                    }
                case 2:
                    this.scanThread.enqueueEnd();
                    break;
            }
        }
        // Set after the switch, so a null intent after a restart also marks the SDK enabled.
        CluefulSdk.getInstance().enabled = true;
        // After the service is killed it restarts with a null intent, which the check above
        // handles.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * stopSelfResult stops the service only if no start arrived after the stored startId;
     * otherwise it returns false and the service keeps running.
     */
    protected final boolean stopSelfWithStartId() {
        return stopSelfResult(this.startId);
    }
}
