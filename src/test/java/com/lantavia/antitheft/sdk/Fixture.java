/*
 * Rebuilds the anti-theft SDK singletons for each test and starts the SDK on the test application
 * against a local CloudServer. It also has helpers to feed in SMS, pushes, location fixes and
 * alarms, and to read what was uploaded. Constructing it clears the singletons, writes the server
 * URL, sets up the licence gate and the manager, and waits for the first-start registration, so a
 * test may call the helpers right away.
 */
package com.lantavia.antitheft.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cloud.CloudServer;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.ProductLicence;
import com.bd.android.shared.LicenseActivator;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** A fresh anti-theft SDK on the test's application, started as BDApplication starts it, against the stand-in cloud. */
final class Fixture {
    static final String SENDER = "+15551234";
    /**
     * Each class must declare a static field named instance, or the constructor throws. Clearing
     * these fields makes the SDK start as if the process were new.
     */
    private static final String[] SINGLETONS = {"com.bd.android.shared.Preferences", "com.bd.android.shared.LicenseActivator",
            "com.lantavia.applock.sdk.AppLockSdk", "com.lantavia.applock.sdk.AppLockSettings", "com.lantavia.applock.sdk.LockScreen",
            "com.lantavia.antitheft.sdk.InternalSettingsManager", "com.lantavia.antitheft.sdk.AntiTheftManager",
            "com.lantavia.antitheft.sdk.LockManager", "com.lantavia.antitheft.sdk.LocationTracker"};

    final Application app = RuntimeEnvironment.getApplication();
    final CloudServer cloud = new CloudServer();
    final DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
    final AntiTheftManager manager;
    final InternalSettingsManager settings;
    /** The push registration a first start hands to BDIntentService (null on a later start). */
    Intent registration;

    /** licensed: the test writes what a product licence with time left leaves (LicenseActivator offline). */
    Fixture(boolean licensed) throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Written before any singleton is built, so they all see this server.
        app.getSharedPreferences("GLOBAL_SHARED_SETTINGS", 0).edit().putString("SERVER_URL", cloud.url()).commit();
        // Granted before the SDK starts, so its phone state and location calls are allowed.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION");
        LicenseActivator licence = LicenseActivator.initWithSerial(app, "YOUR_APP_ID", 0);
        // The gate is set up after LicenseActivator is built but before the manager receives it.
        ProductLicence.timeLeft(licensed);
        // A non-zero version change means a first start, the only case in which a registration
        // intent is expected.
        boolean firstStart = AppUtils.checkVersionChange(app) != 0;
        manager = AntiTheftManager.getInstance(app, licence);
        manager.setAlarmSound("beep.mp3");
        settings = InternalSettingsManager.getInstance(null);
        // The active admin is set after the manager starts, so admin commands are possible in
        // every test.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdminStatusReceiver.class));
        // The waitFor result is ignored, so a first start that never starts BDIntentService leaves
        // registration null.
        waitFor(() -> !firstStart || (registration = started(BDIntentService.class)) != null);
        // Clearing the list means later calls to started() see only the services the test itself
        // causes.
        shadowOf(app).clearStartedServices();
    }

    /** The account state a login leaves. */
    void login() {
        settings.saveUserAccount("owner@example.com", "session", null, "phone", "totaldefense");
    }

    /** The SMS arriving from SENDER as the system's ordered broadcast (a UCS-2 SMS-DELIVER PDU). */
    void sms(String text) throws Exception {
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // A fixed header, then a one-byte length. A body longer than 255 bytes, which is more than
        // 127 characters in UTF-16BE, would wrap in the byte cast.
        pdu.write(new byte[] {0, 4, 8, (byte) 0x91, 0x51, 0x55, 0x21, 0x43, 0, 8, 0x42, 0x10, 0x10, 0, 0, 0, 0, (byte) body.length});
        pdu.write(body);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu.toByteArray()});
        // Sent as an ordered broadcast, as the system delivers SMS; waitFor(() -> true) then idles
        // the looper once.
        app.sendOrderedBroadcast(intent, null);
        waitFor(() -> true);
    }

    /** The next service of the class the code started (others started before it are passed over), or null. */
    Intent started(Class<?> service) {
        // Each getNextStartedService call removes the intent it returns, so intents for other
        // classes are lost.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs BDIntentService on the next intent the code starts it with (waiting for it); returns that intent. */
    Intent runCommandService() throws Exception {
        Intent[] next = new Intent[1];
        // One-element array, because the lambda cannot assign a local variable.
        waitFor(() -> (next[0] = started(BDIntentService.class)) != null);
        return run(next[0]);
    }

    Intent run(Intent intent) {
        // Builds and creates the service, then calls onHandleIntent directly on the test thread,
        // so the work is done when run returns.
        Robolectric.buildService(BDIntentService.class, intent).create().get().onHandleIntent(intent);
        return intent;
    }

    /** A precise location fix now, as the GPS provider reports it. */
    void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // A 10 m accuracy, with the time set to now, so the fix counts as precise and current.
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The operation of the alarm set for the receiver, or null. */
    PendingIntent alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms without an operation are skipped.
            ComponentName target = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (target != null && target.getClassName().equals(receiver.getName())) {
                return alarm.operation;
            }
        }
        return null;
    }

    String feeder() {
        // The list's string form, so "[]" means nothing has been received and substring checks
        // cover every message.
        return cloud.received("/antitheft/feeder").toString();
    }

    /** Idles the main looper until the condition holds (at most 5 s). */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 25 ms, about 5 s. The condition is checked after each idle, so a condition
        // that is always true idles the looper exactly once.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }
}
