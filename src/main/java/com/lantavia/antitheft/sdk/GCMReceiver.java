/*
 * Forwards every push-message broadcast it receives to BDIntentService, keeping the action and
 * copying all extras, so the message is handled in that service and not in this receiver's short
 * onReceive.
 */
package com.lantavia.antitheft.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bd.android.shared.AppUtils;

public class GCMReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (context == null || intent == null) {
			return;
		}
		
		if (AppUtils.debugEnabled) {
			Log.d("BDAPP", "antitheft.C2DMReceiver onReceive");
		}

		// Explicitly specify that BDIntentService will handle the intent.
		final Intent serviceIntent = new Intent(context, BDIntentService.class);
		serviceIntent.setAction(intent.getAction());
		serviceIntent.putExtras(intent);
		context.startService(serviceIntent);
		
	}
}
