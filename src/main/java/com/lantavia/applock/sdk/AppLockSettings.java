/*
 * Keeps the app-lock settings in a shared preferences file, behind a process-wide singleton: the
 * password hash and length, the trusted Wi-Fi list, the delay and notification flags, and a
 * failed-unlock counter. Only the first getInstance or initInstance call with a non-null context
 * builds the object, so a LicenseActivator passed to a later initInstance is dropped. The license
 * state decides whether PollingService runs: the service is started or stopped on construction and
 * again on every activator result. Registered StatusCallback listeners then receive the same
 * status code. Most accessors are synchronized on the instance, so preference reads and
 * read-modify-write updates do not interleave.
 */
package com.lantavia.applock.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.bd.android.shared.BDHashing;
import com.bd.android.shared.ConfigException;
import com.bd.android.shared.LicenseActivator;
import com.bd.android.shared.ResultCallback;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

final class AppLockSettings implements ResultCallback {
    /**
     * Shared instance, assigned once under the class lock and never cleared here.
     */
    private static AppLockSettings instance;
    private Context context;
    private SharedPreferences prefs = null;
    private SharedPreferences suggestedPrefs = null;
    private LicenseActivator licenseActivator = null;
    /**
     * Holds StatusCallback entries that are told of every license result; null entries are skipped
     * when notifying.
     */
    private LinkedList listeners = null;

