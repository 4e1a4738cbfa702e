package com.meldarex.security.antitheft;

/**
 * Gates an action behind the user's password. The callback runs only after a valid entry.
 */
public interface PasswordVerifier {
	
	/**
	 * Should ask the user for a password and then, if the password is valid,
	 * perform the given callback.
	 * 
	 * @param succeededCallback If the password is valid, then the callback should be 
	 * performed.
	 */
	public void verify(boolean actionMessage, VerifyCallback succeededCallback);
}
