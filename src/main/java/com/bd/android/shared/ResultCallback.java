package com.bd.android.shared;

/**
 * Callback used for some API calls
 *
 */
public interface ResultCallback {
	/**
	 * Callback method to notify the caller about the result of the passed operation
	 * @param resultCode Result code
	 */
	void onResult(int resultCode);
}
