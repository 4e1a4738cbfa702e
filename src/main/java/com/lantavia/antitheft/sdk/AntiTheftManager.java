/*
 * Acts as the process-wide singleton front end of the anti-theft features, delegating most reads
 * and writes to InternalSettingsManager and the app-lock toggle to AppLockSdk. The constructor
 * runs once per instance and does all setup in order: it binds the license activator to settings
 * and to AppLockSdk, registers itself as AppLockSdk's status callback, refreshes push
 * registration, records the first SIM serial, starts UninstallWatcher, registers the battery and
 * location-upload receivers, and may queue an API-version upload. The feature getters return the
 * stored flag only after settings.handleCommand accepts that command's code. onStatus sends
 * app-lock statuses either to LockManager or to the listeners added through registerListener.
 */
package com.lantavia.antitheft.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.ConfigException;
import com.bd.android.shared.LicenseActivator;
import com.lantavia.applock.sdk.AppLockSdk;
import com.lantavia.applock.sdk.StatusCallback;

public final class AntiTheftManager implements StatusCallback {
    /**
     * Created by getInstance and replaced only when it is null or has lost its settings;
     * requireInstance never creates it.
     */
    private static AntiTheftManager instance = null;
    private InternalSettingsManager settings = null;
    /**
     * Package-private and replaceable by getInstance, so members read it at call time instead of
     * caching it.
     */
    Context context = null;

    private AppLockSdk appLock = null;

    private GcmRegistrationReceiver gcmRegistration = null;
    private BateryStateReceiver batteryReceiver;

    private AntiTheftManager(Context context, LicenseActivator licenseActivator) {
        this.context = context;
        settings = InternalSettingsManager.getInstance(context);
        settings.setCommandHandler(licenseActivator);

        appLock = AppLockSdk.init(this.context, licenseActivator);
        appLock.registerStatusCallback(this);
        settings.setAppLockManager(appLock);

        // Results -1, 1 and 2 store the current version code and register for push messages from
        // scratch. Any other result only resends the already stored token, and only when a user
        // token exists and the token status is not "sent".
        switch (AppUtils.checkVersionChange(this.context)) {
            case -1:
            case 1:
            case 2:
                AppUtils.storeVersionCode(this.context);
                // Inside the constructor this field is still null, so a new receiver is always
                // created here.
                if (gcmRegistration == null) {
                    gcmRegistration = new GcmRegistrationReceiver(this.context);
                }
                gcmRegistration.register();
                break;
            default:
                if (settings.hasUserToken()
                        && !settings.getGcmTokenStatus().equals("sent")) {
                    final String registrationId = settings.getC2dmToken();
                    // An empty stored token is skipped; the call to length() assumes getC2dmToken
                    // never returns null.
                    if (registrationId.length() > 0) {
                        CloudMessageManager.sendC2DM(registrationId);
                    }
                }
                break;
        }

        final TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            final String serialNumber = telephonyManager.getSimSerialNumber();
            // A serial that is already stored is never overwritten here, so the first serial read
            // is the one kept.
            if (serialNumber != null && null == settings.getSimSerial()) {
                settings.setSimSerial(serialNumber);
            }
        }

        // Starts UninstallWatcher only when a user token exists; see setActivated.
        setActivated(true);

