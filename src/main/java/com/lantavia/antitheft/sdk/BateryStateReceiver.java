package com.lantavia.antitheft.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.ConfigException;

/**
 * Used for Low Battery Location
 *
 */
public class BateryStateReceiver extends BroadcastReceiver {

    /**
     * Sends one low-battery location upload each time the charge reaches a 5-percent step at or
     * below the cut-off. It stops after an upload succeeds and starts over once the battery rises
     * above the cut-off.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if (AppUtils.debugEnabled) {
            Log.d("BDAPP", "antitheft.BateryStateReceiver onReceive");
        }

        /*
         * check if the anti-theft manager is initialised and set up
         */
        try {
            AntiTheftManager manager = AntiTheftManager.requireInstance();
            if (manager == null) {
                return;
            }
            if (!manager.isSetupComplete()) {
                return;
            }
        } catch (ConfigException e) {
            // manager not available, nothing to do
            return;
        }

        // -1 marks a missing extra. Both values are needed to turn the level into a percentage.
        int level = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);
        if (AppUtils.debugEnabled) {
            Log.d("BDAPP", "antitheft.BateryStateReceiver onReceive batery level = " + level + " scale = " + scale);
        }
        if (level == -1 || scale == -1) {
            return;
        }
        // Uses integer math: with scale 100 the cut-off is 15, with scale 200 it is 30. Above it
        // both flags are cleared, so the next drop starts again from 15.
        if (level > (15 * scale) / 100) {
            /*
             * reset last location flag and last fail threshold
             */
            InternalSettingsManager.getInstance(context).setLowBatteryLocation(null);
            InternalSettingsManager.getInstance(context).setLastFailThreshold(-1); // no fail
        } else {

            /*
             * check if BateryStateService is running by checking the variable for the last battery
             * location
             */
            if (null == InternalSettingsManager.getInstance(context).getLowBatteryLocation()) {
                int req, dif;
                // After a failed upload, the level of that attempt becomes the step the next
                // attempts are counted from.
                if (-1 == InternalSettingsManager.getInstance(context).getLastFailThreshold()) {
                    req = 15;
                } else {
                    req = InternalSettingsManager.getInstance(context).getLastFailThreshold();
                }

                // dif rounds the distance from the percentage to req down to a multiple of 5. With
                // scale 100 and req 15, level 12 gives dif 0 and target 15, so there is no match.
                // Level 10 gives dif 5 and target 10, which matches (with scale 200, level 20).
                int percent = (level * 100) / scale;
                if (percent > req) {
                    dif = -((percent - req) / 5) * 5;
                } else if (percent < req) {
                    dif = ((req - percent) / 5) * 5;
                } else {
                    dif = 0;
                }
                /*
                 * schedule on 5 % threshold drop
                 */
                if (level == ((req - dif) * scale) / 100) {
                    // The battery-changed action and extras are forwarded; the service ignores any
                    // other action.
                    Intent batteryService = new Intent(context, BateryStateService.class);
                    batteryService.setAction(intent.getAction());
                    batteryService.putExtras(intent.getExtras());
                    batteryService.putExtra("level", percent);
                    context.startService(batteryService);
                    if (AppUtils.debugEnabled) {
                        Log.d("BateryStateService", "trying to send location!! \n level = " + level);
                        Toast.makeText(context, "trying to send location!! \n level = " + level, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
