/*
 * Account lifecycle tests on a fresh Fixture: register and logout through AntitheftSdk, location
 * upload from the daily alarm and from low battery, the legacy settings upgrade and the uninstall
 * guard. The callback records only onResult codes, which the tests count to know when an async
 * call has finished.
 */
package com.lantavia.antitheft.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.bd.android.shared.BDHashing;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Fixture f;
    private final List<Integer> results = new ArrayList<>();
    private final AuthCallback callback = new AuthCallback() {
        @Override
        public void onResult(int rc) {
            results.add(rc);
        }

        @Override
        public void onUserActionRequired(Intent intent) {
        }

        @Override
        public void onError(int errorCode) {
        }
    };

    @Before
    public void setUp() throws Exception {
        f = new Fixture(true);
    }

    @After
    public void tearDown() {
        f.cloud.stop();
    }

    @Test
    public void loginRegistersTheDeviceKeepsPinAndNumberInTheCloudAndLogoutUndoesIt() throws Exception {
        AntitheftSdk sdk = AntitheftSdk.getInstance(f.app);
        // The email is given in mixed case and the password already MD5-hashed; the request
        // checked below shows the name sent in lowercase.
        sdk.registerAsync("Owner@Example.com", BDHashing.md5Hash("secret"), "Pixel", null, "totaldefense", callback);
        assertTrue(Fixture.waitFor(() -> results.size() == 1));
        assertEquals(Integer.valueOf(200), results.get(0));
        assertTrue(f.cloud.received("/jose/lithium").get(0).contains("\"USER_NAME\":\"owner@example.com\""));
        assertTrue(f.feeder().contains("\"logged_in\":true"));
        // Login both activates the manager and schedules the alarm aimed at DailyAlarmReceiver.
        assertTrue(f.manager.isActivated() && f.alarmFor(DailyAlarmReceiver.class) != null);

        f.manager.setAppPassword("2468");
        f.manager.setBuddyNumber("+1 555 0100");
        // The uploads are async, so the test polls. The number reaches the cloud with its spaces
        // removed.
        assertTrue(Fixture.waitFor(() -> f.feeder().contains("\"app_password\":\"2468\"")
                && f.feeder().contains("\"trusted_number\":\"+15550100\"")));
        assertTrue(f.manager.checkPin("2468"));

        sdk.logoutAsync(callback);
        assertTrue(Fixture.waitFor(() -> results.size() == 2));
        assertTrue(f.feeder().contains("\"logged_in\":false"));
        // Logout also turns device admin off and cancels the daily alarm.
        assertFalse(f.manager.isActivated() || f.manager.isDeviceAdminEnabled());
        assertNull(f.alarmFor(DailyAlarmReceiver.class));
    }

    @Test
    public void dailyAlarmAndLowBatteryUploadTheLocation() throws Exception {
        f.login();
        ScanResult wifi = new ScanResult();
        wifi.BSSID = "00:11:22:33:44:55";
        // A single scan result, whose BSSID must come back as mac_address.
        shadowOf((WifiManager) f.app.getSystemService(WifiManager.class)).setScanResults(Collections.singletonList(wifi));
        f.app.sendBroadcast(new Intent(f.app, DailyAlarmReceiver.class).setAction(ConstantsHolder.ACTION_UPLOAD_LOCATION));
        Fixture.waitFor(() -> true);
        // Robolectric only records started services, so the DailyAlarmService that the receiver
        // started is built and run by hand.
        Robolectric.buildService(DailyAlarmService.class, f.started(DailyAlarmService.class)).create().startCommand(0, 1);
        // The fix is given after the service has started, so the location request it made receives
        // it.
        f.fix(44.5, 26.1);
        assertTrue(Fixture.waitFor(() -> f.feeder().contains("\"mac_address\":\"00:11:22:33:44:55\"")));

        // Level 10 of scale 100 is a 10 % battery.
        f.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100));
        Fixture.waitFor(() -> true);
        BateryStateService service = Robolectric.buildService(BateryStateService.class, f.started(BateryStateService.class)).create().startCommand(0, 1).get();
        // Moves the main looper on by 3 s of virtual time, so tasks posted with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        f.fix(44.6, 26.2);
        assertTrue(Fixture.waitFor(() -> f.feeder().contains("\"geo_latitude\":44.6")));
        // Wi-Fi that was on, though connected to no network, stays on
        assertTrue(Fixture.waitFor(() -> shadowOf(service).isStoppedBySelf()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(f.app.getSystemService(WifiManager.class).isWifiEnabled());
    }

    @Test
    public void anUpgradeFromTheLegacySettingsKeepsThePin() throws Exception {
        // The new Fixture opens its own server, so the old one is stopped first.
        f.cloud.stop();
        // The legacy settings show a logged-in user and a PIN. The new Fixture starts the SDK on
        // them, and the PIN must still check.
        f.app.getSharedPreferences("LANTAVIA_SETTINGS", 0).edit().putBoolean("USER_LOGGED_IN", true).putString("bd_user_credential", "2468").commit();
        f = new Fixture(true);
        assertTrue(f.manager.checkPin("2468"));
    }

    @Test
    public void uninstallAttemptKeepsDeviceAdminOnlyWhileAPinIsSet() throws Exception {
        Intent uninstall = new Intent(ConstantsHolder.ACTION_UNINSTALL_COMMAND).setPackage(f.app.getPackageName());
        f.manager.setAppPassword("1234");
        f.app.sendBroadcast(uninstall);
        Fixture.waitFor(() -> true);
        // While a PIN is set, the uninstall command leaves device admin on.
        assertTrue(f.manager.isDeviceAdminEnabled());
        f.settings.setAppLockValue(null);
        f.app.sendBroadcast(uninstall);
        Fixture.waitFor(() -> true);
        // With the app lock value cleared, the same command turns device admin off.
        assertFalse(f.manager.isDeviceAdminEnabled());
    }
}
