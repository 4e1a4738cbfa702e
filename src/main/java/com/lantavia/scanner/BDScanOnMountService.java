/*
 * Runs ApkScanner.startMemoryScan after ScanReceiver reports a media mount, and broadcasts
 * progress and results within the app. The scan is skipped when the history feature is off, or
 * when the device booted less than three minutes ago and scan-at-boot is disabled.
 * MountScanListener passes progress and the final list to the two broadcast methods and then stops
 * the service. onDestroy cancels the scan through the same listener. settings is loaded in
 * onCreate, before any start command reads the boot timestamp that ScanReceiver stores.
 */
package com.lantavia.scanner;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bd.android.shared.ConfigException;

import java.util.ArrayList;

public class BDScanOnMountService extends Service {
    
    /**
     * Source of the scan-at-boot option and of the boot timestamp saved on BOOT_COMPLETED.
     */
    private ScanSettings settings = null;
    
    private ApkScanner scanManager = null;
    private MountScanListener mountListener = null;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = ScanSettings.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf();
        } else {
            final String action = intent.getAction();
            if (action == null) {
                stopSelf();
            } else {
                if (action.equals("scanning")) {
                    try {
                        scanManager = ApkScanner.getInstance();
                        // The last boot time is in milliseconds since the epoch; a value of 0 or
                        // less means no boot was recorded.
                        final long lastBootStamp = settings.getLastBootTimestamp();
                        boolean bCanStart = false;
                        if (scanManager.isHistoryEnabled()) {
                            // Example with scan-at-boot off and a boot at time T: a mount at
                            // T+60000 ms is skipped, while one at T+200000 ms passes 180000 ms and
                            // starts the scan. With no recorded boot, the scan always starts.
                            if (settings.isScanAtBoot() || lastBootStamp <= 0L) {
                                bCanStart = true;
                            } else if ((System.currentTimeMillis() - lastBootStamp) <= 180000L) {
                                // 3 minutes delay
                                // within this time after boot, with scan at boot disabled, the mount scan is skipped
                            } else {
                                bCanStart = true;
                            }
                        }
                        
                        if (bCanStart) {
                            mountListener = new MountScanListener(this);
                            scanManager.startMemoryScan(mountListener);
                        } else {
                            stopSelf();
                        }
                    } catch (ConfigException e) {
                        // As in the install service, a configuration error becomes a single result
                        // with code -309, but here without a package name.
                        final ArrayList<ResultInfo> alst = new ArrayList<ResultInfo>();
                        final ResultInfo resultInfo = new ResultInfo();
                        resultInfo.result = -309;
                        alst.add(resultInfo);
                        broadcastResult(alst);
                        stopSelf();
                    }
                }
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs whenever a scan was started, including after onResult has already stopped the
        // service, so cancelScan is also called for a scan that has finished.
        if (scanManager != null & mountListener != null) {
            scanManager.cancelScan(mountListener);
            mountListener = null;
        }
    }

    /**
     * Synchronized so callbacks broadcast one at a time; setPackage keeps delivery inside this
     * app.
     */
    final synchronized void broadcastProgress(final int progressType, final String packageName, final int progress) {
        Intent intent = new Intent("com.lantavia.scanner.ON_MOUNT_SCAN_PROGRESS");
        intent.setPackage(getPackageName());
        intent.putExtra("PROGRESS_TYPE", progressType);
        intent.putExtra("PACKAGE_ANALYZED", packageName);
        intent.putExtra("PROGRESS", progress);
        sendBroadcast(intent);
    }

    final synchronized void broadcastResult(final ArrayList<ResultInfo> alResult) {
        Intent intent = new Intent("com.lantavia.scanner.ON_MOUNT_SCAN_RESULT");
        intent.setPackage(getPackageName());
        intent.putExtra("RESULT_LIST", alResult);
        sendBroadcast(intent);
    }
}
