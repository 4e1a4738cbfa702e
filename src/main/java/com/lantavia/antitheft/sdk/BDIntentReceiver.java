/*
 * Both branches run inside onReceive on the main thread. The phone-state branch starts
 * AutoAnswerService only while a number awaits an answer or an answered call is marked, so
 * ordinary calls cause no service start.
 */
package com.lantavia.antitheft.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * System broadcasts: at boot it starts listening for the phone's service state; a phone-state
 * change goes on to AutoAnswerService while an ANSWER command waits for its call or while the call
 * it answered goes on.
 */
public class BDIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (context == null || intent == null || intent.getAction() == null) {
			return;
		}

		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			final TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				// The starter's run is called inline, not on a new thread.
				new PhoneStateListenerStarter(this, telephonyManager).run();
			}
		} else if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			final InternalSettingsManager settings = InternalSettingsManager.getInstance(context);
			if (settings.getAnswerToNumber() != null || settings.wasLastCallIntercepted()) {
				final Intent serviceIntent = new Intent(context, AutoAnswerService.class);
				// All extras are copied to the service intent, including the state and incoming
				// number that AutoAnswerService reads.
				serviceIntent.putExtras(intent);
				context.startService(serviceIntent);
			}
		}
	}
}
