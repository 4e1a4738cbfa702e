/*
 * Sends one location report to the server when the battery runs low. BateryStateReceiver starts it
 * with a BATTERY_CHANGED intent whose "level" extra holds a percentage. onStartCommand switches on
 * mobile data and Wi-Fi when they are off, remembers which ones it changed, and after 3 seconds
 * posts a LocationUpdateStarter built on this service. onLocationChanged sends the fix through
 * CloudMessageManager, stores the outcome in InternalSettingsManager, switches off whatever was
 * switched on and stops the service. The static running flag is set on start and cleared only in
 * onLocationChanged, so later start requests return at once until that run ends.
 */
package com.lantavia.antitheft.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.bd.android.shared.ErrorReporter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *
 * Used for Low Battery Location
 */
public class BateryStateService extends Service implements LocationCallback {

    LocationTracker locationHelper = null;
    /**
     * Static, so it spans service instances; while it is true, every new start request is dropped.
     */
    private static boolean running = false;
    /**
     * This flag and restoreMobileData read inverted: false means onStartCommand turned that radio
     * on and onLocationChanged must turn it off again, while true leaves the user's setting
     * untouched.
     */
    private boolean restoreWifi = true;
    private boolean restoreMobileData = true;
    /**
     * Holds the percentage from the receiver's "level" extra; onLocationChanged stores it as the
     * last fail threshold when the send fails.
     */
    private int batteryLevel;
    /**
     * Lets only the first BATTERY_CHANGED command on this instance start a location attempt; later
     * ones return at once.
     */
    private boolean firstEvent = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        /**
         * only one instance of this service is allowed
         */
        if (running) {
            // Another run is in progress, so this request is ignored without stopping the service.
            return START_STICKY;
        } else {
            running = true;
        }

        if (intent == null) {
            stopSelf();
            return START_STICKY;
        }

        String action = intent.getAction();
        if (action == null || action.length() == 0) {
            stopSelf();
            return START_STICKY;
        }

        // Only the battery intent forwarded by BateryStateReceiver starts a location attempt.
        if (!action.equals("android.intent.action.BATTERY_CHANGED")) {
            stopSelf();
        } else {
            if (firstEvent) {
                firstEvent = false;
            }else  {
                return START_STICKY;
            }
            // Because the receiver overwrote "level", this is the battery percentage and not the
            // raw level; for example, level 20 of scale 200 arrives here as 10.
            batteryLevel = intent.getIntExtra("level", -1);


            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // Radios are only ever switched on here, and the matching flag records each change
                // so onLocationChanged can undo exactly that.
                if (!isMobileDataEnabled()) {
                    setMobileDataEnabled(true);
                    restoreMobileData = false;
                }
                WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                if (wm != null && !wm.isWifiEnabled()) {
                    setWifiState(true);
                    restoreWifi = false;
                }
            }

            /*
             * give the wifis 3 seconds to resume
             */
            Handler scheduler = new Handler();
            // The delay gives the radios time to connect before location work begins.
            scheduler.postDelayed(new LocationUpdateStarter(this), 3000 /*time in milis*/);
        }

        return START_STICKY;
    }

    /**
     * get mobile connection state
     *
     * @return true if mobile data is enabled
     */
    private boolean isMobileDataEnabled() {
        ConnectivityManager iConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileDataEnabled = false;
        try {
            // getMobileDataEnabled is reached through reflection on the runtime class; any failure
            // is swallowed and leaves false, so onStartCommand then treats mobile data as off.
            Class cmClass = Class.forName(iConnectivityManager.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            mobileDataEnabled = (Boolean) method.invoke(iConnectivityManager);
        } catch (Exception ex) {
        }
        return mobileDataEnabled;
    }

    /**
     * enables or disables mobile conectivity
     *
     * @param enabled true to enable false to disable
     */
    private void setMobileDataEnabled(boolean enabled) {
        try {
            ConnectivityManager dataManager;
            dataManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // setMobileDataEnabled is not public API, so it is called through reflection; each
            // failure is only logged and leaves the radio as it was.
            Method dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            dataMtd.setAccessible(true);
            dataMtd.invoke(dataManager, enabled);
        } catch (NoSuchMethodException e) {
            ErrorReporter.logError("ATSDK - BateryStateService - manage3GConnectivity: " + e.toString());
        } catch (IllegalAccessException e) {
            ErrorReporter.logError("ATSDK - BateryStateService - manage3GConnectivity: " + e.toString());
        } catch (IllegalArgumentException e) {
            ErrorReporter.logError("ATSDK - BateryStateService - manage3GConnectivity: " + e.toString());
        } catch (InvocationTargetException e) {
            ErrorReporter.logError("ATSDK - BateryStateService - manage3GConnectivity: " + e.toString());
        }
    }

    /**
     * enables or disables wifi
     *
     * @param enable true to enable false to disable
     */
    private void setWifiState(boolean enable) {
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            try {
                wm.setWifiEnabled(enable);
            } catch (Exception e) {
                try {
                    // One retry is made after any exception, and only a failure of the retry is
                    // logged.
                    wm.setWifiEnabled(enable);
                } catch (Exception eq) {
                    ErrorReporter.logError("ATSDK - BateryStateService - manageWifiConnectivity: " + eq.toString());
                }
            }
        }
    }

    /**
     * displays a toast in the main thread
     */
    private void showToast(final String message) {
        // Toast needs a thread with a looper, so the toast is posted to the main looper whatever
        // thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(BateryStateService.this.getApplicationContext(), message, Toast.LENGTH_LONG);
                if (null != toast) {
                    toast.show();
                }
            }
        });
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (locationHelper != null) {
            // Unregisters first so that no further fixes call back into a service that is about to
            // stop.
            locationHelper.removeListener(this);
        }
        if (location != null) {
            int err = CloudMessageManager.sendLocateResult("GEO_NONE", location);
            // sendLocateResult returns the HTTP status, or 706 when the message could not be
            // built.
            if (200 == err) {
                /*
                 * set the last location in the setting manager
                 */
                InternalSettingsManager settings = InternalSettingsManager.getInstance(this);
                if (settings != null) {
                    // A non-null value makes BateryStateReceiver skip further starts until the
                    // level climbs above 15 percent, where the receiver clears it.
                    settings.setLowBatteryLocation(location.toString());
                }
                showToast("http request succeded");
            } else {
                showToast("http request fail, err = " + err);
                // The failed percentage becomes the receiver's req for the next attempt. With req
                // 10, percent 7 gives dif 0 and target 10, which is no match, while percent 5
                // gives dif 5 and target 5, which is a match.
                InternalSettingsManager.getInstance(this).setLastFailThreshold(batteryLevel);
            }
        }
        /*
         * restore wifi state and mobile data
         */
        if (!restoreMobileData){
            // Turns off only what onStartCommand turned on.
            setMobileDataEnabled(false);
        }
        if (!restoreWifi){
            setWifiState(false);
        }
        stopSelf();
        // Cleared after stopSelf so that the next start request can begin a fresh run.
        running = false;
    }
}
