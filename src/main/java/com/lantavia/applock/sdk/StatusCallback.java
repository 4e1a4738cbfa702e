package com.lantavia.applock.sdk;

/**
 * Callback used to retrieve Smart Lock enabled state.
 */
public interface StatusCallback {
	/**
	 * Reports application status (enabled/disabled).
	 * @param status Status code
	 */
	void onStatus(int status);
}
