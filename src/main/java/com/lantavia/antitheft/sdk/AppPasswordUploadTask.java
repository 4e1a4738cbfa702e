/*
 * AsyncTask that sends an app password to the cloud through CloudMessageManager.sendAppPassword
 * off the main thread. That call's Integer becomes the task result.
 */
package com.lantavia.antitheft.sdk;

import android.os.AsyncTask;

final class AppPasswordUploadTask extends AsyncTask<String, Void, Integer> {
	String target = null;

	final AntiTheftManager owner;

	AppPasswordUploadTask(AntiTheftManager manager) {
		this.owner = manager;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Integer doInBackground(String... args) {
		// The app password is taken from args[0]; running with no argument throws on the
		// background thread.
		return CloudMessageManager.sendAppPassword(args[0]);
	}
}
