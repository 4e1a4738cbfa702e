/*
 * Singleton over the GLOBAL_SHARED_SETTINGS preferences that persists SDK and product license
 * records, device identity, EULA acceptance, debug and logging flags, and other settings.
 * getInstance must run once with a Context before the static accessors and getDeviceId, which use
 * the stored instance directly. Saving a product license also compares it with the stored one and
 * drives the activator's offline state and its LICENSE_PREMIUM, LICENSE_FREE or LICENSE_EXPIRED
 * status messages. Every write uses commit, which returns only after the value is written.
 */
package com.bd.android.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Locale;

/**
 * Class for managing shared preferences
 *
 */
final class Preferences {
    /**
     * Kept for scheduling license checks and for reading the legacy LANTAVIA_SETTINGS file.
     */
    private Context context = null;
    private SharedPreferences prefs = null;
    private static Preferences instance = null;
    private static boolean debugMode = false;

    /**
     * Constructor
     * @param context Application context
     */
    private Preferences(Context context) {
        super();

        this.context = context;
        prefs = context.getSharedPreferences("GLOBAL_SHARED_SETTINGS", Context.MODE_PRIVATE);
        // debugMode reflects the stored flag only after the first getInstance; an earlier
        // enableDebugMode stays on.
        debugMode = debugMode || prefs.getBoolean("DEBUG_MODE", false);
        // A stored server URL overrides the AppUtils setting each time the singleton is created.
        String serverUrl = prefs.getString("SERVER_URL", null);
        if (serverUrl != null) {
            AppUtils.setServerUrl(serverUrl);
        }

        // Moves the EULA flag from the legacy file once: the old key is removed before the new one
        // is written, so later constructions find nothing to migrate.
        SharedPreferences oldPrefs = context.getSharedPreferences("LANTAVIA_SETTINGS", Context.MODE_PRIVATE);
        if ((oldPrefs != null) && (oldPrefs.contains("EULA_ACCEPTED_2"))) {
            boolean eulaAccepted = oldPrefs.getBoolean("EULA_ACCEPTED_2", false);
            oldPrefs.edit().remove("EULA_ACCEPTED_2").commit();
            prefs.edit().putBoolean("EULA_ACCEPTED", eulaAccepted).commit();
        }
    }

    /**
     * Get instance of current object
     * @param context Application context
     * @return Preferences object
     */
    public synchronized static Preferences getInstance(Context context) {
        // The context from the first call is kept for the process; contexts passed later are
        // ignored.
        if (instance == null) {
            instance = new Preferences(context);
        }

        return instance;
    }

    /**
     * Get current instance of Preferences without passing context
     * @return Preferences instance
     */
    public synchronized static Preferences currentInstance() {
        // Returns null until getInstance has run.
        return instance;
    }


    /**
     * Reads the record saveLicense writes; missing keys give an empty serial, zero times and
     * partner id -1. email round-trips through the SDK_LICENSE_MODULES_ID key.
     */
    final LicenseInfo loadLicense() {
        LicenseInfo info = new LicenseInfo();

        info.serial = prefs.getString("SDK_LICENSE_KEY", "");
        info.email = prefs.getString("SDK_LICENSE_MODULES_ID", "");
        info.serverTime = prefs.getLong("SDK_LICENSE_FIRST_DAY", 0);
        info.remainingMillis = prefs.getLong("SDK_LICENSE_DAYS_LEFT", 0);
        info.lastCheckTime = prefs.getLong("SDK_LICENSE_LAST_CHECK", 0);
        info.productId = prefs.getInt("SDK_LICENSE_PARTNER_ID", -1);

        return info;
    }

    final synchronized void saveLicense(LicenseInfo info) {
        // A license check is scheduled on every save, before the values are written.
        AppUtils.scheduleLicenseCheck(context, "com.bd.android.shared.action.SDK_LICENSE");

        prefs.edit()
        .putString("SDK_LICENSE_KEY", info.serial)
        .putString("SDK_LICENSE_MODULES_ID", info.email)
        .putLong("SDK_LICENSE_FIRST_DAY", info.serverTime)
        .putLong("SDK_LICENSE_DAYS_LEFT", info.remainingMillis)
        .putLong("SDK_LICENSE_LAST_CHECK", info.lastCheckTime)
        .putInt("SDK_LICENSE_PARTNER_ID", info.productId)
        .commit();
    }

