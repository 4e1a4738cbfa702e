/*
 * Process-wide singleton that wraps one private SharedPreferences file and exposes typed getters
 * and setters for app flags, timestamps and counters. Each setter commits synchronously, so the
 * value is on disk when it returns, and most accessors are synchronized on the instance. The login
 * and connection checks read no preferences: they forward to the anti-theft manager and the shared
 * utility. getInstance must be called with a context once before getExistingInstance returns
 * anything but null.
 */
package com.meldarex.security;

import android.content.Context;
import android.content.SharedPreferences;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.ConfigException;
import com.lantavia.antitheft.sdk.AntiTheftManager;

public final class AppSettings
{
	/**
	 * Created lazily by getInstance and null until then.
	 */
	private static AppSettings instance = null;
	
	private Context context = null;
	
	private SharedPreferences prefs = null;
	
	/**
	 * Private so that instances come only from getInstance; the preferences file is opened once
	 * here and reused by every accessor.
	 */
	private AppSettings(Context context)
	{
		this.context = context;
		this.prefs = context.getSharedPreferences("LANTAVIA_SETTINGS", Context.MODE_PRIVATE);
	}

	/**
	 * The context passed on the first call is kept, and contexts passed on later calls are
	 * ignored.
	 */
	public static synchronized AppSettings getInstance(Context context)
	{
		if(AppSettings.instance == null)
		{
			AppSettings.instance = new AppSettings(context);
		}
		
		return AppSettings.instance;
	}
	
	/**
	 * Returns null if getInstance has not run yet; LicenseManager fetches settings this way, so it
	 * depends on an earlier getInstance call.
	 */
	public static synchronized AppSettings getExistingInstance()
	{
		return AppSettings.instance;
	}
	
	/**
	 * Reports false when the anti-theft manager cannot be obtained, because the ConfigException is
	 * swallowed and result keeps its default.
	 */
	public final synchronized boolean isLoggedIn() {
		boolean result = false;
		
		try {
			AntiTheftManager antiTheftManager = AntiTheftManager.requireInstance();
			result = antiTheftManager.isActivated();
		}
		catch (ConfigException e) { }
		
		return result;
	}
	
	/**
	 * Defaults to true, so a fresh install counts as a first run until setFirstRunDone writes
	 * false.
	 */
	public final synchronized boolean isFirstRun() {
		return prefs.getBoolean("APP_FIRST_RUN", true);
	}
	
	public final synchronized void setFirstRunDone() {
		prefs.edit().putBoolean("APP_FIRST_RUN", false).commit();
	}
	
	public final synchronized boolean isFirstLogin() {
		return prefs.getBoolean("APP_FIRST_LOGIN", true);
	}
	
	public final synchronized void setFirstLoginDone() {
		prefs.edit().putBoolean("APP_FIRST_LOGIN", false).commit();
	}

	/**
	 * Delegates to the shared utility; no key in this preferences file is changed.
	 */
	public final synchronized void clearDeviceCache() {
		AppUtils.resetLicenseState();
	}

	/**
	 * Returns the shared utility's ready state rather than any stored preference.
	 */
	public final synchronized boolean hasConnection() {
		return AppUtils.isReady();
	}
	
	public final synchronized boolean isSplashScreenPast() {
		return prefs.getBoolean("PREF_PAST_SPLASHSCREEN", false);
	}
	
	public final synchronized void setPastSplashScreen() {
		prefs.edit().putBoolean("PREF_PAST_SPLASHSCREEN", true).commit();
	}
	
	/**
	 * Always stores the fixed value 8; getApiVersion returns -1 until this has run once.
	 */
	public final synchronized void saveApiVersion() {
		prefs.edit().putInt("API_VERSION", 8).commit();
	}

	public final synchronized int getApiVersion() {
		return prefs.getInt("API_VERSION", -1);
	}
	
	public final synchronized void setOneScanComplete(boolean set) {
		prefs.edit().putBoolean("ONE_SCAN_COMPLETE", set).commit();
	}
	
	public final synchronized boolean isOneScanComplete() {
		return prefs.getBoolean("ONE_SCAN_COMPLETE", false);
	}
	
	public final synchronized void setMalwareListEmpty(boolean set) {
		prefs.edit().putBoolean("MALWARE_LIST_EMPTY", set).commit();
	}
	
	/**
	 * Defaults to true, so the list counts as empty before anything has written this key.
	 */
	public final synchronized boolean isMalwareListEmpty() {
		return prefs.getBoolean("MALWARE_LIST_EMPTY", true);
	}
	
	public final synchronized void setLastPremiumNotificationDay(int set) {
		prefs.edit().putInt("LAST_DAY_NOTIFICATION_USER_PREMIUM", set).commit();
	}
	
	public final synchronized int getLastPremiumNotificationDay() {
		return prefs.getInt("LAST_DAY_NOTIFICATION_USER_PREMIUM", -1);
	}
	
	public final synchronized void setMalwareLastScanTimestamp(long set) {
		prefs.edit().putLong("MALWARE_LAST_SCAN_TIMESTAMP", set).commit();
	}
	
	/**
	 * 0 means no scan time has been recorded yet.
	 */
	public final synchronized long getMalwareLastScanTimestamp() {
		return prefs.getLong("MALWARE_LAST_SCAN_TIMESTAMP", 0L);
	}
	
