package com.lantavia.antitheft.sdk;

import android.os.AsyncTask;

import com.bd.android.shared.AppUtils;

import java.io.IOException;

final class GcmRegisterTask extends AsyncTask<Void, Void, String> {
	final GcmRegistrationReceiver receiver;

	GcmRegisterTask(GcmRegistrationReceiver owner) {
		this.receiver = owner;
	}

	@Override
	protected String doInBackground(Void... nothing) {
		return this.fetchRegistrationToken();
	}

	@Override
	protected void onPostExecute(String token) {
		// Runs on the main thread. Tokens containing "error" in any case are treated as failures
		// and not sent.
		if (token != null && !token.toLowerCase().contains("error")) {
			GcmRegistrationReceiver.sendRegistrationId(this.receiver, token);
		}
	}

	/**
	 * Tries to fetch the GCM push token.
	 * If it cannot be fetched, will schedule another registration attempt
	 * @return The GCM push token, or null if it cannot be fetched
	 */
	private String fetchRegistrationToken () {
		String registration = null;
		try {
			//register the device
			if (receiver.gcmInstance == null) {
				// Created once and cached on the receiver, so later retries reuse it.
				receiver.gcmInstance = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(receiver.context);
			}

			String token = receiver.gcmInstance
					.register("YOUR_GCM_SENDER_ID");

			if (token == null) {
				AppUtils.logError("GCM", "GCM register -- FAIL token is null");
				//register an alarm to call us again in 5 minutes
				GcmRegistrationReceiver.scheduleRegistrationRetry(this.receiver.context);
			} else {
				AppUtils.logError("GCM", "GCM register -- SUCCESS");
				registration = token;
			}
		} catch (IOException e) {
			// Like a null token, a network error schedules another attempt.
			AppUtils.logError("GCM", "GCM register Fail: " + e.getMessage());
			GcmRegistrationReceiver.scheduleRegistrationRetry(this.receiver.context);
		}
		return registration;
	}
}
