/*
 * Calls AntitheftSdk.logoutSync off the main thread. When that returns 200, it disables device
 * admin, clears the stored user data and GCM token status, and cancels the daily alarm, then
 * passes the code to the callback. Cancellation reports -112 instead.
 */
package com.lantavia.antitheft.sdk;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Unregisters Android device from Antitheft and clears user data.
 */
final class LogoutTask extends AsyncTask {
	/** Reference to the Antitheft SDK. */
	final AntitheftSdk owner;

	/** Callback for logout result. */
	private AuthCallback callback;

	@Override
	protected Object doInBackground(Object[] params) {
		return AntitheftSdk.logoutSync();
	}

	@Override
	protected void onPostExecute(Object result) {
		final Integer rc = (Integer) result;

		// Local cleanup happens only for 200; any other code leaves the stored user data in place.
		if (rc.intValue() == 200) {
			final InternalSettingsManager manager = 
					InternalSettingsManager.getInstance((Context) null);
			if (manager != null) {
				manager.disableDeviceAdmin();
				manager.clearUserData();
				manager.setGcmTokenStatus(null);
				DailyAlarmReceiver.cancelDailyAlarm(manager.getContext());
			}
		}

		if (callback != null) {
			callback.onResult(rc != null ? rc.intValue()
					: 706);
		}
	}

	/**
	 * Creates an unregistration task.
	 * 
	 * @param sdk Reference to the SDK
	 * @param cb Callback for completion result
	 */
	public LogoutTask(AntitheftSdk sdk, AuthCallback cb) {
		owner = sdk;
		callback = cb;
	}

	@Override
	protected void onCancelled() {
		if (callback != null) {
			callback.onResult(-112);
		}
	}
}
