/*
 * Sends a queued cloud-message payload in the background. When the server answers 200, it stores
 * one value from the payload in the settings singleton and cancels the alarm tied to this intent
 * and request code. The intent carries the JSON payload and a request code, and the code picks
 * which field under params is stored.
 */
package com.lantavia.antitheft.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bd.android.shared.AppUtils;

import org.json.JSONObject;

final class PushCommandTask extends AsyncTask<Intent, Void, Void> {
	final Context context;

	PushCommandTask(Context ctx) {
		this.context = ctx;
	}

	@Override
	protected Void doInBackground(Intent... args) {
		return this.processIntent(args);
	}

	private Void processIntent(Intent... args) {
		// Only the first intent is handled; any further arguments are ignored.
		Intent intent = args[0];
		if(intent != null){
			String payload = intent.getStringExtra("payload");
			int result = AppUtils.sendCloudMessage(payload);
			// Any other status does nothing, leaving the alarm in place.
			if(result == 200){
				int requestCode = intent.getIntExtra("request_code",-1);
				// A missing request_code reads as -1: the payload is still sent but nothing is
				// stored or cancelled.
				if(-1 != requestCode){
					boolean isSuccess = false;
					switch(requestCode){
					case 0:
						try {
							// Case 0 expects params.device_info.GCM; e.g.
							// {"params":{"device_info":{"GCM":"t"}}} saves token "t". A missing
							// key or bad JSON throws, leaves isSuccess false and keeps the alarm.
							JSONObject params = new JSONObject(payload).getJSONObject("params");
							JSONObject device_info = params.getJSONObject("device_info");
							String push_token = device_info.getString("GCM");
							InternalSettingsManager.getInstance(null).saveC2dmToken(push_token,null);
							isSuccess = true;
						} catch (Exception e) {
						}
						break;
					case 1:
						try {
							JSONObject params = new JSONObject(payload).getJSONObject("params");
							JSONObject user = params.getJSONObject("nimbus_source");
							String email = user.getString("user_email");
							InternalSettingsManager.getInstance(null).setUserName(email);
							isSuccess = true;
						} catch (Exception e) {
						}
						break;
					case 2:
						try {
							JSONObject params = new JSONObject(payload).getJSONObject("params");
							JSONObject user = params.getJSONObject("device_info");
							String mdm_password = user.getString("app_password");
							InternalSettingsManager.getInstance(null).setAppLockValue(mdm_password);
							isSuccess = true;
						} catch (Exception e) {
						}
						break;
					case 3:
						InternalSettingsManager.getInstance(null).saveApiVersion();
						isSuccess = true;
						break;
					case 4:
						try {
							JSONObject params = new JSONObject(payload).getJSONObject("params");
							JSONObject user = params.getJSONObject("device_info");
							String trusted_number = user.getString("trusted_number");
							InternalSettingsManager.getInstance(null).setBuddyNumber(trusted_number);
							isSuccess = true;
						} catch (Exception e) {
						}
						break;
					default:
						// Unknown request codes count as success, so their alarm is cancelled too.
						isSuccess = true;
						break;
					}
					if(isSuccess){
						AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						// The alarm is matched by a PendingIntent rebuilt from this same intent
						// and request code.
						am.cancel(PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT));
					}
				}
			}
		}
		return null;
	}
}
