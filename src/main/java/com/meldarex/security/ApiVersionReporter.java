/*
 * AsyncTask that runs sendLatestApiVersion on a worker thread and returns its Integer.
 */
package com.meldarex.security;

import android.content.Context;
import android.os.AsyncTask;

import com.lantavia.antitheft.sdk.CloudMessageManager;

/**
 * Tells the anti-theft cloud which API version the app speaks, as the SDK's own status task does.
 */
final class ApiVersionReporter extends AsyncTask<Void, Void, Integer> {
	private final Context context;

	ApiVersionReporter(BDMain activity) {
		// Only the application context is kept, so the task holds no reference to the activity.
		this.context = activity.getApplicationContext();
	}

	@Override
	protected final Integer doInBackground(Void... params) {
		return CloudMessageManager.sendLatestApiVersion(context);
	}
}
