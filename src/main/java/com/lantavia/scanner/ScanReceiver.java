/*
 * Reacts to system broadcasts. A package install starts BDScanOnInstallService with the package
 * name and replacing flag, and a media mount starts BDScanOnMountService. Boot completion stores
 * the current time in ScanSettings, which BDScanOnMountService later compares against. A
 * connectivity change starts ApkScanner's upload task when Wi-Fi is connected. Each action is
 * checked separately, and an unmatched action does nothing.
 */
package com.lantavia.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bd.android.shared.AppUtils;

public class ScanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        AppUtils.logError("BDAPP", "scanner.ScanReceiver onReceive");

        final String action = intent.getAction();
        if (action != null) {
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                // The data is a "package:" URI, so dropping its first 8 characters turns
                // "package:com.example.app" into "com.example.app".
                final String packageName = intent.getData().toString().substring(8);
                
                Intent installIntent = new Intent(context, BDScanOnInstallService.class);
                installIntent.setAction("scanning");
                installIntent.putExtra("packageName", packageName);
                // Defaults to false when absent; it is forwarded so the install service can report
                // whether the install replaced an existing package.
                boolean bReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                installIntent.putExtra(Intent.EXTRA_REPLACING, bReplacing);
                context.startService(installIntent);
            }
            
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                Intent mountIntent = new Intent(context, BDScanOnMountService.class);
                mountIntent.setAction("scanning");
                context.startService(mountIntent);
            }
            
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                // Stored in milliseconds; BDScanOnMountService skips mount scans within 180000 ms
                // of this value unless scan-at-boot is enabled.
                final long bootTimestamp = System.currentTimeMillis();
                final ScanSettings settings = ScanSettings.getInstance(context);

                settings.setLastBootTimestamp(bootTimestamp);
            }
            
            if (action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (AppUtils.isLogEnabled()) {
                    Log.e("SCAN RECEIVER", "SCAN RECEIVER CONNEC CHANGE");
                }
                if (DeviceUtils.isWifiConnected(context)) {
                    ApkScanner.startUploadTask();
                }
            }
        }
    }
}