    private AppLockSettings(Context context, LicenseActivator licenseActivator) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences("BDAntitheftSDK_PREFERENCES", 0);
        this.suggestedPrefs = this.context.getSharedPreferences("suggested.xml", 0);
        this.listeners = new LinkedList();
        // The activator must be attached before refreshPollingService runs, because isLicensed
        // returns false while licenseActivator is null, and the service would then be stopped.
        setLicenseActivator(licenseActivator);
        refreshPollingService();
        // Listens for screen on/off and user switch broadcasts for as long as the context lives;
        // this class never unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.USER_BACKGROUND");
        intentFilter.addAction("android.intent.action.USER_FOREGROUND");
        context.registerReceiver(new UserProfilesReceiver(), intentFilter);
    }

    /**
     * Returns the shared instance, creating it without a license activator on first use. Returns
     * null only when nothing exists yet and context is null.
     */
    public static synchronized AppLockSettings getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                return null;
            }
            instance = new AppLockSettings(context, null);
        }
        return instance;
    }

    /**
     * Works like getInstance, but attaches licenseActivator when this call creates the instance;
     * if an instance already exists, the argument is ignored.
     */
    public static synchronized AppLockSettings initInstance(Context context, LicenseActivator licenseActivator) {
        if (instance == null) {
            if (context == null) {
                return null;
            }
            instance = new AppLockSettings(context, licenseActivator);
        }
        return instance;
    }

    public final void addListener(StatusCallback statusCallback) {
        this.listeners.add(statusCallback);
    }

    private synchronized void notifyListeners(int status) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            StatusCallback statusCallback = (StatusCallback) it.next();
            if (statusCallback != null) {
                statusCallback.onStatus(status);
            }
        }
    }

    /**
     * A null activator is ignored, so an attached one is never cleared. Registering this object
     * means onResult runs on every license result.
     */
    private synchronized void setLicenseActivator(LicenseActivator licenseActivator) {
        if (licenseActivator != null) {
            this.licenseActivator = licenseActivator;
            this.licenseActivator.addListener(this);
        }
    }

    /**
     * Not synchronized. Returns false until an activator is attached; otherwise returns what
     * canUse reports for the fixed arguments.
     */
    public final boolean isLicensed() {
        if (this.licenseActivator == null) {
            return false;
        }
        return this.licenseActivator.canUse(144, 262144);
    }

    /**
     * True as soon as any hash is stored.
     */
    public final synchronized boolean hasPassword() {
        return getPasswordMd5().length() > 0;
    }

    public final synchronized String getPasswordMd5() {
        return this.prefs.getString("PREF_PASSWORD_MD5", "");
    }

    /**
     * Returns a new empty array when nothing is stored and the parsed array when the stored text
     * is valid JSON. When parsing fails the result stays null, so callers must handle null.
     */
    public final synchronized JSONArray getTrustedWifis() {
        JSONArray wifis;
        String stored = this.prefs.getString("PREF_TRUSTED_WIFIS", null);
        wifis = null;
        try {
            if (stored == null) {
                wifis = new JSONArray();
            } else {
                wifis = new JSONArray(stored);
            }
        } catch (JSONException unused) {
        }
        return wifis;
    }

    public final synchronized boolean isSmartWifiEnabled() {
        return this.prefs.getBoolean("PREF_SMART_WIFI", false);
    }

    public final synchronized boolean isLongDelayEnabled() {
        return this.prefs.getBoolean("lockscreen_long_delay", false);
    }

    public final synchronized void setLongDelayEnabled(boolean enabled) {
        this.prefs.edit().putBoolean("lockscreen_long_delay", enabled).commit();
    }

    public final synchronized int getPasswordLength() {
        return this.prefs.getInt("PREF_PASSWORD_LEN", 0);
    }

    /**
     * Hashes the candidate with MD5 and compares it with the stored hash; returns the match
     * result.
     */
    public final synchronized boolean checkPassword(String password) {
        boolean matches;
        String strMd5Hash = BDHashing.md5Hash(password);
        matches = this.prefs.getString("PREF_PASSWORD_MD5", "").equals(strMd5Hash);
        // On a match, also stores the candidate's length if the stored length differs or is
        // missing (the -1 default forces the write), so getPasswordLength follows the real
        // password. Example: a stored length of 0 and a matching 4-digit PIN write 4.
        if (matches && this.prefs.getInt("PREF_PASSWORD_LEN", -1) != password.length()) {
            this.prefs.edit().putInt("PREF_PASSWORD_LEN", password.length()).commit();
        }
        return matches;
    }

    public final synchronized boolean hasUserToken() {
        return this.prefs.getString("PREF_BD_USER_TOKEN", null) != null;
    }

    /**
     * Unlike isLicensed, throws ConfigException instead of returning false when no activator is
     * attached, and asks isFeatureAllowed rather than canUse.
     */
    public final synchronized boolean verifyLicense() throws ConfigException {
        if (this.licenseActivator == null) {
            throw new ConfigException("LicenseActivator isn't initialized , you must call 'setLicenseActivator(LicenseActivator)' before");
        }
        return this.licenseActivator.isFeatureAllowed(262144);
    }

    public final synchronized void setNotificationsEnabled(boolean enabled) {
        this.prefs.edit().putBoolean("newapp_rceive_notifications", enabled).commit();
    }

    public final synchronized boolean areNotificationsEnabled() {
        // Defaults to true when the flag was never written.
        return this.prefs.getBoolean("newapp_rceive_notifications", true);
    }

    /**
     * Writes the MD5 hash and the length together in one commit. Null removes both keys, after
     * which hasPassword is false and getPasswordLength returns 0.
     */
    public final synchronized void setPassword(String password) {
        if (password != null) {
            String strMd5Hash = BDHashing.md5Hash(password);
            this.prefs.edit().putString("PREF_PASSWORD_MD5", strMd5Hash).putInt("PREF_PASSWORD_LEN", password.length()).commit();
        } else {
            this.prefs.edit().remove("PREF_PASSWORD_MD5").remove("PREF_PASSWORD_LEN").commit();
        }
    }

    /**
     * License result callback: first starts or stops PollingService for the new license state,
     * then forwards the raw status code to every listener.
     */
    @Override
    public final void onResult(int i) {
        refreshPollingService();
        notifyListeners(i);
    }

    /**
     * When licensed, sends a start intent with action "restart", so repeated calls reach an
     * already running service again. When not licensed, stops the service. Does nothing with a
     * null context.
     */
    private void refreshPollingService() {
        if (isLicensed()) {
            if (this.context != null) {
                Intent intent = new Intent(this.context, (Class<?>) PollingService.class);
                intent.setAction("restart");
                this.context.startService(intent);
                return;
            }
            return;
        }
        if (this.context != null) {
            this.context.stopService(new Intent(this.context, (Class<?>) PollingService.class));
        }
    }

    /**
     * The read, increment and write happen under the instance lock, so two concurrent failures
     * both count; resetFailedAttempts sets the value back to 0.
     */
    final synchronized void recordFailedAttempt() {
        this.prefs.edit().putInt("PREF_UNLOCK_APPLOCK_FAILED_ATTEMPS", this.prefs.getInt("PREF_UNLOCK_APPLOCK_FAILED_ATTEMPS", 0) + 1).commit();
    }

    final synchronized int getFailedAttempts() {
        return this.prefs.getInt("PREF_UNLOCK_APPLOCK_FAILED_ATTEMPS", 0);
    }

    final synchronized void resetFailedAttempts() {
        this.prefs.edit().putInt("PREF_UNLOCK_APPLOCK_FAILED_ATTEMPS", 0).commit();
    }
}
