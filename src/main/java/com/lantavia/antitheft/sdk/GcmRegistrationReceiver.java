package com.lantavia.antitheft.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bd.android.shared.AppUtils;

public class GcmRegistrationReceiver extends BroadcastReceiver {
	com.google.android.gms.gcm.GoogleCloudMessaging gcmInstance = null;
	Context context = null;

	/**
	 * Schedules a repeating alarm that retries the registration after 5 minutes, then every 15 minutes
	 * @param context The context used to schedule the alarm
	 */
	static void scheduleRegistrationRetry(Context context) {
		Intent tempIntent = new Intent(context, GcmRegistrationReceiver.class);
		tempIntent.setAction("gcm_register");
		tempIntent.putExtra("request_code", 0);
		// The fixed request code 100 with FLAG_UPDATE_CURRENT makes a new schedule replace the
		// earlier alarm instead of adding one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, tempIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager tempAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first retry comes 300000 ms (5 min) from now, then every 900000 ms (15 min). RTC
		// alarms do not wake the device.
		tempAlarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 300000L, 900000L, pendingIntent);
	}

	/**
	 * Sends the registration id to the service
	 * @param receiver The receiver whose context starts the service
	 * @param token The registration id
	 */
	static void sendRegistrationId(GcmRegistrationReceiver receiver, String token) {
		// With no stored context the token is dropped.
		if (receiver.context != null) {
			Intent tempIntent = new Intent(receiver.context, BDIntentService.class);
			tempIntent.setAction("com.lantavia.antitheft.gcm.intent.REGISTRATION");
			tempIntent.putExtra("registration_id", token);
			receiver.context.startService(tempIntent);
		}
	}

	public GcmRegistrationReceiver() {
	}

	public GcmRegistrationReceiver(Context explicitContext) {
		this.context = explicitContext;
	}

	public final void register() {
		this.requestRegistration();
	}

	private void requestRegistration(){
		new GcmRegisterTask(this).execute(null, null, null);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppUtils.logError("BDAPP", "antitheft.CloudMessageManager onReceive");
		if (intent != null) {
			String action = intent.getAction();
			// Only "gcm_register" broadcasts that carry a request_code extra trigger a retry; the
			// extra's value is not read.
			if (action != null && action.equals("gcm_register")) {
				if (intent.hasExtra("request_code")) {
					// The alarm's receiver is made by the system, so it works with the context it is given.
					this.context = context;
					requestRegistration();
				}
			}
		}
	}
}
