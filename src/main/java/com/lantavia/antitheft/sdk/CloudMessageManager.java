/*
 * Builds JSON messages for the anti-theft server, sends them with AppUtils.sendCloudMessage, and
 * on failure arms a repeating broadcast back to this receiver that carries the same JSON as its
 * "payload" extra. Most senders start from buildBaseMessage, which joins device info, user info
 * and a timestamp. They then add an action and result or a replacement device_info, and wrap the
 * result as params under id 1 with method mobile_confirm_action or mobile_feeder. The int senders
 * return the status from sendCloudMessage, or 706 when the message cannot be built. onReceive
 * hands any intent that has an action and a payload to PushCommandTask.
 */
package com.lantavia.antitheft.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * This broadcast receiver handles the remote commands and the scheduled retries
 * of messages to the server. The messages are formatted as JSON strings.
 *
 */
public class CloudMessageManager extends BroadcastReceiver {



    /**
     * sends the 'location result' message to server.
     * If param location is null, set geolocation to unknown.
     *
     */
    public static int sendLocateResult(String status, Location location) {
    	// 706 comes back unchanged when status is null, when the base message cannot be built, or
    	// when building the JSON throws.
    	int res = 706;
    	AppUtils.logError("CloudMessageManager", " begin sendLocateResult ...");
        if (status == null) {
            return res;
        }
        try {
            JSONObject params = buildBaseMessage();
            if (params == null) {
                return res;
            }
            params.put("action", "locate");
            // Only "GEO_OFF" is special-cased; any other status, such as the "GEO_NONE" that
            // callers pass, produces a locate report built from the location.
            if (status.equals("GEO_OFF")) {
                params.put("action", "GEO_OFF");
            } else {
                if (location == null) {
                    // Without a fix, result is the plain string "GEO_NONE" rather than an object.
                    params.put("result", "GEO_NONE");
                } else {
                    JSONObject result = new JSONObject();
                    result.put("geo_latitude", location.getLatitude());
                    result.put("geo_longitude", location.getLongitude());
                    result.put("geo_timestamp", location.getTime());

                    // Accuracy, bearing and speed are optional on a Location, so each key appears
                    // only when the fix carries that value.
                    if (location.hasAccuracy()) {
                        result.put("geo_accuracy", location.getAccuracy());
                    }
                    if (location.hasBearing()) {
                        result.put("geo_bearing", location.getBearing());
                    }
                    if (location.hasSpeed()) {
                        result.put("geo_speed", location.getSpeed());
                    }
                    /*
                     * add wifi triangulation jsonarray
                     */
                    result.put("wifis", InternalSettingsManager.getInstance(null).getWifiScanJson());
                    params.put("result", result);
                }
            }
            JSONObject geolocMsg = new JSONObject();
            geolocMsg.put("id", 1);
            geolocMsg.put("method", "mobile_confirm_action");
            geolocMsg.put("params", params);

            if (AppUtils.debugEnabled) {
                Log.d("CloudMessageManager", "sendLocateResult : " + geolocMsg.toString());
            }

            res = AppUtils.sendCloudMessage(geolocMsg.toString());
            // Any status other than 200 arms a 15-minute retry with this exact JSON. Locate, lock,
            // wipe and scream results all use request code 10, so a later failure replaces an
            // earlier pending payload.
            if (HttpURLConnection.HTTP_OK != res) {
                scheduleRetry(InternalSettingsManager.getInstance(null).getContext(), 10, geolocMsg.toString());
            }
            AppUtils.logError("CloudMessageManager", " ... end sendLocateResult");

        } catch (JSONException e) {
        }

        return res;
    }

