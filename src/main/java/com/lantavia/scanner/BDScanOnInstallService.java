/*
 * Runs one scan of a newly installed package and reports the outcome through broadcasts sent only
 * to this app. ScanReceiver starts it with the action "scanning", the package name and the
 * replacing flag. onStartCommand asks ApkScanner to scan that package with an InstallScanListener.
 * The listener passes progress to broadcastProgress and the final list to broadcastResult, then
 * stops the service. When scanning is disabled or the intent lacks its data, the service stops
 * itself at once; when configuration fails, it first sends a one-entry error result.
 */
package com.lantavia.scanner;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.bd.android.shared.ConfigException;

import java.util.ArrayList;

public class BDScanOnInstallService extends Service {

    /**
     * Created anew for each start command and handed to ApkScanner, which reports progress and
     * results through it.
     */
    private InstallScanListener installListener = null;
    private ApkScanner scanManager = null;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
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
                final Bundle extras = intent.getExtras();
                // Any action other than "scanning" is ignored, and this call does not stop the
                // service.
                if (action.equals("scanning")) {
                    if (extras != null && extras.containsKey("packageName")) {
                        final String packageName = extras.getString("packageName");
                        try {
                            scanManager = ApkScanner.getInstance();
                            if (scanManager.isScanEnabled()) {
                                // True when the install updates a package that was already
                                // present; it is passed unchanged to the result broadcast.
                                boolean bReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                                installListener = new InstallScanListener(this, bReplacing);
                                scanManager.startFileScan(packageName, installListener);
                            } else {
                                stopSelf();
                            }
                        } catch (ConfigException e) {
                            // A configuration error still produces one result entry, with code
                            // -309 and the package name, so receivers get a reply; replacing is
                            // reported as false here.
                            ArrayList<ResultInfo> alst = new ArrayList<ResultInfo>();
                            ResultInfo resultInfo = new ResultInfo();
                            resultInfo.result = -309;
                            resultInfo.packageName = packageName;
                            alst.add(resultInfo);
                            broadcastResult(alst, false);
                            stopSelf();
                        }
                    } else {
                        stopSelf();
                    }
                }
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed unless a new start intent arrives.
        return START_NOT_STICKY;
    }
    
    /**
     * Synchronized, so progress and result broadcasts from scan callbacks go out one at a time;
     * setPackage limits delivery to receivers in this app.
     */
    final synchronized void broadcastProgress(final int progressType, final String packageName, final int progress) {
        Intent intent = new Intent("com.lantavia.scanner.ON_INSTALL_SCAN_PROGRESS");
        intent.setPackage(getPackageName());
        intent.putExtra("PROGRESS_TYPE", progressType);
        intent.putExtra("PACKAGE_ANALYZED", packageName);
        intent.putExtra("PROGRESS", progress);
        sendBroadcast(intent);
    }
    
    final synchronized void broadcastResult(final ArrayList<ResultInfo> alResult, final boolean bReplacing) {
        Intent intent = new Intent("com.lantavia.scanner.ON_INSTALL_SCAN_RESULT");
        intent.setPackage(getPackageName());
        // The list is sent as a Serializable extra, which requires ResultInfo to be Serializable.
        intent.putExtra("RESULT_LIST", alResult);
        intent.putExtra(Intent.EXTRA_REPLACING, bReplacing);
        sendBroadcast(intent);
    }
}
