/*
 * Reports the API version to the cloud on an AsyncTask worker using the owning manager's context.
 * The Integer from sendLatestApiVersion becomes the task result.
 */
package com.lantavia.antitheft.sdk;

import android.os.AsyncTask;

final class ApiVersionUploadTask extends AsyncTask<Void, Void, Integer> {
	final AntiTheftManager owner;

	ApiVersionUploadTask(AntiTheftManager manager) {
		this.owner = manager;
	}
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Integer doInBackground(Void... arg0) {
		// Reads owner.context on the background thread; the owner must have a context set before
		// execute.
		return CloudMessageManager.sendLatestApiVersion(this.owner.context);
	}
}
