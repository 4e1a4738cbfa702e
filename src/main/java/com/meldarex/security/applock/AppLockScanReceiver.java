/*
 * Reacts to two broadcasts: an install-scan result, which may lead to the new-app lock
 * notification, and a package removal, which cancels that notification. For a scan result only the
 * first list entry is read. The notification is posted only when that entry names a package with
 * result 0, the app lock SDK is ready with notifications enabled, the package has a launch intent,
 * and it is not already locked. Removal recomputes the hashed id AppLockNotifier used, so the
 * notification goes away with the app. Each branch catches and logs its own exceptions.
 */
package com.meldarex.security.applock;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.BDHashing;
import com.bd.android.shared.ConfigException;
import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.LicenseActivator;
import com.lantavia.applock.sdk.AppLockSdk;
import com.lantavia.scanner.ResultInfo;

import java.util.ArrayList;

public class AppLockScanReceiver extends BroadcastReceiver
{
	/**
	 * Evaluates to 8, the length of the scheme prefix on a package data URI.
	 */
	private static final int PACKAGE_PREFIX_LENGTH = "package:".length();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(intent == null || context == null){
			return;
		}
		
		if(AppUtils.isLogEnabled())
			Log.d("BDAPP", "main.antimalware.BDScanReceiver onReceive");
		
		String action = intent.getAction();
		if (action == null) {
			return;
		}

		try {
			if (action.equals("com.lantavia.scanner.ON_INSTALL_SCAN_RESULT")) {
				/**
				 * Display Notification if the app was scanned and result == 0
				 * 
				 */
				ArrayList<ResultInfo> resultsList = (ArrayList<ResultInfo>) intent
						.getSerializableExtra("RESULT_LIST");

				if (resultsList != null) {
					// An empty list makes get(0) throw, which lands in the catch below and is
					// logged.
					ResultInfo resultInfo = resultsList.get(0);

					if (resultInfo.packageName != null && resultInfo.result == 0) {
						
						AppLockSdk appLockSdk;
						try{
							appLockSdk = AppLockSdk.getInstance();
						}
						catch(ConfigException ex){
							// If getInstance throws ConfigException, the SDK is created here with
							// init and the license activator, so the checks below have an instance
							// to use.
							appLockSdk = AppLockSdk.init(context, LicenseActivator.getInstance(context));
						}
						
						if(!appLockSdk.isReady()){
							return;
						}
						
						if(appLockSdk.areNotificationsEnabled()){
							String packageName = resultInfo.packageName;
							
							/* exclude packages without a launch intent */
							PackageManager pm = context.getPackageManager();
							boolean hasLaunchIntent = pm != null && pm.getLaunchIntentForPackage(packageName) != null;
							
							if (hasLaunchIntent && !appLockSdk.isLocked(resultInfo.packageName)) {
								AppLockNotifier.showNewAppNotification(context, resultInfo.packageName);
							}
						}
					}
				}
			}
		}catch(Exception e){
			ErrorReporter.logError("Error ON_INSTALL_SCAN_RESULT: AppLockScanReceiver : " + e.toString());
		}

	
		try {
			if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				String dataString = intent.getDataString();

				if (dataString != null && dataString.length() >= PACKAGE_PREFIX_LENGTH) {
					// For "package:com.example.app" this yields "com.example.app".
					String triggeredPackage = dataString.substring(PACKAGE_PREFIX_LENGTH);

					int notifId = BDHashing.javaHash("lock" + triggeredPackage);
					
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					if(notificationManager != null)
						notificationManager.cancel(notifId);
				}
			}
		}catch(Exception e){
			ErrorReporter.logError("Error PACKAGE_REMOVED: BDScanReceiver : " + e.toString());
		}
	}
}
