/*
 * Runs one license request for a single serial off the main thread and passes its code to the
 * owner's listeners. Results: -200 without a serial or serialTail, -109 offline, -201 when no
 * request is built, the HTTP status when not 200, else the parseResponse code.
 */
package com.bd.android.shared;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Async task class for sending a license request
 *
 */
final class SerialCheckTask extends AsyncTask<LicenseRequestMode, Void, Integer> {

	private String serial = null;
	final LicenseActivator owner;

	public SerialCheckTask(LicenseActivator owner, String serial) {
		this.owner = owner;
		this.serial = serial;
	}

	@Override
	protected final Integer doInBackground(LicenseRequestMode... params) {
		int result = 0;
		//No serial
		if (this.serial == null || LicenseActivator.serialTail == null) {
			result = -200;
		} else if (!AppUtils.isNetworkAvailable(this.owner.context)) {
			result = -109;
		} else {
			// Construct the http manager for the license host
			HttpManager httpMgr = new HttpManagerBuilder().setHost(AppUtils.getLicenseUrl()).build();
			//Get the JSONObject
			JSONObject postParams = LicenseActivator.buildRequest(this.owner, params[0], this.serial);
			if (postParams == null) {
				result = -201;
			} else {
				//Get the data from the server
				HttpResult httpResult = httpMgr.postRawString(postParams.toString());
				if (httpResult.statusCode != 200) {
					result = httpResult.statusCode;
				} else {
					//working on the response
					result = LicenseActivator.parseResponse(this.owner, httpResult.content, this.serial);
				}
			}
		}
		return Integer.valueOf(result);
	}

	@Override
	protected final void onPostExecute(Integer result) {
		// checking is read under the owner's lock, so a recheck starts only if it is still set;
		// listeners are told after the lock is released.
		synchronized (this.owner.lock) {
			if (this.owner.checking) {
				LicenseActivator.recheck(this.owner);
			}
		}

		this.owner.notifyListeners(result.intValue());
	}
}
