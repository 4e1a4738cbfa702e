/*
 * Background task that asks the server whether a newer app version exists, only when more than 24
 * hours have passed since the last successful check. It posts device id, version code and package
 * as JSON, stores the server's promo flag, and may post a store notification. The check time is
 * saved only after a 200 response, so failures retry next run.
 */
package com.meldarex.security;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.Endpoints;
import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.HttpManagerBuilder;
import com.bd.android.shared.HttpResult;

import org.json.JSONObject;

final class UpdateCheckTask extends AsyncTask<Object, Object, Void>
{
	final UpdateChecker checker;
	
	UpdateCheckTask(UpdateChecker checker) {
		this.checker = checker;
	}

	@Override
	protected final Void doInBackground(Object... params)
	{
		return checkVersion();
	}
	
	private Void checkVersion() {
		try {
			// only once a day we check
			if(Math.abs(System.currentTimeMillis() - checker.settings.getLastUpdateCheckTime()) > 24*60*60*1000) {
				String deviceId = AppUtils.getDeviceId2(checker.context);

				JSONObject request = new JSONObject();
				request.put("action", "MOBILE_CHECK_VERSION");
				request.put("DEVICE_ID_MD5", deviceId);
				request.put("VERSION_CODE", checker.versionCode);
				request.put("PACKAGE", checker.context.getPackageName());
				
				if(checker.settings.getCheckExtra() != -1) {
					request.put("CHECK_EXTRA", checker.settings.getCheckExtra());
				}
				
				final HttpResult result = new HttpManagerBuilder().build().postString(Endpoints.lithiumEndpoint, request.toString());
				
				if(result.statusCode == 200) {
					checker.settings.setLastUpdateCheckTime(System.currentTimeMillis());
					try {
						JSONObject response = new JSONObject(result.content);	
						JSONObject jsonResponse = response.optJSONObject("response");
						
						if(jsonResponse != null) {
							// A missing "p" turns promo notifications back on rather than keeping
							// the old value.
							if(jsonResponse.has("p")) {
								boolean showPromo = jsonResponse.getBoolean("p");
								checker.settings.setStatusPromoNotification(showPromo);
							}
							else {
								checker.settings.setStatusPromoNotification(true);
							}
							
							// A missing or zero "v" skips the version comparison entirely.
							int serverVersion = jsonResponse.has("v") ? jsonResponse.getInt("v") : 0;
							
							if(serverVersion != 0) {
								// A newer version notifies at most once per five days: version 12
								// against 10, last notice six days ago, posts and restamps. Equal
								// versions reset the stamp to 0, so a later release is announced
								// at once.
								if((serverVersion > checker.versionCode) &&
								(Math.abs(System.currentTimeMillis() - checker.settings.getLastNotificationUpdate()) >= 5L * 24L * 60L * 60L * 1000L)) {
									PendingIntent pending = PendingIntent.getActivity(checker.context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + checker.context.getPackageName())), 0);
									com.meldarex.security.AppUtils.showNotification(checker.context, 8, pending);
									checker.settings.setLastNotificationUpdate(System.currentTimeMillis());
								}
								else if(serverVersion == checker.versionCode) {
									checker.settings.setLastNotificationUpdate(0L);
								}
							}
						}
					}
					catch(Exception e) {
						ErrorReporter.logError("CheckUpdate: " + e.toString());
					}
				}
			}
		}
		catch(Exception e) {
			ErrorReporter.logError("CheckUpdate: " + e.toString());
		}
		
		return null;
	}
}