    final LicenseInfo loadProductLicense(boolean tsmd) {
        LicenseInfo info = new LicenseInfo();
        // TSMD and non-TSMD product licenses share key names, and the TSMD keys carry the TSMD
        // suffix.
        String suffix = (true == tsmd) ? "TSMD" : "";

        info.serial = prefs.getString("PLIC_LICENSE_KEY" + suffix, "");
        info.serverTime = prefs.getLong("PLIC_LICENSE_FIRST_DAY" + suffix, 0);
        info.remainingMillis = prefs.getLong("PLIC_LICENSE_DAYS_LEFT" + suffix, 0);
        info.lastCheckTime = prefs.getLong("PLIC_LICENSE_LAST_CHECK" + suffix, 0);
        info.licenseType = prefs.getString("PLIC_LICENSE_TYPE" + suffix, null);
        // version carries the stored interval days.
        info.version = prefs.getInt("PLIC_LICENSE_INTERVAL_DAYS" + suffix, 0);
        info.productId = prefs.getInt("PLIC_LICENSE_PARTNER_ID" + suffix, -1);
        info.status = prefs.getString("PLIC_LICENSE_STATUS" + suffix, "");

        // Loading also reports premium or free to the activator whenever a serial exists and
        // UPDATE_LICENSE_NEEDED is set or absent, so a load can send a status message.
        if(info.hasSerial() && (prefs.getBoolean("UPDATE_LICENSE_NEEDED", true))) {
            LicenseProdActivator licenseProdActivator = LicenseProdActivator.getInstance();
            if (licenseProdActivator != null) {
                if(info.remainingMillis > 0) {
                    licenseProdActivator.sendLicenseStatus("LICENSE_PREMIUM");
                } else {
                    licenseProdActivator.sendLicenseStatus("LICENSE_FREE");
                    }
            }
        }

        return info;
    }

