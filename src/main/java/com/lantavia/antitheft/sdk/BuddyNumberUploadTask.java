/*
 * AsyncTask that sends the buddy number through CloudMessageManager.sendBuddyNumber off the main
 * thread. Its Integer becomes the task result.
 */
package com.lantavia.antitheft.sdk;

import android.os.AsyncTask;

final class BuddyNumberUploadTask extends AsyncTask<String, Void, Integer> {
	final AntiTheftManager owner;

	BuddyNumberUploadTask(AntiTheftManager manager) {
		this.owner = manager;
	}

	@Override
	protected Integer doInBackground(String... args) {
		// The buddy number is taken from args[0], which must be supplied.
		return CloudMessageManager.sendBuddyNumber(args[0]);
	}
}
