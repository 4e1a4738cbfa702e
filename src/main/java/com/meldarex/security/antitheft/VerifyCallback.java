package com.meldarex.security.antitheft;

/**
 * Work to run after a successful password check. The password listeners run it at most once, then
 * clear it.
 */
public interface VerifyCallback {
	
	/**
	 * Called when the verification has been performed.
	 */
	public void onDone();

}