    final synchronized void saveProductLicense(LicenseInfo info, boolean tsmd) {
        boolean hasModuleFlags;

        // This load can itself send a status message before any change is saved.
        LicenseInfo oldProductInfo = loadProductLicense(tsmd);
        LicenseProdActivator licenseProdActivator = LicenseProdActivator.getInstance();
        LicenseActivator licenseActivator = LicenseActivator.getInstance(context);
        // Without a LicenseActivator nothing is saved or reported.
        if (licenseActivator != null) {
            if (licenseActivator != null) {
                hasModuleFlags = LicenseActivator.hasModuleFlags();
            } else {
                hasModuleFlags = false;
            }
            boolean isActivated = LicenseActivator.isActivated();

            // An invalid license is saved with -1 remaining, which the checks below treat as
            // expired.
            if ((info.status != null) && (info.status.equals("invalid"))) {
                info.remainingMillis = -1;
            }

            // Skips the whole save when both records have serials, the new one has zero remaining
            // and the serials differ. For example, stored serial A with 5 days and new serial B
            // with 0 keeps A.
            if ((oldProductInfo.hasSerial() && info.hasSerial() && (0 == info.remainingMillis) && !oldProductInfo.serial.equals(info.serial)) == false) {
                // Saving a record without a serial calls setOffline(false) when activated and sets
                // UPDATE_LICENSE_NEEDED, so later loads report status again.
                if (!info.hasSerial()) {
                    if (isActivated) {
                        licenseActivator.setOffline(false);
                    }
                    setUpdateLicenseNeeded(true);
                } else {
                    if (licenseProdActivator != null) {
                        // A first serial reports premium when it has time left; otherwise it
                        // reports free when module flags exist and expired when they do not.
                        if (oldProductInfo.hasSerial() == false) {
                            if (info.remainingMillis > 0) {
                                if (isActivated) {
                                    licenseActivator.setOffline(true);
                                }
                                licenseProdActivator.sendLicenseStatus("LICENSE_PREMIUM");
                            } else {
                                if (isActivated) {
                                    licenseActivator.setOffline(false);
                                }
                                if (hasModuleFlags) {
                                    licenseProdActivator.sendLicenseStatus("LICENSE_FREE");
                                } else {
                                    licenseProdActivator.sendLicenseStatus("LICENSE_EXPIRED");
                                }
                            }
                        }
                    }
                    AppUtils.scheduleLicenseCheck(context, "com.bd.android.shared.action.PRODUCT_LICENSE");
                }
                // With serials on both sides, a status is sent only when remaining time changes
                // sign. setOffline follows the new value every time: true when remaining is
                // positive, false otherwise.
                if ((licenseProdActivator != null) && oldProductInfo.hasSerial() && info.hasSerial()) {
                    if ((oldProductInfo.remainingMillis <= 0) && (info.remainingMillis > 0)) {
                        if (isActivated) {
                            licenseActivator.setOffline(true);
                        }
                        licenseProdActivator.sendLicenseStatus("LICENSE_PREMIUM");
                    }
                    if ((oldProductInfo.remainingMillis > 0) && (info.remainingMillis <= 0)) {
                        if (isActivated) {
                            licenseActivator.setOffline(false);
                        }
                        if (hasModuleFlags) {
                            licenseProdActivator.sendLicenseStatus("LICENSE_FREE");
                        } else {
                            licenseProdActivator.sendLicenseStatus("LICENSE_EXPIRED");
                        }
                    }
                    if ((oldProductInfo.remainingMillis <= 0) && (info.remainingMillis <= 0)) {
                        if (isActivated) {
                            licenseActivator.setOffline(false);
                        }
                    }
                    if ((oldProductInfo.remainingMillis > 0) && (info.remainingMillis > 0)) {
                        if (isActivated) {
                            licenseActivator.setOffline(true);
                        }
                    }
                }
                // The full record is written even when none of the checks above changed anything.
                String suffix = (true == tsmd) ? "TSMD" : "";
                prefs.edit()
                        .putString("PLIC_LICENSE_KEY" + suffix, info.serial)
                        .putLong("PLIC_LICENSE_FIRST_DAY" + suffix, info.serverTime)
                        .putLong("PLIC_LICENSE_DAYS_LEFT" + suffix, info.remainingMillis)
                        .putLong("PLIC_LICENSE_LAST_CHECK" + suffix, info.lastCheckTime)
                        .putString("PLIC_LICENSE_TYPE" + suffix, info.licenseType)
                        .putInt("PLIC_LICENSE_INTERVAL_DAYS" + suffix, info.version)
                        .putInt("PLIC_LICENSE_PARTNER_ID" + suffix, info.productId)
                        .putString("PLIC_LICENSE_STATUS" + suffix, info.status)
                        .commit();
            }
        }
    }

    final void setUpdateLicenseNeeded(boolean needed) {
        prefs.edit()
                .putBoolean("UPDATE_LICENSE_NEEDED", needed)
                .commit();
    }

    /**
     * Static and unsynchronized; getInstance must have run first.
     */
    static void setDeviceId(String deviceId) {
        instance.prefs.edit()
        .putString("DEVICE_ID_2", deviceId)
        .commit();
    }

    final String getDeviceId() {
    	String uuid;

        	// A legacy DEVICE_ID equal to its upper-case form, which includes values with no
        	// letters, is removed, sets NEED_LOGGED_OUT and makes the method return null. Lower or
        	// mixed case values are left in place and fall through.
        	if(instance.prefs.contains("DEVICE_ID")) {
        		String pvtUuid = instance.prefs.getString("DEVICE_ID", "a");
        		if(pvtUuid.equals(pvtUuid.toUpperCase(Locale.ENGLISH))) {
					instance.prefs.edit().remove("DEVICE_ID").putBoolean("NEED_LOGGED_OUT", true).commit();
					return null;
				}
			}
			else {
				// With no legacy id in the main file, LANTAVIA_SETTINGS is checked the same way;
				// its default "a" differs from "A", so a missing key falls through.
				SharedPreferences p = context.getSharedPreferences("LANTAVIA_SETTINGS", Context.MODE_PRIVATE);
				String pvtUuid = p.getString("DEVICE_ID", "a");
				if(pvtUuid.equals(pvtUuid.toUpperCase(Locale.ENGLISH))) {
					p.edit().remove("DEVICE_ID").commit();
					instance.prefs.edit().putBoolean("NEED_LOGGED_OUT", true).commit();
					return null;
				}
			}


        	// Only DEVICE_ID_2, written by setDeviceId, is returned; it is null when never set.
        	uuid = instance.prefs.getString("DEVICE_ID_2", null);

        return uuid;
    }