    /**
     * sends the 'lock result' message to server.
     *
     */
    public static int sendLockResult(Context context, int result) {
    	int res = 706;

    	AppUtils.logError("CloudMessageManager", " begin sendLockResult ...");

        try {
            JSONObject params = buildBaseMessage();
            if (params == null) {
                return res;
            }
            params.put("action", "lock");
            // 200 maps to LOCK_OK, 709 to LOCK_OFF and 702 to DEVICE_ADMIN_OFF; any other code,
            // including 706, is reported as LOCK_FAIL.
            switch (result) {
                case HttpURLConnection.HTTP_OK:
                    params.put("result", "LOCK_OK");
                    break;
                case 709:
                	params.put("result", "LOCK_OFF");
                	break;
                case 702:
                	params.put("result", "DEVICE_ADMIN_OFF");
                	break;
                default:
                    params.put("result", "LOCK_FAIL");
            }

            JSONObject lockMsg = new JSONObject();
            lockMsg.put("id", 1);
            lockMsg.put("method", "mobile_confirm_action");
            lockMsg.put("params", params);

            if (AppUtils.debugEnabled) {
                Log.d("CloudMessageManager", "sendLockResult : " + lockMsg.toString());
            }

            res = AppUtils.sendCloudMessage(lockMsg.toString());
            if (HttpURLConnection.HTTP_OK != res) {
                scheduleRetry(InternalSettingsManager.getInstance(null).getContext(), 10, lockMsg.toString());
            }

            // Runs after the confirmation is sent. Below API 17 an app could still write
            // AIRPLANE_MODE_ON and send this broadcast, which is why the version check is needed.
            if (AppUtils.getSdkVersion() < 17) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if ((telephonyManager != null) && ((telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) || (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING))) {
                    // Switching airplane mode on and then off, with a broadcast after each change,
                    // cycles the radio; this drops the call that is active or ringing.
                    android.provider.Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
                    Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                    intent.putExtra("state", true);
                    context.sendBroadcast(intent);
                    //Make sure we do not leave the phone in airplane mode
                    android.provider.Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
                    Intent message = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                    message.putExtra("state", false);
                    context.sendBroadcast(message);

                }
            }
            AppUtils.logError("CloudMessageManager", " ... end sendLockResult");

        } catch (JSONException e) {
        }

