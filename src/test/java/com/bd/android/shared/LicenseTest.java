/*
 * Robolectric tests of product and SDK licence activation against a local CloudServer. Before each
 * test the singletons' instance fields are cleared and the server URL is written to the shared
 * settings, so every test builds its licence objects from scratch. The tests then read the result
 * codes sent to listeners, the gate decisions and the requests the server received.
 */
package com.bd.android.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import cloud.CloudServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    private CloudServer cloud;
    private Context context;
    private final List<Integer> results = new ArrayList<Integer>();

    @Before
    public void pointAtStandIn() throws Exception {
        // Each class must declare a static field named instance, or setUp throws. Without this
        // reset, a singleton built by an earlier test would carry its licence state into the next
        // one.
        for (Class<?> c : new Class<?>[] {Preferences.class, LicenseActivator.class, LicenseProdActivator.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        cloud = new CloudServer();
        context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the URL is stored before Preferences is created on the
        // next line.
        context.getSharedPreferences("GLOBAL_SHARED_SETTINGS", 0).edit().putString("SERVER_URL", cloud.url()).commit();
        Preferences.getInstance(context);
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /**
     * Up to 200 rounds of 25 ms, about 5 s, each running the main looper's pending tasks. It
     * returns quietly on timeout, leaving the later get or assert to fail.
     */
    static void waitFor(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 200 && list.size() < size; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Records every licence result in the order it arrives.
     */
    private LicenseListener recorder() {
        return new LicenseListener() {
            @Override
            public void onLicenseResult(int result) {
                results.add(result);
            }
        };
    }

    @Test
    public void productKeyIsRefusedByTheLicenceServer() throws Exception {
        LicenseProdActivator.initialize(context, "ABCD-1234", null, null, new int[] {7}, "totaldefense",
                recorder(), LicenseAction.NEW_SERIAL, true);
        waitFor(results, 1);
        assertEquals(Integer.valueOf(201), results.get(0));
        JSONObject sent = new JSONObject(cloud.received("/license/activate").get(0));
        assertEquals("NEW_SERIAL", sent.getString("event"));
        // The key is sent as its MD5 digest in uppercase hex, as the true flag produces (see
        // hashingCoversEveryByteOfTheValue), and never in plain form.
        assertEquals(BDHashing.digest(HashAlgorithm.MD5, "ABCD-1234", true), sent.getJSONArray("serials").getString(0));
        // After a refusal, Long.MIN_VALUE marks the remaining time as unknown.
        assertEquals(Long.MIN_VALUE, LicenseProdActivator.getInstance().getRemainingMillis());
        // verifyLicense with no stored serial dispatches one check, then waits for it
        assertEquals(-203, LicenseProdActivator.getInstance().verifyLicense());
        assertEquals(-203, LicenseProdActivator.getInstance().verifyLicense());
    }

    @Test
    public void sdkLicenceCheckIsRefusedAndFeaturesStayLocked() throws Exception {
        LicenseActivator activator = LicenseActivator.initWithSerial(context, "YOUR_APP_ID", 0);
        activator.addListener(new ResultCallback() {
            @Override
            public void onResult(int resultCode) {
                results.add(resultCode);
            }
        });
        waitFor(results, 1);
        assertEquals(Integer.valueOf(201), results.get(0));
        // A refused licence leaves module 101 with the same 201 status the listener got, and both
        // gate checks stay closed.
        assertEquals(201, activator.getModuleStatus(101));
        assertFalse(activator.canUse(101, 8));
        assertFalse(activator.isFeatureAllowed(14));
        // The refused check leaves exactly one alarm scheduled.
        assertEquals(1, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void featureGateFollowsModulesFreeComponentsAndOfflineMode() throws Exception {
        LicenseInfo granted = new LicenseInfo();
        granted.serial = "S";
        // The email field carries the comma-bounded module list that the gate reads here: 101 and
        // 103 are granted, 102 is not.
        granted.email = ",101,103,";
        granted.remainingMillis = 86400000L;
        // A check time of now, with a day left, makes the stored licence current.
        granted.lastCheckTime = System.currentTimeMillis();
        Preferences.currentInstance().saveLicense(granted);
        LicenseActivator activator = LicenseActivator.initWithSerial(context, "YOUR_APP_ID", 32);
        assertTrue(activator.canUse(101, 8));
        // Module 102 is not granted, so only component bits inside the free mask 32 given to
        // initWithSerial pass. 6080 has no bit in common with 32.
        assertFalse(activator.canUse(102, 6080));
        assertTrue(activator.canUse(102, 32));
        assertEquals(200, activator.getModuleStatus(103));
        // A current stored licence opens the gate without any activation request.
        assertTrue(cloud.received("/license/activate").isEmpty());
        activator.setOffline(true);
        // Offline mode opens the gate even for a module and component that were never granted.
        assertTrue(activator.canUse(144, 262144));
    }

    @Test
    public void storedProductLicenceWithTimeLeftOpensTheGateAtStart() {
        // A product key with 5000 days left, stored under the PLIC_ settings, is enough for the
        // SDK gate to open at start with no SDK licence.
        context.getSharedPreferences("GLOBAL_SHARED_SETTINGS", 0).edit().putString("PLIC_LICENSE_KEY", "K")
                .putLong("PLIC_LICENSE_DAYS_LEFT", 5000L).commit();
        assertTrue(LicenseActivator.initWithSerial(context, "YOUR_APP_ID", 0).canUse(101, 8));
    }

    @Test
    public void storedProductSerialReportsItsStatusToTheCloud() throws Exception {
        context.getSharedPreferences("GLOBAL_SHARED_SETTINGS", 0).edit().putString("PLIC_LICENSE_KEY", "K")
                .putString("PLIC_LICENSE_STATUS", "valid").putLong("PLIC_LICENSE_DAYS_LEFT", 5000L)
                .putLong("PLIC_LICENSE_LAST_CHECK", System.currentTimeMillis()).commit();
        LicenseProdActivator.initialize(context, "K", "user@example.com", "token", new int[] {7}, "totaldefense",
                recorder(), LicenseAction.NEW_SERIAL, false);
        waitFor(results, 1);
        assertEquals(Integer.valueOf(200), results.get(0));
        assertEquals(200, LicenseProdActivator.getInstance().verifyLicense());
        // The feeder report goes out on another thread, so the server itself is polled for up to 5
        // s instead of the looper.
        List<String> feeder = cloud.received("/antitheft/feeder");
        for (int i = 0; i < 200 && feeder.isEmpty(); i++) {
            Thread.sleep(25);
            feeder = cloud.received("/antitheft/feeder");
        }
        JSONObject device = new JSONObject(feeder.get(0)).getJSONObject("params").getJSONObject("device_info");
        // A valid stored status is reported to the cloud as LICENSE_PREMIUM.
        assertEquals("LICENSE_PREMIUM", device.getString("license_status"));
        assertNotNull(device.getString("device_id"));
    }
}
