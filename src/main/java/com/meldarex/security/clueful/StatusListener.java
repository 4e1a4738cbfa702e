package com.meldarex.security.clueful;

/**
 * Callback pair that reports whether an operation succeeded or failed.
 */
public interface StatusListener
{
	void onSucceeded();
	void onFailed();
}
