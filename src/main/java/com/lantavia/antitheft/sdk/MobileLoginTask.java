/*
 * Posts a MOBILE_LOGIN request with the credentials and device details to the lithium endpoint,
 * then sends the account data through CloudMessageManager with the returned session token.
 * performLogin runs in the background and sets sessionToken, and possibly userName, as side
 * effects. onPostExecute reads those fields on the main thread, so it relies on doInBackground
 * having finished. A 200 result saves the account, registers any stored cloud messaging token
 * through TokenRegistrationTask, records the sync time and schedules the daily alarm. Every
 * outcome, including cancellation, ends in a single onResult call.
 */
package com.lantavia.antitheft.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.Endpoints;
import com.bd.android.shared.HttpManagerBuilder;
import com.bd.android.shared.HttpResult;
import com.google.android.gms.auth.GoogleAuthUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends user authentication details to the server and stores response data.
 */
final class MobileLoginTask extends AsyncTask {

	/** Account name (email). */
	private String userName;

	/** Password MD5 digest. */
	private String passwordMd5;

	/** Name of protected device. */
	private String phoneName;

	/** Session token. */
	private String sessionToken;

	/** Account type. */
	private String accountType;

	/** Client name. */
	private String clientName;

	/** Reference to Antitheft SDK. */
	final AntitheftSdk owner;

	/** Callback for task results. */
	private AuthCallback callback;

	public MobileLoginTask(AntitheftSdk sdk, String name, String password,
			String devName, String type, String client, AuthCallback cb) {
		owner = sdk;
		userName = name;
		passwordMd5 = password;
		phoneName = devName;
		accountType = type;
		clientName = client;
		callback = cb;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return performLogin();
	}

	@Override
	protected void onPostExecute(Object result) {
		Integer rc = (Integer) result;
		// A null result is mapped to 706 so the callback always receives an integer.
		if (rc == null) {
			rc = 706;
		}

		final InternalSettingsManager settings = InternalSettingsManager
				.getInstance((Context) null);

		if (rc.intValue() == 200) {
			// sessionToken and userName are the values performLogin stored; userName may already
			// have been replaced by the server's user name.
			settings.saveUserAccount(userName, sessionToken, accountType, phoneName,
					clientName);
			AppUtils.commitPreferences();

			final String token = settings.getC2dmToken();
			// An empty stored token means none has been obtained yet, so no registration task is
			// started.
			if (token.length() > 0) {
				new TokenRegistrationTask(this).execute(new String[]{token});
			}
			settings.setLastLocationSync(System.currentTimeMillis());
			DailyAlarmReceiver.scheduleDailyAlarm(settings.getContext());
		}

		if (callback != null) {
			callback.onResult(rc.intValue());
		}
	}

	@Override
	protected void onCancelled() {
		if (callback != null) {
			callback.onResult(-112);
		}
	}

	/**
	 * Login procedure.
	 */
	private int performLogin() {
		// Missing credentials are rejected before any settings or network access.
		if (userName == null || passwordMd5 == null) {
			return 707;
		}

		/** Login status. */
		int rc;

		final InternalSettingsManager settings = InternalSettingsManager
				.getInstance((Context) null);
		if (settings == null) {
			rc = 708;
		} else {
			final Context context = settings.getContext();
			if (!AppUtils.isNetworkAvailable(context)) {
				rc = -109;
			} else {
				final String deviceID = AppUtils.getDeviceId2(context);
				String deviceName = phoneName;
				// A null or empty device name falls back to the user key, so PHONE_NAME is never
				// empty.
				if (deviceName == null || deviceName.length() == 0) {
					deviceName = AppUtils.getUserKey();
				}

				final String phoneType;
				if (AppUtils.isTablet(context)) {
					phoneType = "tablet";
				} else {
					phoneType = "phone";
				}

				final String googleToken = settings.getC2dmToken();

				final JSONObject mobileLogin = new JSONObject();
				try {
					// The name is lowercased before sending; the server's spelling replaces it
					// later on success.
					mobileLogin.put("USER_NAME", userName.toLowerCase());
					mobileLogin.put("USER_PASSWORD_MD5", passwordMd5);
					mobileLogin.put("DEVICE_ID_MD5", deviceID);
					mobileLogin.put("CLIENT_NAME", clientName);
					mobileLogin.put("ACCOUNT_TYPE", accountType);
					mobileLogin.put("PHONE_NAME", deviceName);
					mobileLogin.put("PHONE_TYPE", phoneType);
					mobileLogin.put("package", context.getPackageName());
					mobileLogin.put("API_VERSION", ConstantsHolder.API_VERSION);
					mobileLogin.put("OS", "ANDROID");
					// GCM_TOKEN is sent only when a token is stored.
					if (googleToken.length() > 0) {
						mobileLogin.put("GCM_TOKEN", googleToken);
					}
				} catch (JSONException e) {
					// shouldn't happen ever
					return 706;
				}

				final JSONObject loginData = new JSONObject();
				try {
					loginData.put("LOGIN", mobileLogin);
					loginData.put("action", "MOBILE_LOGIN");
				} catch (JSONException e) {
					return 706;
				}

				// Only an HTTP 200 is parsed; any other status is returned as the result code, so
				// a 500 reply yields rc 500.
				final HttpResult result = new HttpManagerBuilder().build().postString(
						Endpoints.lithiumEndpoint, loginData.toString());
				if (result.statusCode == 200) {
					try {
						final JSONObject jObj = new JSONObject(result.content);
						// A missing status_message counts as FAILED, so only an explicit
						// non-FAILED value takes the success path.
						if (!jObj.optString("status_message", "FAILED")
								.equals("FAILED")) {
							if (!jObj.has("response")) {
								return -107;
							}
							final JSONObject jsonResponse = jObj
									.optJSONObject("response");
							if (jsonResponse == null
									|| !jsonResponse.has("response")) {
								return -107;
							}
							if (!jsonResponse.has("response")) {
								return -107;
							}
							// getString throws when the key is absent, here and for "user"; the
							// outer catch turns that into -107.
							sessionToken = jsonResponse.getString("response");
							final String userNameServer = jsonResponse
									.getString("user");
							// The request object is reused with the server's user name and sent
							// again as the account data.
							mobileLogin.put("USER_NAME", userNameServer);

							rc = CloudMessageManager.sendAccountData(mobileLogin,
									sessionToken);
							// userName is replaced only when the account data call returns 200, so
							// the later save stores the server's name.
							if (200 == rc) {
								userName = userNameServer;
							}
						} else {
							final JSONObject jResponse = jObj.optJSONObject("response");
							if (jResponse != null && jResponse.has("response")) {
								final String status = jResponse.optString(
										"response", null);
								// On failure the nested response string gives the reason:
								// wrong_login or bad_login give 401, any other value gives -108,
								// and a missing value gives -107.
								if (status == null) {
									rc = -107;
								} else if ("wrong_login".equals(status)
										|| "bad_login".equals(status)) {
									/* user credentials invalid */
									GoogleAuthUtil.a(AntitheftSdk.appContext, passwordMd5);
									rc = 401;
								} else {
									rc = -108;
								}
							} else {
								rc = -107;
							}
						}
					} catch (Exception e1) {
						// Any parsing or lookup exception, including one from sendAccountData,
						// ends as -107.
						rc = -107;
					}
				} else {
					rc = result.statusCode;
				}
			}
		}

		return rc;
	}
}