	public final synchronized void setEmailActivated(boolean set) {
		prefs.edit().putBoolean("EMAIL_ACTIVATED", set).commit();
	}
	
	/**
	 * UpdateCheckTask compares this against a five-day gap before repeating an update
	 * notification, and resets it to 0 when versions match.
	 */
	public final synchronized void setLastNotificationUpdate(long set) {
		prefs.edit().putLong("LAST_NOTIFICATION_UPDATE", set).commit();
	}
	
	public final synchronized long getLastNotificationUpdate() {
		return prefs.getLong("LAST_NOTIFICATION_UPDATE", 0L);
	}
	
	public final synchronized boolean isWizardDone() {
		return prefs.getBoolean("wizzard_done", false);
	}
	
	public final synchronized void setWizardDone(boolean set) {
		prefs.edit().putBoolean("wizzard_done", set).commit();
	}
	
	/**
	 * This and isOnInstallSuccess default to true until a false value is stored.
	 */
	public final synchronized boolean isOnMountSuccess() {
		return prefs.getBoolean("ON_MOUNT_SUCCESS", true);
	}
	
	public final synchronized void setOnMountSuccess(boolean set) {
		prefs.edit().putBoolean("ON_MOUNT_SUCCESS", set).commit();
	}
	
	public final synchronized boolean isOnInstallSuccess() {
		return prefs.getBoolean("ON_INSTALL_SUCCESS", true);
	}
	
	public final synchronized void setOnInstallSuccess(boolean set) {
		prefs.edit().putBoolean("ON_INSTALL_SUCCESS", set).commit();
	}
	
	public final synchronized void setScanStorageStatus(boolean set) {
		prefs.edit().putBoolean("scan_storage_status", set).commit();
	}
	
	public final synchronized boolean isScanStorageStatus() {
		return prefs.getBoolean("scan_storage_status", true);
	}
	
	/**
	 * -1 means nothing is stored; UpdateCheckTask then leaves CHECK_EXTRA out of its request.
	 */
	public final synchronized int getCheckExtra() {
		return prefs.getInt("check_extra", -1);
	}
	
	public final synchronized void setCheckExtra(int set) {
		prefs.edit().putInt("check_extra", set).commit();
	}

	public final synchronized void setStatusPromoNotification(boolean set) {
		prefs.edit().putBoolean("status_promo_notification", set).commit();
	}

	public final synchronized boolean isStatusPromoNotification() {
		return prefs.getBoolean("status_promo_notification", true);
	}
	
	/**
	 * No method in this class writes free_components, so it reads 0 unless the key was written
	 * outside this class.
	 */
	public final int getFreeComponents() {
		return prefs.getInt("free_components", 0);
	}
	
	public final void setCluefulNotifications(boolean set) {
		prefs.edit().putBoolean("clueful_notifications", set).commit();
	}

	public final synchronized boolean isCluefulNotificationsEnabled() {
		return prefs.getBoolean("clueful_notifications", true);
	}
	
	/**
	 * For a missing key the fixed default string is returned instead of null.
	 */
	public final synchronized String getLicenseKey() {
		return prefs.getString("LICENSE_KEY", "YOUR_LICENSE_KEY");
	}

	public final synchronized void setLicenseKey(String key) {
		prefs.edit().putString("LICENSE_KEY", key).commit();
	}

	public final synchronized void setLastWebToastTime(long time) {
		prefs.edit().putLong("LAST_WEB_TOAST", time).commit();
	}

	public final synchronized long getLastWebToastTime() {
		return prefs.getLong("LAST_WEB_TOAST", 0);
	}
	
	/**
	 * UpdateCheckTask writes this only after a 200 response, so a failed request does not push
	 * back the next check.
	 */
	public final synchronized void setLastUpdateCheckTime(long time) {
		prefs.edit().putLong("PREF_LAST_CHECK_UPDATE_TIME", time).commit();
	}
	
	public final synchronized long getLastUpdateCheckTime() {
		return prefs.getLong("PREF_LAST_CHECK_UPDATE_TIME", 0);
	}
	
	/**
	 * Read-only in this class; it stays false unless the key is written outside it.
	 */
	public final synchronized boolean hasActiveSubscriptions() {
		return prefs.getBoolean("PREF_HAS_ACTIVE_SUBSCRIPTIONS", false);
	}
	
	public final synchronized void setLastZombieNotifTime(long time) {
		prefs.edit().putLong("PREF_LAST_TIMESTAMP_ZOMBIE_NOTIF", time).commit();
	}
	
	public final synchronized long getLastZombieNotifTime() {
		return prefs.getLong("PREF_LAST_TIMESTAMP_ZOMBIE_NOTIF", 0);
	}

	/**
	 * False until the anti-theft congratulations have been shown once.
	 */
	public final synchronized boolean isValid() {
		return prefs.getBoolean("CONGRATS_SHOWN", false);
	}

	/**
	 * Writes the same CONGRATS_SHOWN key that isValid reads.
	 */
	public final synchronized void setCongratsShown(boolean set) {
		prefs.edit().putBoolean("CONGRATS_SHOWN", set).commit();
	}
}
