/*
 * Sends one cloud messaging token to CloudMessageManager.sendC2DM on a background thread; only the
 * first parameter is used.
 */
package com.lantavia.antitheft.sdk;

import android.os.AsyncTask;

final class TokenRegistrationTask extends AsyncTask {
	final MobileLoginTask loginTask;

	TokenRegistrationTask(MobileLoginTask task) {
		loginTask = task;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		final String[] tokens = (String[]) params;
		CloudMessageManager.sendC2DM(tokens[0]);
		return null;
	}

}