        batteryReceiver = new BateryStateReceiver();
        this.context.registerReceiver(batteryReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));

        this.context.registerReceiver(new DailyAlarmReceiver(),
                new IntentFilter(ConstantsHolder.ACTION_UPLOAD_LOCATION));

        if (AppUtils.isNetworkAvailable(context)) {

            final int version = settings.getApiVersion();

            // All three must hold, and only while a network is available. Example: stored version
            // 7 with a token gives 7 != 8, so the upload runs; a stored -1 skips it.
            if (version != -1 &&
                    true == settings.hasUserToken() &&
                    version != ConstantsHolder.API_VERSION) {

                new ApiVersionUploadTask(this).execute();
            }
        }
    }

    /**
     * An existing instance is not rebuilt, so a later license activator reaches settings but not
     * the AppLockSdk bound in the constructor. A null app keeps the old context.
     */
    public static AntiTheftManager getInstance(Application app, LicenseActivator licenseActivator) {
        if (instance == null || instance.settings == null) {
            instance = new AntiTheftManager(app, licenseActivator);
        } else if (app != null) {
            instance.context = app;
            instance.settings.setCommandHandler(licenseActivator);
        } else {
            instance.settings.setCommandHandler(licenseActivator);
        }
        return instance;
    }

    /**
     * Throws ConfigException until getInstance has run once; it never builds an instance itself.
     */
    public static AntiTheftManager requireInstance() throws ConfigException {
        if (instance == null) {
            throw new ConfigException("TODO: explain this exception");
        }

        return instance;
    }

    public final void registerListener(CodeCallback l) {
        settings.addListener(l);
    }

    public final void unregisterListener(CodeCallback l) {
        settings.removeListener(l);
    }

    /**
     * The value is saved locally before the upload task runs, so it is kept even if the upload
     * fails.
     */
    public final void setAppPassword(String password) {
        settings.setAppLockValue(password);
        new AppPasswordUploadTask(this).execute(password);
    }

    public final boolean isActive() {
        return settings.isAppLockActive();
    }

    public final boolean checkPin(String pin) {
        return settings.checkPassword(pin);
    }

    /**
     * All whitespace is removed: "+40 721 000" becomes "+40721000". A null number is passed on
     * unchanged to settings and to the upload task.
     */
    public final void setBuddyNumber(String phone) {
        if (phone != null) {
            phone = phone.replaceAll("\\s+", "");
        }
        settings.setBuddyNumber(phone);
        new BuddyNumberUploadTask(this).execute(phone);
    }

    public final String getBuddyNumber() {
        return settings.getBuddyNumber();
    }

    public final void requestDeviceAdmin(Context ctx) {
        settings.requestDeviceAdmin(ctx);
    }

    public final boolean isDeviceAdminEnabled() {
        // Any exception from the admin check is reported as not enabled instead of being
        // propagated.
        try {
            return settings.isAdminActive();
        } catch (Exception ex) {
            return false;
        }
    }

    public final void setAlarmSound(String assetName) {
        settings.alarmSoundAsset = assetName;
    }

    public final boolean isBackgroundDataEnabled() {
        // Assumes the connectivity service exists; a null manager would throw here.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getBackgroundDataSetting();
    }

    public final boolean isActivated() {
        return settings.hasUserToken();
    }

    public final boolean hasPushToken() {
        // An empty token means no push registration; a null token would throw.
        return !settings.getC2dmToken().equals("");
    }

    public final String getPushTokenReason() {
        return settings.getC2dmReason();
    }

    public final boolean isSmsCommandEnabled() {
        // Each of these getters gives false unless handleCommand accepts the code, and only then
        // reads the stored flag; the setters write the flag without that check.
        return (settings.handleCommand(6080)) ?
                settings.isSmsEnabled() :
                false;
    }

    public final void setSmsCommandsEnabled(boolean enable) {
        settings.setSmsEnabled(enable);
    }

    public final boolean isLockEnabled() {
        return (settings.handleCommand(ConstantsHolder.LOCATE_COMMAND)) ?
                settings.isLocateEnabled() :
                false;
    }

    public final void setLockEnabled(boolean enable) {
        settings.setLocateEnabled(enable);
    }

    public final boolean isWipeEnabled() {
        return (settings.handleCommand(ConstantsHolder.WIPE_COMMAND)) ?
                settings.isLockEnabled() :
                false;
    }

    public final void setWipeEnabled(boolean enable) {
        settings.setLockEnabled(enable);
    }

    public final boolean isAlarmEnabled() {
        return (settings.handleCommand(ConstantsHolder.ALARM_COMMAND)) ?
                settings.isWipeEnabled() :
                false;
    }

    public final void setAlarmEnabled(boolean enable) {
        settings.setWipeEnabled(enable);
    }

    public final String getAccountName() {
        return settings.getUserNameLower();
    }

    public final String getAccountToken() {
        return settings.getUserToken();
    }

    public final void clearAccountToken() {
        settings.clearUserToken();
    }

    /**
     * Result codes: 2 when there is no telephony service, 3 when there is no phone radio, 4 when
     * there is no SIM, 5 when the SIM is network-, PIN- or PUK-locked, 1 when ready, and 6 for any
     * other state.
     */
    public final int getSimStatus() {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            return 2;
        }

        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return 3;
        }
        switch (telephonyManager.getSimState()) {
            case TelephonyManager.SIM_STATE_ABSENT:
                return 4;

            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                return 5;

            case TelephonyManager.SIM_STATE_READY:
                return 1;

            default:
                return 6;
        }
    }

    public final static boolean isLocationActive() {
        return LocationTracker.getInstance().isLocationEnabled();
    }

    public final static boolean isHoneycombPasswordBugPresent() {
        return LockManager.getInstance().enforcePasswordPolicy();
    }

    public final void setAppLockEnabled(boolean enable) {
        // Turning app lock on or off maps onto AppLockSdk's long-delay setting; isAppLockActive
        // reads the same setting back.
        appLock.setLongDelayEnabled(enable);
    }

    public final boolean isAppLockActive() {
        return appLock.isLongDelayEnabled();
    }

    public final boolean isSetupComplete() {
        // Setup counts as complete only when a user token exists and commands are enabled.
        return (!settings.hasUserToken() || !settings.isCommandEnabled()) ? false : true;
    }

    @Override
    public final void onStatus(int status) {

        switch (status) {
            case 800:
                LockManager.getInstance().unlockDevice();
                break;
            default:
                settings.notifyListeners(status);
                break;
        }
    }

    /**
     * true starts UninstallWatcher only when a user token exists; false always stops it.
     */
    final void setActivated(boolean enable) {
        if (enable) {
            if (settings.hasUserToken()) {
                Intent intent = new Intent(context, UninstallWatcher.class);
                context.startService(intent);
            }
        } else {
            Intent intent = new Intent(context, UninstallWatcher.class);
            context.stopService(intent);
        }
    }
}
