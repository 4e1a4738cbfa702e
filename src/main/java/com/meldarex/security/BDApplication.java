/*
 * Sets up the whole process once, in a fixed order. onCreate publishes itself in the static
 * instance field, then creates the settings, crash reporting, license SDK, anti-theft,
 * web-security, scanner, logging, feature and database singletons. It then activates the stored
 * serial, replays a deferred logout when one is flagged, and arms the daily license alarm. Other
 * classes reach notificationManager and activateSerial through instance, so they depend on
 * onCreate having finished. activateSerial reads the account name and token from antiTheftSdk, so
 * it works only once onCreate has set that field.
 */
package com.meldarex.security;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.StrictMode;

import com.bd.android.shared.ConfigException;
import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.LicenseAction;
import com.bd.android.shared.LicenseActivator;
import com.bd.android.shared.LicenseListener;
import com.bd.android.shared.LicenseProdActivator;
import com.lantavia.antitheft.sdk.AntiTheftManager;
import com.lantavia.scanner.ApkScanner;
import com.lantavia.websecurity.WebSecurityManager;
import com.meldarex.security.antimalware.MalwareDatabase;
import com.meldarex.security.antimalware.PendingAppsDatabase;
import com.meldarex.security.clueful.CluefulScanManager;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * BDApplication class.
 */
@ReportsCrashes(customReportContent = {ReportField.REPORT_ID,
        ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
        ReportField.PACKAGE_NAME,
        ReportField.FILE_PATH, ReportField.PHONE_MODEL, ReportField.BRAND,
        ReportField.PRODUCT, ReportField.ANDROID_VERSION,
        ReportField.BUILD, ReportField.TOTAL_MEM_SIZE,
        ReportField.AVAILABLE_MEM_SIZE, ReportField.CUSTOM_DATA,
        ReportField.IS_SILENT,
        ReportField.STACK_TRACE, ReportField.INITIAL_CONFIGURATION,
        ReportField.CRASH_CONFIGURATION, ReportField.DISPLAY,
        ReportField.USER_APP_START_DATE, ReportField.USER_CRASH_DATE,
        ReportField.DUMPSYS_MEMINFO, ReportField.DEVICE_ID, ReportField.INSTALLATION_ID,
        ReportField.DEVICE_FEATURES, ReportField.ENVIRONMENT, ReportField.SHARED_PREFERENCES,
        ReportField.SETTINGS_SYSTEM, ReportField.SETTINGS_SECURE, ReportField.THREAD_DETAILS}, formKey = "", formUri = "https://crashreports.example/errors", mode = ReportingInteractionMode.SILENT)
