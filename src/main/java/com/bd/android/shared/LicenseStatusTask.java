/*
 * Reports a license status string for the logged-in user through a cloud message. doInBackground
 * returns false when the status, user name or token is missing or empty, the network is down,
 * sending fails or the reply is not 200. onPostExecute records whether an update is still needed
 * and releases the single-task guard set by sendLicenseStatus.
 */
package com.bd.android.shared;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

final class LicenseStatusTask extends AsyncTask<String, Void, Boolean> {
	final LicenseProdActivator owner;

	LicenseStatusTask(LicenseProdActivator owner) {
		this.owner = owner;
	}

	protected final Boolean doInBackground(String[] params) {
		String status = params[0];

		if (status == null) {
			return false;
		}
		if ((this.owner.userName == null) || (this.owner.token == null)) {
			return false;
		}
		if ((this.owner.userName.length() == 0) || (this.owner.token.length() == 0)) {
			return false;
		}
		if (!AppUtils.isNetworkAvailable(this.owner.context)) {
			return false;
		}

		try {
			JSONObject jO = new JSONObject();
			JSONObject jParams = new JSONObject();
			JSONObject jSrc = new JSONObject();
			JSONObject jDevice = new JSONObject();

			jDevice.put("device_id", AppUtils.getDeviceId2(this.owner.context));
			jDevice.put("package_name", this.owner.context.getPackageName());
			jDevice.put("api_version", 8);
			jDevice.putOpt("license_status", status);
			jSrc.put("user_token", this.owner.token);
			jSrc.put("user_email", this.owner.userName);
			jSrc.put("partner_id", this.owner.partnerId);
			jParams.put("device_info", jDevice);
			jParams.put("nimbus_source", jSrc);
			// The request is one object with id 1, a method name and params holding device_info
			// and nimbus_source.
			jO.put("id", 1);
			jO.put("method", "mobile_feeder");
			jO.put("params", jParams);

			if (AppUtils.debugEnabled) {
				Log.d("CloudMessageManager", "sendC2DM : " + jO.optString("method"));
			}
			int responseCode = AppUtils.sendCloudMessage(jO.toString());
			if (responseCode != 200) {
				return false;
			}
		} catch (Exception ex) {
			ErrorReporter.logError("Error MOBILE_UPDATE_LICENSE_STATUS in LicenseProdActivator");
			return false;
		}

		return true;
	}

	protected final void onPostExecute(Boolean result){
		// A failed or skipped send leaves the update flagged as needed; a successful one clears
		// it.
		this.owner.storage.setUpdateLicenseNeeded(!result);

		// Cleared under the lock sendLicenseStatus takes, so the next status can start a new task.
		synchronized (this.owner.updateLock) {
			if (this.owner.updatePending) {
				this.owner.updatePending = false;
			}
		}
	}
}
