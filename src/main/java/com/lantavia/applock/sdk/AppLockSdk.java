/*
 * Creates one shared SDK object through init and hands it out through getInstance, which throws
 * ConfigException until init has run. Most calls forward either to the AppLockSettings created at
 * init or to the AppLockManager singleton built from the stored context. Init therefore has to
 * come first, and later init calls return the existing instance and ignore their arguments.
 */
package com.lantavia.applock.sdk;

import android.content.Context;

import com.bd.android.shared.LicenseActivator;
import com.bd.android.shared.ConfigException;

/**
 * Singleton instance which manipulates component data.
 */
public final class AppLockSdk {

	/** Reference to unique SDK instance. */
	private static AppLockSdk instance = null;

	/** Reference to Android context. */
	private Context context = null;
	
	/** Application configuration manager. */
	private AppLockSettings settings;
	
	/** 
	 * Creates SDK instance.
	 */
	private AppLockSdk(Context ctx, LicenseActivator config) {
		context = ctx;
		// initInstance receives the license activator, so licensing data reaches the settings only
		// through the first init.
		settings = AppLockSettings.initInstance(ctx, config);
	}
	
	/**
	 * Checks for initialized status of the SDK instance
	 * and returns it if available.
	 * @return {@link AppLockSdk} instance.
	 * @exception {@link ConfigException} if no context set.
	 */
	public static AppLockSdk getInstance() throws ConfigException {
		if (instance != null) {
			return instance;
		} else {
			// Callers that get here before init must handle ConfigException.
			throw new ConfigException("TODO: explain this exception");
		}
	}
	
	/**
	 * Initializes SDK and sets client context.
	 * @param ctx Application or Service context
	 * @param config Configuration passed on to the settings manager
	 * @return {@link AppLockSdk} instance
	 */
	public static AppLockSdk init(Context ctx, LicenseActivator config) {
		if (instance == null) {
			// The context and config of later calls are discarded once an instance exists.
			instance = new AppLockSdk(ctx, config);
		}
		
		return instance;
	}

	/**
	 * Gets list of locked applications.
	 * @return Reference to locked application manager
	 * @see {@link AppLockManager}
	 */
	public final AppLockManager getManager() {
		// The first call to the manager singleton, from here or anywhere else, creates it and
		// starts loading apps.
		return AppLockManager.getInstance(context);
	}
	
	/**
	 * Verifies if package is locked.
	 * @param pkg the package
	 * @return <code>true</code>, if package is locked
	 */
	public final boolean isLocked(String pkg) {
		return AppLockManager.getInstance(context).isLocked(pkg);
	}
	
	/**
	 * Sets callback for Smart Lock status.
	 * @param listener Listener implementation
	 */
	public final void registerStatusCallback(StatusCallback listener) {
		settings.addListener(listener);
	}
	
	/**
	 * Gets Smart Lock enabled state.
	 */
	public final boolean isEnabled() {
		// Being enabled means only that a password is stored.
		return settings.hasPassword();
	}
	
	/**
	 * Gets the stored PIN hash.
	 * @return MD5 of the PIN
	 */
	public final String getPasswordMd5() {
		return settings.getPasswordMd5();
	}
	
	/**
	 * Verifies if setup needs to be performed.
	 * @return <code>true</code>, if SDK is configured
	 */
	public final boolean isReady() {
		boolean ready = false;
		try {
			// Both a valid license and a stored user token are required; a ConfigException from
			// either check counts as not ready.
			if (settings.verifyLicense() && settings.hasUserToken()) {
				ready = true;
			}
		} catch (ConfigException e) {
		}
		
		return ready;
	}
	
	/**
	 * Verifies if new-app notifications are enabled.
	 * @return <code>true</code>, if new-app notifications are enabled
	 */
	public final boolean areNotificationsEnabled() {
		return settings.areNotificationsEnabled();
	}
	
	/**
	 * Enables new-app notifications.
	 * @param enable <code>true</code> to enable
	 */
	public final void setNotificationsEnabled(boolean enable) {
		settings.setNotificationsEnabled(enable);
	}
	
	/**
	 * Sets Smart Lock password.
	 * @param pin Password as typed; it is stored as its MD5
	 */
	public final void setPin(String pin) {
		settings.setPassword(pin);
	}
	
	/**
	 * Enables or disables the long unlock delay.
	 * @param enable <code>true</code> to enable the long delay
	 */
	public final void setLongDelayEnabled(boolean enable) {
		settings.setLongDelayEnabled(enable);
	}
	
	/**
	 * Checks state of the long unlock delay.
	 * @return <code>true</code>, if the long delay is enabled
	 */
	public final boolean isLongDelayEnabled() {
		return settings.isLongDelayEnabled();
	}
}