public class BDApplication
        extends Application {
    // Set during onCreate; it stays null when getResources() returns null and the whole setup is
    // skipped.
    public static BDApplication instance = null;
    public LicenseManager featureFlags = null;
    private com.bd.android.shared.LicenseActivator sdk = null;
    private AntiTheftManager antiTheftSdk = null;

    public EventLogger eventLogger = null;
    private ApkScanner scanner = null;
    private CluefulScanManager cluefulService = null;
    public String lastPausedClassName = null;
    public boolean pinCheckPending = false;
    public boolean debugFlagTwo = false;
    // AlarmReceiver posts and cancels its notifications through this field.
    public NotificationManager notificationManager = null;

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        // Every step, including assigning instance, is guarded by this check, so a null result
        // leaves the application uninitialised.
        if (getResources() != null) {
            // With logging on, StrictMode logs thread violations, and the VM policy's penaltyDeath
            // kills the process when a SQLite object is leaked.
            if (com.bd.android.shared.AppUtils.isLogEnabled()) {
                StrictMode
                        .setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                                .detectAll().penaltyLog().build());
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects().penaltyLog()
                        .penaltyDeath().build());
            }
            super.onCreate();

            /* Report crashes. */
            ACRA.init(this);

            /* Save instance of the class. */
            instance = this;

            // This is fetched early so it is ready before any alarm can reach AlarmReceiver.
            notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

            /* Initialize the application settings. */
            AppSettings.getInstance(this);
            // getInstance(this) on the line above creates the settings; getExistingInstance only
            // returns that object, so the order matters.
            final AppSettings appSettings = AppSettings.getExistingInstance();
            com.bd.android.shared.AppUtils.getDeviceId2(this);
            ErrorReporter.getInstance(this);
            AppUtils.checkRootAccess();

            /* Initialize the license SDK. */
            sdk = com.bd.android.shared.LicenseActivator
                    .initWithSerial(this, "YOUR_APP_ID",
                            appSettings.getFreeComponents());

            // Marked as initialised only after the license SDK exists.
            com.bd.android.shared.AppUtils.setInitialized();

            // The anti-theft manager is built on the license SDK, so it has to follow
            // initWithSerial.
            antiTheftSdk = AntiTheftManager.getInstance(this, sdk);
            antiTheftSdk.setAlarmSound("beep.mp3");

            /* Initialize the web security SDK. */
            WebSecurityManager.init(this);

            /* Initialize the antimalware scanner. */
            ApkScanner.init(this);

            /* Inititialize logs manager */
            eventLogger = EventLogger.getInstance(this);
            
            /* Initialize feature flags and the application manager. */
            AppManager.getInstance(this);
            // CluefulRemoteService and other code call getExistingInstance on these managers,
            // which is why they are created here at startup.
            LicenseManager.getInstance(this);

            /* Initialize the databases. */
            MalwareDatabase.getInstance(this);
            PendingAppsDatabase.getInstance(this);
            
            /* Clear the pending scans. */
            try {
            	// If the scanner is not configured, the ConfigException is ignored, scanner stays
            	// null, and pending scans are left as they are.
            	scanner = ApkScanner.getInstance();
            	scanner.clearPendingScans();
            } catch (ConfigException ce) {
            }
            
            /* Initialize the CluefulScanManager */
            cluefulService = CluefulScanManager.getInstance();
            // The shared scan manager is made ready before any screen can ask it to scan.
            cluefulService.initializeScanner();

            /* Activate the license.*/
            activateSerial(appSettings.getLicenseKey(), null, false);

            // Only an activated anti-theft account gets the web-security reapply and the
            // deferred-logout check.
            if (antiTheftSdk.isActivated()) {
                try {
                    final boolean isControlled = WebSecurityManager
                            .getInstance().isEnabled();
                    WebSecurityManager.getInstance().setEnabled(
                            isControlled);
                } catch (ConfigException ce) {
                }
                final SharedPreferences settings = getSharedPreferences(
                        "GLOBAL_SHARED_SETTINGS",
                        Context.MODE_PRIVATE);
                // A stored NEED_LOGGED_OUT flag becomes a one-shot WRONG_LOGIN broadcast to
                // AlarmReceiver 5000 ms later, carrying the current account name; the flag is then
                // removed, so this happens once per flag.
                if (settings.getBoolean("NEED_LOGGED_OUT", false)) {
                    final AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

                    final Intent i = new Intent(this, AlarmReceiver.class)
                            .setAction("com.bd.android.shared.WRONG_LOGIN");
                    i.putExtra("username",
                            antiTheftSdk.getAccountName());
                    final PendingIntent alarmIntent = PendingIntent
                            .getBroadcast(this, 0, i,
                                    PendingIntent.FLAG_ONE_SHOT);

                    alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis()
                            + 5000, alarmIntent);
                    // commit writes synchronously, so the flag is gone before startup continues.
                    settings.edit().remove("NEED_LOGGED_OUT").commit();
                }
            }
            // This runs on every process start; scheduleLicenseCheck replaces the existing alarm
            // rather than adding one.
            AlarmReceiver
                    .scheduleLicenseCheck(this);
            try {
                // Opening and closing once forces the database to be created at startup; a
                // SQLException is logged and startup goes on.
                final DatabaseAdapter dbHelper = new DatabaseAdapter(this);
                dbHelper.open();
                dbHelper.close();
            } catch (SQLException sqle) {
                ErrorReporter.logError("BDApplication - Database cannot be created: "
                        + sqle.toString());
            }
        }
    }

    /**
     * Helper method for activating the license.
     * 
     * @param serial Valid License.
     * @param listener {@link LicenseListener} object.
     * @param callgoogle flag passed on to the license activation.
     */
    public final void activateSerial(final String serial,
            final LicenseListener listener, final boolean callgoogle) {
        // The call always uses LicenseAction.NEW_SERIAL. The listener is null from onCreate and an
        // AlarmCallback from the daily alarm, and antiTheftSdk must already be set.
        LicenseProdActivator.initialize(this, serial,
                antiTheftSdk.getAccountName(),
                antiTheftSdk.getAccountToken(), MiscConstants.values, "totaldefense", listener,
                LicenseAction.NEW_SERIAL, callgoogle);
    }
}