    final boolean isThirdPartyLicense() {
		return prefs.getBoolean("THIRD_PARTY_LICENSE_STATUS", false);
    }

    final void setThirdPartyLicense(boolean isThirdParty) {
    	prefs.edit().putBoolean("THIRD_PARTY_LICENSE_STATUS", isThirdParty).commit();
    }

    /**
     * Check if EULA was accepted by the user
     * @return true if EULA was accepted
     */
    static synchronized boolean isEulaAccepted() {
        return instance.prefs.getBoolean("EULA_ACCEPTED", false);
    }

    /**
     * Accept EULA
     * @param mybdIntentHandled true or false
     */
    static synchronized boolean acceptEula(boolean mybdIntentHandled) {
        // Returns whether the commit succeeded.
        return instance.prefs.edit().putBoolean("EULA_ACCEPTED", true).commit();
    }

    static synchronized void setStartLoggingTimestamp(long timestamp) {
        instance.prefs.edit().putLong("START_LOGGING_TIMESTAMP", timestamp).commit();
    }

    static synchronized long getStartLoggingTimestamp() {
        // Returns 0 until setStartLoggingTimestamp has stored a value.
        return instance.prefs.getLong("START_LOGGING_TIMESTAMP", 0);
    }

    /**
     * Enable debug mode
     */
    static synchronized void enableDebugMode() {
        debugMode = true;
        // Before getInstance only the static flag is set; the value is persisted once an instance
        // exists.
        if (instance != null) {
            instance.prefs
                    .edit()
                    .putBoolean("DEBUG_MODE", true)
                    .commit();
        }
    }

    /**
     * Check if debug mode is enabled
     * @return true if debug mode is enabled, else false
     */
    static synchronized boolean isDebugMode() {
        return debugMode;
    }

    final synchronized void setSendLogReport(boolean value) {
        instance.prefs.edit().putBoolean("SEND_LOG_REPORT", value).commit();
    }

    /**
     * Set referrer in prefs if it's not already available
     * @param referrer referrer to be set
     */
    final synchronized void setReferrerIfAbsent(String referrer) {
        // The first referrer stored is kept. Synchronization makes the check and the write atomic
        // with respect to the other synchronized methods on this instance.
        if (getReferrer() == null) {
            prefs.edit()
                    .putString("pref_referrer", referrer)
                    .commit();
        }
    }

    final synchronized String getReferrer() {
        String ref = prefs.getString("pref_referrer", null);
        return ref;
    }

    final synchronized void setClientId(String clientId) {
        prefs.edit()
            .putString("CLIENT_ID", clientId)
            .commit();
    }

    final String getClientId() {
        String id = prefs.getString("CLIENT_ID", null);
        return id;
    }

    final void setDeviceName(String name) {
        if (name != null) {
            // Only surrounding whitespace is removed; a null name is passed through, and
            // SharedPreferences treats that as removing the key.
            name = name.trim();
        }
        prefs.edit()
                .putString("device_name_new", name)
                .commit();
    }

    final String getDeviceName() {
        String name = prefs.getString("device_name_new", null);
        // Falls back to Build.MODEL when the name is unset or empty, and writes the result back,
        // so the model becomes the stored name from the first call.
        if ((name == null) || (name.length() == 0)) {
            name = Build.MODEL;
        }
        setDeviceName(name);
        return name;
    }

    public final boolean isLinked() {
        return prefs.getBoolean("linked", false);
    }

    public final void setLinked(boolean linked) {
        prefs.edit().putBoolean("linked", linked).commit();
    }

    public final void clearForceMybdSync() {
        prefs.edit().putBoolean("PREF_FORCE_MYBD_SYNC", false).commit();
    }

    /**
     * Save app versionCode locally
     * @param versionCode int - new app version code
     */
    final void setAppVersionCode(int versionCode) {
        prefs.edit().putInt("app_version_code", versionCode).commit();
    }

    /**
     * Obtain app versionCode previously saved locally
     * @return int - valid version code, if one was saved, -1 if none was previously saved
     */
    final int getAppVersionCode() {
        return prefs.getInt("app_version_code", -1);
    }
}
