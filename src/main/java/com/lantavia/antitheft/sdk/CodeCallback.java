package com.lantavia.antitheft.sdk;

/**
 * Callback for receiving a confirmation code
 *
 */
public interface CodeCallback {
	/**
	 * Called when a confirmation code is received.
	 * @param code The confirmation code that is received
	 */
	public void onCodeReceived(int code);
}
