package com.lantavia.antitheft.sdk;

import android.content.Intent;

/**
 * Callback for use with asynchronous authentication.
 */
public interface AuthCallback {
	
	/**
	 * Callback for authentication result.
	 * @param rc One of the API return codes
	 */
	void onResult(int rc);
	
	/**
	 * Callback called when authentication requires user input.
	 * @param intent Intent to be started for authentication
	 */
	void onUserActionRequired(Intent intent);
	
	/**
	 * Callback called when authentication fails.
	 * @param errorCode Google error code
	 */
	void onError(int errorCode);
}
