package com.meldarex.security.clueful;

/**
 * Callback pair that reports a scan starting and finishing.
 */
public interface StatusListener
{
	void onScanStarted();
	void onScanFinished();
}
