package com.lantavia.antitheft.sdk;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

/**
 * This service class is used to send daily location uploads to the antitheft cloud
 */
public class DailyAlarmService extends Service implements LocationCallback {

    private LocationTracker locationHelper = null;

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

        if (intent == null) {
            stopSelf();
            return START_STICKY;
        }
        String action = intent.getAction();

        if (action == null || action.length() == 0) {
            stopSelf();
            return START_STICKY;
        }

        if (!action.equals(ConstantsHolder.ACTION_UPLOAD_LOCATION)) {
            stopSelf();
        } else {
            /**
             * Start listening for location changes.
             */
            locationHelper = LocationTracker.getInstance();
            // Each start with the upload action registers this service and asks for a fix.
            locationHelper.addListener(this);
            locationHelper.requestLocation();
        }
        return START_STICKY;
    }

    /**
     * As soon as a location is received, send it to the server
     */
    @Override
    public final void onLocationChanged(Location loc) {
        /**
         * Location found, stop listening.
         */
        if (locationHelper != null) {
            // Removed before uploading so that only one fix is sent per start.
            locationHelper.removeListener(this);
        }

        if (loc != null) {
            // The result is not checked here; sendLocateResult schedules its own retry on failure.
            CloudMessageManager.sendLocateResult("GEO_NONE", loc);
        }
        stopSelf();
    }
}
