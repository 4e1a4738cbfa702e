/*
 * Static helpers shared by the app: server addressing, a device identifier, device and display
 * queries, a daily alarm, debug logging, version tracking and launching the home screen. Server
 * addressing is shared state guarded by the class lock: setServerUrl replaces the built-in hosts
 * and licence URL, and getServerHosts, getLicenseUrl and getServiceUrl read it. Several helpers
 * keep state in Preferences, such as the cached device id, the stored version code and the
 * debug-mode flag that gates logError and logToExternalFile. sendCloudMessage reduces a server
 * reply to an int code, and isRetryableError sorts such codes.
 */
package com.bd.android.shared;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppUtils {

    /**
     * Set once, when the class is initialized, from Preferences.isDebugMode(); logError does not
     * read it and calls isLogEnabled() on each use instead.
     */
    public static boolean debugEnabled = isLogEnabled();

    /**
     * Set by setInitialized(); nothing in this class clears it.
     */
    private static boolean initialized = false;

    /**
     * Null until setServerUrl stores a one-element array; while null, getServerHosts returns the
     * defaults and getServiceUrl returns URLs unchanged.
     */
    private static String serverHosts[] = null;

    private final static String defaultServerHosts[] = { "cloud.vendor.example", "cloud.vendor.example", "main.cloud.vendor.example",
            "node1.main.cloud.vendor.example" };

    /**
     * Null until setServerUrl derives it; until then getLicenseUrl returns the built-in licence
     * URL.
     */
    private static String licenseUrl = null;

    /**
     * Posts the payload to the feeder endpoint and reduces the reply to one int: 200 when an HTTP
     * 200 body has result.status equal to "updated", 501 for any other status, -107 when result or
     * status is missing, -108 when the body is not valid JSON, and the HTTP status itself
     * otherwise. Example: an HTTP 200 body {"result":{"status":"pending"}} yields 501, while HTTP
     * 404 yields 404.
     */
    public static int sendCloudMessage(final String pCloudMessage) {
        // malformed server response unless the server confirms otherwise
        int rc = -107;
        // Send cloud message to license server
        AppUtils.logError("BDUtils", " sendCloudMessage with payload = " + pCloudMessage);
        HttpResult ri = new HttpManagerBuilder().build().postString(
                Endpoints.feederEndpoint,
                pCloudMessage);

        if (ri.statusCode == HttpURLConnection.HTTP_OK) {
            // Verify if Server responded OK
            try {
                // A JSONException from this parse or from the getters below reaches the catch and
                // becomes -108.
                JSONObject serverResponse = new JSONObject(ri.content);

                if (serverResponse.has("result")) {
                    JSONObject innerResponse = serverResponse.getJSONObject("result");

                    if (!innerResponse.has("status")) {
                        AppUtils.logError("BDUtils", " return sendCloudMessage E_MALFORMED_SERVER_RESPONSE");

                        return rc;
                    }

                    if (innerResponse.getString("status").equals("updated")) {
                        rc = 200;
                        AppUtils.logError("BDUtils", " return sendCloudMessage HTTP_OK");
                    } else {
                        rc = 501;
                        AppUtils.logError("BDUtils", " return sendCloudMessage E_HTTP_501");
                    }
                } else {
                    AppUtils.logError("BDUtils", " return sendCloudMessage E_MALFORMED_SERVER_RESPONSE");

                    return rc;
                }
            } catch (JSONException e) {
                AppUtils.logError("BDUtils", " return sendCloudMessage E_UNKNOWN_COMMUNICATION_PROBLEM");

                return -108;
            }
        } else {
            // Non-200 responses pass the status code through, so callers get HTTP codes such as
            // 404 or 503 mixed with this method's negative codes.
            rc = ri.statusCode;
            AppUtils.logError("BDUtils", " return sendCloudMessage ri.ErrorType = " + ri.statusCode);
        }
        return rc;
    }

    /**
     * Synchronized with setServerUrl, so readers see serverHosts and licenseUrl change together.
     */
    public static synchronized String[] getServerHosts() {
        return serverHosts == null ? defaultServerHosts : serverHosts;
    }

    public static synchronized String getLicenseUrl() {
        return licenseUrl == null ? "https://portal.vendor.example/license/activate" : licenseUrl;
    }

    /**
     * Points the cloud hosts and the licence URL at one server, from the SERVER_URL setting.
     */
    static synchronized void setServerUrl(String url) {
        // serverHosts must be assigned before the getServiceUrl call below, which builds the URL
        // from serverHosts[0]; in the other order licenseUrl would stay the built-in URL.
        serverHosts = new String[] { url };
        licenseUrl = getServiceUrl("https://portal.vendor.example/license/activate");
    }

    /**
     * Returns the built-in URL, or its path on the server that the SERVER_URL setting names.
     */
    public static synchronized String getServiceUrl(String builtInUrl) {
        if (serverHosts == null) {
            return builtInUrl;
        }
        return serverHosts[0] + builtInUrl.replaceFirst("^[a-z]+://[^/]*", "");
    }

    public static void setInitialized() {
        initialized = true;
    }

    /**
     * Before setInitialized() this always answers true; afterwards readiness follows
     * Preferences.isEulaAccepted().
     */
    public static boolean isReady() {
        if (!initialized) {
            return true;
        } else {
            return Preferences.isEulaAccepted();
        }
    }

    /**
     * Null or empty referrers, or no current Preferences instance, leave Preferences untouched.
     */
    public static void setKey(String referrer) {
        Preferences pref = Preferences.currentInstance();
        if (pref != null) {
            if (referrer != null && referrer.length() != 0) {
                pref.setReferrerIfAbsent(referrer);
            }
        }
    }

    /**
     * Expects Preferences.currentInstance() to already exist.
     */
    public static synchronized void commitPreferences() {
        Preferences p = Preferences.currentInstance();
        p.clearForceMybdSync();
    }

    public static synchronized void resetLicenseState() {
        Preferences.acceptEula(true);
    }

    /**
     * The user key has no storage of its own: it is written as the Preferences device name, and
     * getUserKey reads that same value back.
     */
    public static synchronized void setUserKey(String userkey) {
        Preferences prefs = Preferences.currentInstance();
        prefs.setDeviceName(userkey);
    }

    public static synchronized String getUserKey() {
        Preferences prefs = Preferences.currentInstance();
        return prefs.getDeviceName();
    }

    /**
     * Joins language and country from the default locale, dropping an empty part: "en" and "US"
     * give "en_US", an empty language with "US" gives "US", and both empty give null.
     */
    public static synchronized String getLocaleCode() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        String result = null;

        if ((language.length() == 0) && (country.length() == 0)) {
            result = null;
        } else if (language.length() == 0) {
            result = country;
        } else if (country.length() == 0) {
            result = language;
        } else {
            result = language + "_" + country;
        }
        return result;
    }

    /**
     * Month/day/four-digit year, a comma, then 24-hour hours:minutes:seconds in the default time
     * zone; ErrorReporter stores this string as each report's date.
     */
    public static synchronized String getTimestamp() {
        String timestamp = "";

        Calendar cal = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy, HH:mm:ss");

        timestamp = sdf.format(cal.getTime());

        return timestamp;
    }

    /**
     * Returns the id cached in Preferences, computing and storing it on first use so later calls
     * return the same value even when the fallback below is random. A null context gives null.
     */
    public static String getDeviceId2(Context context) {
        Preferences p = Preferences.getInstance(context);
        if (context == null) {
            return null;
        }

        // Try to retrieve cached device id from shared prefs ...

        String id = p.getDeviceId();

        if (id == null) {

            // We need to compute the ID.
            // First try to retrieve the IMEI. If that fails, try the Wi-Fi MAC address, then the ANDROID_ID

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A telephony id that is non-null and lacks the rejected prefix is used as is; the
            // Wi-Fi and ANDROID_ID fallbacks run only otherwise, the same rule getImei applies.
            String tmDeviceId = tm.getDeviceId();

            if (null == tmDeviceId || tmDeviceId.startsWith("004999")) {

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wInfo = wifiManager.getConnectionInfo();
                    tmDeviceId = wInfo.getMacAddress();
                }

                if (null == tmDeviceId) {
                    // ANDROID_ID is read only when the Wi-Fi manager is missing or gave no MAC
                    // address.
                    tmDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }

                // Generate a random id for devices that don't provide a usable one; it is cached in Preferences
                if (null == tmDeviceId || tmDeviceId.equals("9774d56d682e549c")) {
                    tmDeviceId = UUID.randomUUID().toString();
                }
            }

            // Digest whichever identifier was found
            id = BDHashing.digest(HashAlgorithm.MD5, tmDeviceId, false);

            // The digest, not the raw identifier, is what gets stored and returned.
            Preferences.setDeviceId(id);
        }

        return id;
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * A tablet means the shorter screen side exceeds 600 dp; on API level 10 and below the answer
     * is always false. Example: 1200x1920 px at density 2.0 is 600x960 dp, and 600 is not above
     * 600, so that screen counts as a phone.
     */
    public static synchronized boolean isTablet(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return false;
        } else {

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.getDefaultDisplay().getMetrics(metrics);
            float widthInPixels = metrics.widthPixels;
            float heightInPixels = metrics.heightPixels;
            float widthInDp = widthInPixels / metrics.density;
            float heightInDp = heightInPixels / metrics.density;
            float screenSizeInDp = Math.min(widthInDp, heightInDp);

            if (screenSizeInDp > 600) {
                // smallest side wider than 600 dp
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * True as soon as any network is connected or connecting; any exception, such as from a null
     * context, is swallowed and reported as false.
     */
    public synchronized static boolean isNetworkAvailable(Context context) {
        boolean retVal = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            final NetworkInfo[] netinfos = connMgr.getAllNetworkInfo();
            for (int i = 0; i < netinfos.length; i++) {
                if (netinfos[i].isConnectedOrConnecting()) {
                    return true;
                }
            }

        } catch (Exception e) {
        }

        return retVal;
    }

    public static boolean isValidEmail(String email) {
        // Local part of letters, digits, _, -, . or +; domain of letters, digits, _, - or .; then
        // a dot and 2 to 4 letters at the end, so a final label of five or more letters fails.
        return Pattern.compile("^([A-Za-z0-9_\\-\\.+])+@([A-Za-z0-9_\\-\\.])+\\.([A-Za-z]{2,4})$").matcher(email).matches();
    }

    /**
     * Arms a daily inexact repeating RTC alarm that broadcasts pAction to AlarmReceiver, starting
     * tomorrow; RTC alarms do not wake a sleeping device.
     */
    static void scheduleLicenseCheck(Context context, String pAction) {
        int check_license_hour = 8;

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(pAction);
        // Request code 1314 with FLAG_CANCEL_CURRENT makes a repeat call with the same action
        // replace the earlier alarm rather than add one; intents with different actions are
        // distinct, so each action keeps its own alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1314, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AppUtils.logError("BDUtils", "begin getNextCheckProdLicense(..) before call Calendar.getInstance();");
        Calendar calendar = Calendar.getInstance();
        AppUtils.logError("BDUtils", "begin getNextCheckProdLicense(..) after call Calendar.getInstance();");

        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // 8 plus nextInt(14) gives an hour from 8 to 21; with a random minute from 0 to 59, the
        // first run falls between 08:00 and 21:59.
        calendar.set(Calendar.HOUR_OF_DAY, (check_license_hour + new Random().nextInt(14)));
        calendar.set(Calendar.MINUTE, new Random().nextInt(60));
        calendar.set(Calendar.SECOND, 0);

        AppUtils.logError("BDUtils", "Setting next checkLicense for " + pAction + " : " + calendar.getTime().toString());

        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    static synchronized void logToExternalFile(String data) {
        // A stored timestamp of 0 marks the first call: it records now as the start and makes this
        // call truncate the file, while later calls append. The timestamp is recorded even when
        // debug mode is off, so the one-hour window starts at the first call.
        boolean start = (Preferences.getStartLoggingTimestamp() == 0) ? true : false;

        if (start) {
            Preferences.setStartLoggingTimestamp(System.currentTimeMillis());
        }

        if (Preferences.isDebugMode()) {
            // log only during the first hour after logging started
            if (((System.currentTimeMillis() - Preferences.getStartLoggingTimestamp()) <= 3600000L)) {
                // check if external storage is available
                boolean externalStorageAvailable = false;
                boolean externalStorageWriteable = false;
                String state = Environment.getExternalStorageState();

                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // we can read and write the media
                    externalStorageAvailable = externalStorageWriteable = true;
                } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    // we can only read the media
                    externalStorageAvailable = true;
                    externalStorageWriteable = false;
                } else {
                    // something else is wrong. it may be one of many other states, but all we need  to know is we can neither read nor write
                    externalStorageAvailable = externalStorageWriteable = false;
                }

                // write only when the media is writeable
                if (externalStorageAvailable && externalStorageWriteable) {
                    try {
                        // The file sits at the root of external storage; each entry is followed by
                        // a row of asterisks between blank lines.
                        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "bdhttp.txt");
                        FileWriter writer = new FileWriter(root, start ? false : true);
                        try {
                            writer.write(data);
                            writer.write("\n\n");
                            writer.write("*******************************************************");
                            writer.write("\n\n");
                        } finally {
                            writer.close();
                        }
                    } catch (Exception e) {
                        // Write failures are reported through ErrorReporter, not thrown.
                        ErrorReporter.logError("BDAndroidShared - BDUtils - LogToFile: " + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Reads FLAG_DEBUGGABLE from this package's ApplicationInfo; any lookup failure gives false.
     * ErrorReporter uses this to decide whether to echo reports to logcat.
     */
    public synchronized static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            PackageManager pm = context.getPackageManager();

            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);

            debuggable = (0 != (appinfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
        }

        return debuggable;
    }

    /**
     * Reads Preferences on each call, so a change of debug mode affects logError at once, unlike
     * the debugEnabled field.
     */
    public synchronized static boolean isLogEnabled() {
        return Preferences.isDebugMode();
    }

    /**
     * Returns the first non-loopback address met while walking interfaces in enumeration order,
     * IPv4 or IPv6; null when there is none or enumeration throws SocketException.
     */
    static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ErrorReporter.logError("BDAndroidShared - BDUtils - getLocalIpAddress: " + ex.toString());
        }
        return null;
    }

    /**
     * Logs at error level whatever the message, and only while debug mode is on; a null tag
     * becomes "ShieldApp".
     */
    public synchronized static void logError(String tag, String message) {
        if (AppUtils.isLogEnabled()) {
            if (tag == null) {
                tag = "ShieldApp";
            }
            Log.e(tag, message);
        }
    }

    /**
     * True only for the listed codes, which include the -107, -108 and 501 that sendCloudMessage
     * returns; 200 and any unlisted code give false.
     */
    public synchronized static boolean isRetryableError(final int errorCode) {
        boolean err = false;
        switch (errorCode) {
        case -203:
        case -202:
        case -201:
        case -112:
        case -111:
        case -110:
        case -109:
        case -108:
        case -107:
        case 400:
        case 401:
        case 403:
        case 404:
        case 500:
        case 501:
        case 503:
            err = true;
            break;
        }
        return err;
    }

    /**
     * Starts the generic home intent only when its resolved target is one of the installed home
     * activities; otherwise, or if that start throws, it tries each home activity in turn until
     * one starts.
     */
    public static void goHome(Context context) {

        final PackageManager pm = context.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final ResolveInfo ri = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        ComponentName launcherApp = null;

        // resolveActivity can return null; a non-null result still has to pass the membership
        // check below before the generic intent is used.
        if (null != ri && null != ri.activityInfo) {
            launcherApp = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }

        List<ResolveInfo> homeApps = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                PackageManager.MATCH_DEFAULT_ONLY);

        boolean found = false;

        if (null != launcherApp) {
            for (ResolveInfo app : homeApps) {
                final ComponentName appName = new ComponentName(app.activityInfo.packageName, app.activityInfo.name);
                if (0 == launcherApp.compareTo(appName)) {
                    found = true;
                    break;
                }
            }
        }

        if (found) {
            try {
                context.startActivity(intent);
                return;
            } catch (Exception ex) {
                // Fall through to the iteration on all launchers.
            }
        }

        for (ResolveInfo app : homeApps) {
            final ComponentName appName = new ComponentName(app.activityInfo.packageName, app.activityInfo.name);
            // NEW_TASK is needed because the context need not be an Activity.
            final Intent appIntent = new Intent().setComponent(appName).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            try {
                context.startActivity(appIntent);
                break;
            } catch (Exception e) {
                continue;
            }
        }
    }

    public static boolean isJellyBeanOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public synchronized static String getDeviceType(Context context) {
        return isTablet(context) ? "tablet" : "phone";
    }

    /**
     * Same telephony id rule as getDeviceId2, without fallbacks: null when there is no
     * TelephonyManager, no id, or the id has the rejected prefix.
     */
    public synchronized static String getImei(final Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        String tmDeviceId = tm.getDeviceId();
        if (null == tmDeviceId || tmDeviceId.startsWith("004999")) {
            tmDeviceId = null;
        }
        return tmDeviceId;
    }

    /**
     * Maps the current rotation and whether width or height is longer to an
     * ActivityInfo.SCREEN_ORIENTATION_* value. Example: a natural-portrait phone at ROTATION_90
     * reports 1920x1080, so naturalPortrait is true and the result is LANDSCAPE; a
     * natural-landscape tablet at ROTATION_90 reports 1200x1920, naturalPortrait is false and the
     * result is PORTRAIT.
     */
    @SuppressLint("InlinedApi")
    public static int getDisplayOrientation(Context context) {

        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();

        int screenWidth = 0;
        int screenHeight = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // true when the natural orientation of the device is portrait
        boolean naturalPortrait = ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && screenHeight > screenWidth)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && screenWidth > screenHeight);

        // A square display fails both tests above and is handled as natural landscape.
        int displayOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        if (!naturalPortrait) {
            switch (rotation) {
            case Surface.ROTATION_90:
                displayOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_180:
                // reverse landscape
                displayOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case Surface.ROTATION_270:
                // reverse portrait
                displayOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_0:
            default:
                // assume landscape
                displayOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            }
        } else {
            switch (rotation) {
            case Surface.ROTATION_90:
                displayOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                // reverse portrait
                displayOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                // reverse landscape
                displayOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case Surface.ROTATION_0:
            default:
                // assume portrait
                displayOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            }
        }

        return displayOrientation;
    }

    /**
     * Returns this package's versionCode, or -1 when the context or PackageManager is null or the
     * lookup throws.
     */
    private static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            if (null != context) {
                final PackageManager pm = context.getPackageManager();

                if (null != pm) {
                    try {
                        PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
                        if (null != packInfo) {
                            versionCode = packInfo.versionCode;
                        }
                    } catch (Exception ex) {
                        // cannot determine version code
                    }
                }
            }
        } catch (Exception ex) {
            // cannot determine version code
        }
        return versionCode;
    }

    /**
     * 1: First run: There is no versionCode stored in the preferences 0: Same running version 2: Installed version is older than the running version -1: running version is older
     * or cannot be determined -2: context has invalid value
     */
    public synchronized static int checkVersionChange(Context context) {
        // Stays -1 when the running code is lower than the stored one or could not be read, since
        // getVersionCode's -1 falls below any stored code of 0 or more. Example: stored 41,
        // running 42 gives 2.
        int result = -1;

        if (null == context) {
            result = -2;
        } else {
            Preferences p = Preferences.currentInstance();
            if (null == p) {
                p = Preferences.getInstance(context);
            }

            // -1 here means no code was ever stored. This method only reads, so unless
            // storeVersionCode is called afterwards every later call reports the same change.
            int prefsVersionCode = p.getAppVersionCode();

            if (-1 == prefsVersionCode) {
                // first run, the local app does not contain the stored versionCode!
                result = 1;
            } else {
                int runningVersionCode = getVersionCode(context);
                if (runningVersionCode == prefsVersionCode) {
                    // no app update detected
                    result = 0;
                } else if (runningVersionCode > prefsVersionCode) {
                    // new version detected
                    result = 2;
                }
            }
        }

        return result;
    }

    public synchronized static void storeVersionCode(Context context) {
        // If the running code cannot be read, -1 is stored, which checkVersionChange later reads
        // as a first run.
        int runningVersionCode = getVersionCode(context);

        Preferences p = Preferences.currentInstance();
        if (null == p) {
            p = Preferences.getInstance(context);
        }
        p.setAppVersionCode(runningVersionCode);
    }

    /**
     * Returns the current connection info, or null when the WifiManager service is unavailable.
     */
    public synchronized static WifiInfo getWifiInfo(final Context context) {

        WifiInfo retVal = null;

        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (null == wifiManager) {
            return retVal;
        }

        retVal = wifiManager.getConnectionInfo();

        return retVal;
    }

    /**
     * Returns a raw List of ApplicationInfo for installed applications that have a launch intent,
     * or an empty list when there is no PackageManager. An app whose package info lookup throws
     * NameNotFoundException is logged and left out.
     */
    public synchronized static List getLaunchableApps(final Context context) {

        // assuming that the package manager is available!
        final PackageManager pm = context.getPackageManager();

        final List appInfos = new LinkedList();

        if (null == pm) {
            return appInfos;
        }

        List packageInfos = pm.getInstalledApplications(0);

        Iterator i = packageInfos.iterator();
        while (i.hasNext()) {
            ApplicationInfo packageInfo = (ApplicationInfo) i.next();
            try {
                if (null != pm.getLaunchIntentForPackage(packageInfo.packageName)) {
                    int flag = pm.getPackageInfo(packageInfo.packageName, 0).applicationInfo.flags;

                    appInfos.add(packageInfo);
                }
            } catch (PackageManager.NameNotFoundException ex) {
                logError("BDUtils", "getInstalledApps(..) " + ex.getMessage());
            }
        }
        return appInfos;
    }
}
