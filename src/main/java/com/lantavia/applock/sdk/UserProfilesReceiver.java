/*
 * Forwards every broadcast it receives to PollingService as a start command.
 */
package com.lantavia.applock.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands screen on/off and user switch broadcasts on to the polling service.
 */
final class UserProfilesReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || context == null) {
			return;
		}
		final Intent command = new Intent(context, PollingService.class);
		// Only the action is copied, not the extras, so PollingService must act on the action
		// alone.
		command.setAction(intent.getAction());
		context.startService(command);
	}
}
