package com.lantavia.applock.sdk;

/**
 * Callback used to notify the locker layer when data from Android Package
 * Manager has been loaded. List notification is also available.
 */
public interface AppLockListener {
	/**
	 * Called when Android applications started being loaded.
	 */
	void onLoadStarted();

	/**
	 * Notifies that list of applications has been updated.
	 */
	void onListChanged();

	/**
	 * Called when Android applications have been loaded.
	 */
	void onLoadFinished();
}
