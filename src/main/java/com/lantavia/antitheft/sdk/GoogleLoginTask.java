/*
 * Runs a Google token request on a background thread and, when a token comes back, passes it with
 * the account name to the owner's registerAsync. That call returns the MobileLoginTask, which is
 * kept so it can be cancelled. Every failure branch of fetchAuthToken reports through the
 * AuthCallback, when one is set, and yields null, so onPostExecute then does nothing. The retry
 * counter is kept on the shared AntitheftSdk owner, not on the task. cancelLogin stops both this
 * task and any login task it has already started.
 */
package com.lantavia.antitheft.sdk;

import android.accounts.Account;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.ErrorReporter;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;

/**
 * Performs Google authentication and triggers internal authentication.
 */
public final class GoogleLoginTask extends AsyncTask {

	/** Task for domain authentication. */
	private MobileLoginTask mobileLoginTask;

	/** String client name on domain authentication. */
	private String clientName;

	/** Callback to execute on success or fail. */
	private AuthCallback callback;

	/** Account authenticating with. */
	private Account account;

	/** Reference to Antitheft SDK. */
	final AntitheftSdk owner;

	/**
	 * Creates a new task.
	 * 
	 * @param sdk
	 *            SDK reference
	 * @param user
	 *            Account name
	 * @param client
	 *            Client name
	 * @param cb
	 *            Callback to execute on finish
	 */
	public GoogleLoginTask(AntitheftSdk sdk, Account user, String client,
			AuthCallback cb) {
		owner = sdk;
		account = user;
		clientName = client;
		callback = cb;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The returned value becomes the argument of onPostExecute on the main thread.
		return fetchAuthToken();
	}

	@Override
	protected void onPostExecute(Object result) {
		String token = (String) result;
		super.onPostExecute(token);
		// A null token means fetchAuthToken has already reported the failure, so no login is
		// started.
		if (token != null) {
			mobileLoginTask = (MobileLoginTask) owner.registerAsync(
					account.name, token, AppUtils.getUserKey(),
					"google", clientName,
					callback);
		}
	}

	@Override
	protected void onCancelled() {
		cancelLogin();
	}

	/** Cancels the task. */
	public void cancelLogin() {
		// The login task exists only after onPostExecute has run with a token, so it may still be
		// null here.
		if (mobileLoginTask != null) {
			mobileLoginTask.cancel(true);
		}
		cancel(true);
	}

	/**
	 * Automatically fetch token from Android Account.
	 */
	private String fetchAuthToken() {
		String token;
		// The loop repeats only through the continue in the generic exception branch; every other
		// path returns on the first pass.
		while (true) {
			try {
				Bundle options = new Bundle();
				options.putBoolean("suppressProgressScreen", true);
				token = GoogleAuthUtil.a(AntitheftSdk.appContext, account.name,
						"oauth2:profile email", options);
			} catch (GooglePlayServicesAvailabilityException e) {
				if (callback != null) {
					callback.onError(e.getConnectionStatusCode());
				}
				token = null;
			} catch (UserRecoverableAuthException e) {
				if (callback != null) {
					callback.onUserActionRequired(e.getIntent());
				}
				token = null;
			} catch (Exception e) {
				// Retries at once, with no delay. Because retryCount is kept on the owner, the
				// limit of five is shared by every task of the same SDK. For example, after five
				// failures the count is 5, and the sixth failure resets it to 0 and reports 706.
				if (owner.retryCount < 5) {
					// retry operation
					owner.retryCount++;
					continue;
				}

				owner.retryCount = 0;
				ErrorReporter.logError("login procedure failed : "
						+ e.toString());
				if (callback != null) {
					callback.onResult(706);
				}
				token = null;
			}

			return token;
		}

	}
}