        return res;
    }

    /**
     * sends the 'wipe result' message to server.
     *
     */
    public static int sendWipeResult(String action) {
    	int res = 706;

    	AppUtils.logError("CloudMessageManager", " begin sendWipeResult ...");

        try {
            JSONObject params = buildBaseMessage();
            if (params == null) {
                return res;
            }
            params.put("action", "wipe");
            params.put("result", action);

            JSONObject wipeResult = new JSONObject();
            wipeResult.put("id", 1);
            wipeResult.put("method", "mobile_confirm_action");
            wipeResult.put("params", params);
            if (AppUtils.debugEnabled) {
                Log.d("CloudMessageManager", "sendWipeResult : " + wipeResult.toString());
            }
            res = AppUtils.sendCloudMessage(wipeResult.toString());
            if (HttpURLConnection.HTTP_OK != res) {
                scheduleRetry(InternalSettingsManager.getInstance(null).getContext(), 10, wipeResult.toString());
            }
            AppUtils.logError("CloudMessageManager", " ... end sendWipeResult");

        } catch (JSONException e) {
        }
        return res;
    }

    /**
     * sends a custom json object.
     */
    public static int sendJson(JSONObject json) {
        return AppUtils.sendCloudMessage(json.toString());
    }

    /**
     * sends the 'scream result' message to server.
     *
     */
    public static boolean sendScreamResult(int errCode) {
        // true means the message was built and a send was attempted, whatever the HTTP result;
        // false means the base message or the JSON could not be built.
        boolean res = false;

        AppUtils.logError("CloudMessageManager", " begin sendScreamResult ...");

        try {
            JSONObject params = buildBaseMessage();
            if (params == null) {
                return res;
            }
            params.put("action", "message");
            switch (errCode) {
                case HttpURLConnection.HTTP_OK:
                    params.put("result", "MESSAGE_OK");
                    break;
                default:
                    params.put("result", "MESSAGE_FAIL");
            }

            JSONObject screamMsg = new JSONObject();
            screamMsg.put("id", 1);
            screamMsg.put("method", "mobile_confirm_action");
            screamMsg.put("params", params);

            if (AppUtils.debugEnabled) {
                Log.d("CloudMessageManager", "sendScreamResult : " + screamMsg.toString());
            }

            int err = AppUtils.sendCloudMessage(screamMsg.toString());
            // Uses the shared request code 10, like the other action results.
            if (HttpURLConnection.HTTP_OK != err) {
                scheduleRetry(InternalSettingsManager.getInstance(null).getContext(), 10, screamMsg.toString());
            }
            AppUtils.logError("CloudMessageManager", " ... end sendScreamResult");
            res = true;
        } catch (JSONException e) {
        }

        return res;
    }

    /**
     * sends the c2dm registration or updates c2dm registration message
     *
     */
    public static void sendC2DM(String token) {

        AppUtils.logError("CloudMessageManager", " begin sendC2DM ...");

        InternalSettingsManager iManager = InternalSettingsManager.getInstance(null);


        JSONObject params = new JSONObject();

        params = buildBaseMessage();
        if (params == null) {
            return;
        }
        JSONObject deviceJson = null;
        try {
            // The device_info from the base message is replaced by the device JSON with the GCM
            // token added.
            deviceJson = iManager.getDeviceJson();
            deviceJson.put("GCM", token);
            params.put("device_info", deviceJson);
            JSONObject c2dmMsg = new JSONObject();
            c2dmMsg.put("id", 1);
            c2dmMsg.put("method", "mobile_feeder");
            c2dmMsg.put("params", params);
            if (AppUtils.debugEnabled) {
                Log.d("CloudMessageManager", "sendC2DM : " + c2dmMsg.toString());
            }
            // save the token in the preferences
            iManager.saveC2dmToken(token, null);


            // Without a network no send is attempted and the token status is left unchanged; the
            // message goes straight to a retry on request code 0.
            if (!AppUtils.isNetworkAvailable(iManager.getContext())) {
                // no network connection, schedule a retry
                String jsonc2dm = c2dmMsg.toString();
                scheduleRetry(iManager.getContext(), 0, jsonc2dm);
            } else {
                int err = AppUtils.sendCloudMessage(c2dmMsg.toString());
                if (HttpURLConnection.HTTP_OK != err) {
                    // Shares request code 0 with the offline path, so only the newest registration
                    // payload stays pending.
                    scheduleRetry(iManager.getContext(), 0, c2dmMsg.toString());
                    //set the status of the token as delayed.send in the next time
                    iManager.setGcmTokenStatus("delayed");
                } else {
                    //mark the token as sent
                    iManager.setGcmTokenStatus("sent");
                }
                AppUtils.logError("CloudMessageManager", " ... end sendC2DM");
            }


        } catch (JSONException e) {
            ErrorReporter.logError("ATSDK - CloudMessageManager - sendC2DM: " + e.toString());
        }
    }

    /**
     * send the The username and device name message over
     *
     */
    public static int sendAccountData(JSONObject atParams, String userToken) {

        // Unlike the other senders, this one builds device_info and nimbus_source from atParams
        // instead of buildBaseMessage, adds no date and schedules no retry.
        AppUtils.logError("CloudMessageManager", "begin sendAccountData ...");
        
        InternalSettingsManager iManager = InternalSettingsManager.getInstance(null);
        JSONObject deviceAndSource = new JSONObject();
        JSONObject params = new JSONObject();

        try {
            deviceAndSource.put("logged_in", true);
            deviceAndSource.put("GCM", iManager.getC2dmToken());
            deviceAndSource.put("device_type", AppUtils.getDeviceType(iManager.getContext()));
            // getString throws JSONException when a key is missing, so a missing PHONE_NAME,
            // DEVICE_ID_MD5, package, USER_NAME or CLIENT_NAME ends in 706 with nothing sent.
            deviceAndSource.put("device_name", atParams.getString("PHONE_NAME"));
            deviceAndSource.put("device_id", atParams.getString("DEVICE_ID_MD5"));
            deviceAndSource.put("package_name", atParams.getString("package"));
            deviceAndSource.put("api_version", ConstantsHolder.API_VERSION);
            params.put("device_info", deviceAndSource);

            JSONObject nimbusSource = new JSONObject();
            nimbusSource.put("user_email", atParams.getString("USER_NAME"));
            nimbusSource.put("user_token", userToken);
            nimbusSource.put("partner_id", atParams.getString("CLIENT_NAME"));
            params.put("nimbus_source", nimbusSource);

            JSONObject sync = new JSONObject();
            sync.put("id", 1);
            sync.put("method", "mobile_feeder");
            sync.put("params", params);
            
            AppUtils.logError("CloudMessageManager", " ... end sendAccountData ");
            return AppUtils.sendCloudMessage(sync.toString());
            
        } catch (JSONException e) {
            ErrorReporter.logError("ATSDK - CloudMessageManager - syncUsername: " + e.toString());
            return 706;
        }
    }

    /**
     * Sends the buddy phone number.
     */
    public static int sendBuddyNumber(String value) {

        int res = 706;

        try {
            AppUtils.logError("CloudMessageManager", " begin sendBuddyNumber ...");

            JSONObject params = new JSONObject();
            params = buildBaseMessage();
            if (params == null) {
                return res;
            }

            InternalSettingsManager iManager = InternalSettingsManager.getInstance(null);

            JSONObject deviceJson = iManager.getDeviceJson();

            deviceJson.put("trusted_number", value);
            params.put("device_info", deviceJson);

            JSONObject buddyMsg = new JSONObject();
            buddyMsg.put("id", 1);
            buddyMsg.put("method", "mobile_feeder");
            buddyMsg.put("params", params);

            if (AppUtils.debugEnabled) {
                Log.d("CloudMessageManager", "sendC2DM : " + buddyMsg.toString());
            }
            // The number is stored locally before sending, so the local value changes even when
            // the send fails; failures retry on request code 4.
            iManager.setBuddyNumber(value);
            int err = AppUtils.sendCloudMessage(buddyMsg.toString());
            if (HttpURLConnection.HTTP_OK != err) {
                scheduleRetry(iManager.getContext(), 4, buddyMsg.toString());
            }
            AppUtils.logError("CloudMessageManager", " ... end sendBuddyNumber");

            res = err;

        } catch (JSONException e) {
            ErrorReporter.logError("ATSDK - Antitheft Manager - saveBuddyNumber: " + e.toString());
        }

        return res;
    }


    /**
     * store the changed app recovery password on the server
     */
    public static int sendAppPassword(String value) {

        int res = 706;
        AppUtils.logError("CloudMessageManager", " begin sendAppPassword ...");

        try {
            JSONObject params = buildBaseMessage();

            if (params == null) {
                return res;
            }

            InternalSettingsManager iManager = InternalSettingsManager.getInstance(null);
            JSONObject deviceJson = iManager.getDeviceJson();
            deviceJson.put("app_password", value);
            params.put("device_info", deviceJson);

            JSONObject passwordMsg = new JSONObject();
            passwordMsg.put("id", 1);
            passwordMsg.put("method", "mobile_feeder");
            passwordMsg.put("params", params);
            if (AppUtils.debugEnabled) {
                // the message holds the password, so it is not logged
                Log.d("CloudMessageManager", "sendC2DM : app password update");
            }

            // As with the buddy number, the local value is set before sending; failures retry on
            // request code 2.
            iManager.setAppLockValue(value);


            int err = AppUtils.sendCloudMessage(passwordMsg.toString());
            if (HttpURLConnection.HTTP_OK != err) {
                scheduleRetry(iManager.getContext(), 2, passwordMsg.toString());
            }

            AppUtils.logError("CloudMessageManager", "... end sendAppPassword");

            res = err;
        } catch (JSONException e) {
            ErrorReporter.logError("ATSDK - AntitheftManager - saveSMSPassword: " + e.toString());
        }

        return res;
    }

    /**
     * Informs the server of the latest Anti-Theft API version
     */
    public static int sendLatestApiVersion(Context ctx) {
    	AppUtils.logError("CloudMessageManager", " begin sendLatestApiVersion ...");

        int res = 706;
        try {
            JSONObject params = buildBaseMessage();

            if (params == null) {
                return res;
            }

            JSONObject versionUpgradeMsg = new JSONObject();
            versionUpgradeMsg.put("id", 1);
            versionUpgradeMsg.put("method", "mobile_feeder");
            versionUpgradeMsg.put("params", params);
            if (AppUtils.debugEnabled) {
                Log.d("CloudMessageManager", "sendUsernameSync : " + versionUpgradeMsg.toString());
            }

            int err = AppUtils.sendCloudMessage(versionUpgradeMsg.toString());
            if (HttpURLConnection.HTTP_OK != err) {
                scheduleRetry(ctx, 3, versionUpgradeMsg.toString());
            } else {
                // The API version is recorded only after a 200, so after a failure the stored
                // version stays old while request code 3 retries the same JSON.
                InternalSettingsManager.getInstance(null).saveApiVersion();
            }
            AppUtils.logError("CloudMessageManager", "... end sendLatestApiVersion");
            res = err;
        } catch (JSONException e) {
        }

        return res;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppUtils.debugEnabled) {
            Log.d("BDAPP", "antitheft.CloudMessageManager onReceive");
        }
        // Retry alarms from scheduleRetry always carry the GENERIC action and a payload, so they
        // pass these checks.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String json = intent.getStringExtra("payload");
        if (json == null) {
            return;
        }
        /**
         * All C2DM commands are handled into one background thread started from here
         */
        PushCommandTask pushTask = new PushCommandTask(context);
        pushTask.execute(new Intent[]{intent});
    }

    /**
     * Schedule a retry in case sending a message to server failed
     * @param ctx - context
     * @param requestCode - request code
     * @param jsonMsg - json object
     */
    private static void scheduleRetry(Context ctx, int requestCode, String jsonMsg){
        Intent intent = new Intent(ctx, CloudMessageManager.class);
        intent.setAction("com.lantavia.antitheft.intent.action.GENERIC");
        intent.putExtra("request_code", requestCode);
        intent.putExtra("payload", jsonMsg);
        // PendingIntent matching ignores extras, so one request code yields one PendingIntent;
        // FLAG_UPDATE_CURRENT swaps in the newest payload, and setting the alarm again re-arms it
        // instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // RTC alarms do not wake the device. The first delivery comes about 900000 ms (15 minutes)
        // from now, and it then repeats inexactly every 15 minutes.
        mgr.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 900000L, 900000L, pendingIntent);
    }

    /**
     * Builds a basic json object with date, device_info and nimbus_source
     * @return the json object. Can be null in case of errors
     */
    private static JSONObject buildBaseMessage() {
        JSONObject msg = null;
        try {
            msg = new JSONObject();
            JSONObject device_info = InternalSettingsManager.getInstance(null).getDeviceJson();
            // A missing device or user JSON returns null, and so does any exception, so callers
            // send nothing without both identities.
            if (device_info != null) {
                msg.put("device_info", device_info);
            } else {
                return null;
            }
            // Milliseconds since the epoch.
            msg.put("date", System.currentTimeMillis());

            JSONObject user_info = InternalSettingsManager.getInstance(null).getUserJson();
            if (user_info != null) {
                msg.put("nimbus_source", user_info);
            } else {
                return null;
            }
        } catch (Exception e1) {
            msg = null;
        }
        return msg;
    }
}
