/*
 * A single shared instance connects the host's context and listener to an AppInfoManager, then
 * drives CluefulService through intents that carry a TRIGGER extra: 0 from start and 2 from
 * refresh. initialize must run first. Until it does, start, refresh, getInstalledApps, updateApps,
 * getPackageInfo and getIcon each set lastErrorCode to -1 and throw ConfigException. Lookups go to
 * the engine and its appsHelper, and their exceptions are logged through ErrorReporter rather than
 * passed on. Install and removal notices reach the listener only once initialized; a removal first
 * drops the record from the engine. A SharedPreferences flag records whether data has been cached.
 */
package com.lantavia.clueful.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import com.bd.android.shared.ConfigException;
import com.bd.android.shared.ErrorReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CluefulSdk {
    /**
     * isTrustedPackage compares against these entries by exact string equality, so a name that
     * differs only in case does not match.
     */
    protected static String[] trustedPackages = {"com.lantavia.security",
            "com.lantavia.settings.bms", "com.meldarex.security",
            "com.android.vending",
            "com.google.android.gms", "com.android.chrome",
            "com.android.browser", "com.google.android.apps.currents",
            "com.google.android.email", "com.google.android.gm",
            "com.google.android.googlequicksearchbox",
            "com.google.android.apps.maps", "com.google.android.gsf",
            "com.sec.android.app.camera", "com.google.android.street",
            "com.google.android.youtube", "com.google.android.music",
            "com.android.music", "com.google.android.videos",
    "com.google.android.talk"};

    /**
     * Created lazily in getInstance, whose static synchronization keeps two threads from each
     * building an instance.
     */
    private static CluefulSdk instance = null;
    private AppInfoManager engine;
    private CluefulListener listener = null;
    private Context appContext;
    /**
     * Zero means neither start nor refresh has run yet, and refreshIfExpired then does nothing.
     */
    private long lastRefreshTime = 0;
    private boolean initialized = false;
    /**
     * Declared volatile so that a write in start or stop is visible to isRunning on other threads.
     */
    private volatile boolean serviceRunning = false;
    protected boolean enabled = false;
    /**
     * Set to 0 when a call passes the init check, -1 when the SDK is not initialized, and -6 when
     * an apps helper lookup throws.
     */
    private int lastErrorCode = 0;

    public static synchronized CluefulSdk getInstance() {
        if (instance == null) {
            instance = new CluefulSdk();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private CluefulSdk() {

    }

    public final void initialize(Context ctx, CluefulListener listener) {

        // Locale.getDefault never returns null, so initializeWithLocale always completes when
        // called from here.
        initializeWithLocale(ctx, listener, Locale.getDefault());

    }

    /**
     * Reads the flag from the private CLUEFUL_SETTINGS preferences; it stays false until
     * setDataCached has run.
     */
    public static boolean isDataCached(Context ctx) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(
                "CLUEFUL_SETTINGS", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("DATA_CACHED", false);
    }

    protected static void setDataCached(Context ctx) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(
                "CLUEFUL_SETTINGS", Context.MODE_PRIVATE);
        // commit writes synchronously and blocks until the flag is stored, unlike apply.
        sharedPref.edit().putBoolean("DATA_CACHED", true)
                .commit();
    }

    /**
     * With a null locale no field changes and the SDK keeps its previous state.
     */
    private synchronized void initializeWithLocale(Context ctx,
                                                   CluefulListener listener, Locale locale) {
        if (locale != null) {
            this.appContext = ctx;
            this.listener = listener;
            // Each call builds a new engine, so a repeated initialize discards the earlier engine
            // and its cache.
            engine = new AppInfoManager();
            engine.init(appContext, locale);
            engine.setListener(listener);
            this.initialized = true;
        }
    }

    /**
     * Only clears the running flag and the engine cache, so a later start sends the TRIGGER 0
     * intent again.
     */
    public final void stop() {
        if (initialized) {
            serviceRunning = false;
            engine.clearCache();
        }
    }

    public final void start() throws ConfigException {
        if (!initialized) {
            lastErrorCode = -1;
            throw new ConfigException("SDK not initialized: call initialize()");
        } else {
            lastErrorCode = 0;

            // Repeated start calls send no further intent until stop resets the flag.
            if (!serviceRunning) {
                Intent cluefulServiceIntent = new Intent(appContext,
                        CluefulService.class);
                cluefulServiceIntent
                        .putExtra(
                                "TRIGGER",
                                0);
                appContext.startService(cluefulServiceIntent);
                serviceRunning = true;
                // Also sets the baseline that refreshIfExpired measures against.
                lastRefreshTime = System.currentTimeMillis();
            }
        }
    }

    // refreshes when the last refresh is older than 4 hours
    public final void refreshIfExpired() {
        // 14400000 ms is 4 × 60 × 60 × 1000. Started at time T, a call at T + 3 h does nothing,
        // while one at T + 4 h + 1 ms refreshes. The ConfigException cannot arise here, because
        // lastRefreshTime is set only after the init check passes and initialized is never
        // cleared.
        if ((lastRefreshTime != 0)
                && ((System.currentTimeMillis() - lastRefreshTime) > 14400000L)) {
            try {
                refresh();
            } catch (ConfigException e) {
                // ignored
            }
        }
    }

    public final void refresh() throws ConfigException {
        if (!initialized) {
            lastErrorCode = -1;
            throw new ConfigException("SDK not initialized: call initialize()");
        } else {
            lastErrorCode = 0;

            // Unlike start, this ignores serviceRunning and sends an intent on every call.
            Intent cluefulServiceIntent = new Intent(appContext,
                    CluefulService.class);
            cluefulServiceIntent
                    .putExtra("TRIGGER",
                            2);
            appContext.startService(cluefulServiceIntent);
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    public final boolean isInitialized() {
        return initialized;
    }

    public final boolean isRunning() {
        return serviceRunning;
    }

    /**
     * Returns null, with lastErrorCode -6, if the apps helper throws.
     */
    public final List getInstalledApps() throws ConfigException {
        if (!initialized) {
            lastErrorCode = -1;
            throw new ConfigException("SDK not initialized: call initialize()");
        } else {
            lastErrorCode = 0;

            ArrayList apps = null;

            try {
                // On success the list comes straight from appsHelper, with no filtering here.
                apps = engine.appsHelper.getInstalledApps();
            } catch (Exception ex) {
                lastErrorCode = -6;
                // After logging, the method returns null with lastErrorCode left at -6.
                ErrorReporter.logError(ex.toString());
            }
            return apps;
        }
    }

    public final void updateApps(List installedApps) throws ConfigException {
        if (!initialized) {
            lastErrorCode = -1;
            throw new ConfigException("SDK not initialized: call initialize()");
        } else {
            lastErrorCode = 0;

            try {
                // Scan failures are only logged and lastErrorCode stays 0, unlike the lookups that
                // set -6.
                engine.scanPackages(installedApps);
            } catch (Exception ex) {
                ErrorReporter.logError(ex.toString());
            }
        }
    }

    public final PackageInfo getPackageInfo(String packageName)
            throws ConfigException {
        if (!initialized) {
            lastErrorCode = -1;
            throw new ConfigException("SDK not initialized: call initialize()");
        } else {
            lastErrorCode = 0;

            PackageInfo pInfo = null;
            try {
                pInfo = engine.appsHelper.getPackageInfo(packageName);
            } catch (Exception ex) {
                lastErrorCode = -6;
                ErrorReporter.logError(ex.toString());
            }
            // Fills in a missing packageName from the argument, so any non-null result carries
            // one.
            if (pInfo != null && pInfo.packageName == null) {
                pInfo.packageName = packageName;
            }
            return pInfo;
        }
    }

    public final Drawable getIcon(AppRecord app) throws ConfigException {
        if (!initialized) {
            lastErrorCode = -1;
            throw new ConfigException("SDK not initialized: call initialize()");
        } else {

            // getIcon leaves lastErrorCode as it was when initialized, and a failure yields null
            // after logging.
            Drawable icon = null;
            try {
                icon = engine.getIcon(app);
            } catch (Exception ex) {
                ErrorReporter.logError(ex.toString());
            }
            return icon;
        }
    }

    protected final void notifyAppRemoved(String packageName) {
        try {
            AppRecord cachedRecord;
            if (initialized) {
                // The record is removed from the engine even without a listener, and the listener
                // is called only when a record existed.
                cachedRecord = engine.removeByPackage(packageName);
                if (listener != null && cachedRecord != null) {
                    listener.onAppRemoved(cachedRecord);
                }
            }
        } catch (Exception ex) {
            ErrorReporter.logError(ex.toString());
        }
    }

    protected final void notifyAppInstalled(String packageName) {
        try {
            // Before initialize, or with no listener, the notice is dropped silently.
            if (initialized && listener != null) {
                listener.onAppInstalled(packageName);
            }
        } catch (Exception ex) {
            ErrorReporter.logError(ex.toString());
        }
    }

    protected static boolean isTrustedPackage(String packageName) {
        boolean trustedPackage = false;

        // A null name yields false. Otherwise the list is scanned in order and the scan stops at
        // the first match.
        if (packageName != null) {
            for (String trustedPck : trustedPackages) {
                if (packageName.equals(trustedPck)) {
                    trustedPackage = true;
                    break;
                }
            }
        }

        return trustedPackage;
    }

}
