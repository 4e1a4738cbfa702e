/*
 * Tests of cloud commands on a logged-in Fixture. Each command arrives as a GCM push broadcast,
 * BDIntentService runs on the intent the receiver started, and the test reads what the device
 * policy shadow did and what was reported to the feeder.
 */
package com.lantavia.antitheft.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    private Fixture f;

    @Before
    public void setUp() throws Exception {
        f = new Fixture(true);
        f.login();
    }

    @After
    public void tearDown() {
        f.cloud.stop();
    }

    /** A GCM push with the extras (key, value, ...) through GCMReceiver to BDIntentService. */
    private void push(String... extras) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Extras come as key, value pairs; an odd count would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        f.app.sendBroadcast(intent);
        Fixture.waitFor(() -> true);
        // Waits until the receiver has started BDIntentService, then runs it on the calling
        // thread.
        f.runCommandService();
    }

    @Test
    public void lockMessageAndWipeAreCarriedOutAndReported() throws Exception {
        push("action", "lock", "pin", "4321");
        // The lock PIN becomes the device password through DevicePolicyManager.
        assertEquals("4321", shadowOf(f.dpm).getLastSetPassword());
        assertTrue(f.feeder().contains("\"action\":\"lock\",\"result\":\"LOCK_OK\""));

        push("action", "message", "message", "Call 555 0100", "sound", "true");
        // The message is shown as a started activity carrying the text and the sound flag as
        // extras.
        Intent shown = shadowOf(f.app).getNextStartedActivity();
        assertEquals("Call 555 0100", shown.getStringExtra("message"));
        assertTrue(shown.getBooleanExtra("sound", false));
        assertTrue(f.feeder().contains("\"action\":\"message\",\"result\":\"MESSAGE_OK\""));

        push("action", "wipe");
        assertTrue(f.feeder().contains("\"action\":\"wipe\",\"result\":\"WIPE_OK\""));
        assertEquals(1, shadowOf(f.dpm).getWipeCalledTimes());
    }

    @Test
    public void switchedOffOrAdminlessCommandsReportWhyAndDoNothing() throws Exception {
        push();
        f.settings.setLockEnabled(false);
        push("action", "lock", "pin", "4321");
        f.settings.setLocateEnabled(false);
        push("action", "locate");
        // Without an active admin, the wipe is reported as DEVICE_ADMIN_OFF and never attempted.
        f.dpm.removeActiveAdmin(new ComponentName(f.app, DeviceAdminStatusReceiver.class));
        push("action", "wipe");
        assertNull(shadowOf(f.dpm).getLastSetPassword());
        assertEquals(0, shadowOf(f.dpm).getWipeCalledTimes());
        assertTrue(f.feeder().contains("\"result\":\"LOCK_OFF\""));
        // A switched-off locate shows up as GEO_OFF in the action field, not the result field.
        assertTrue(f.feeder().contains("\"action\":\"GEO_OFF\""));
        assertTrue(f.feeder().contains("\"result\":\"DEVICE_ADMIN_OFF\""));
    }

    @Test
    public void withoutTheLicenceFeatureLockIsRefused() throws Exception {
        f.cloud.stop();
        // Without offline mode, the gate stays closed and the lock is refused with the same
        // LOCK_OFF as when it is switched off.
        f = new Fixture(false);
        f.login();
        push("action", "lock", "pin", "4321");
        assertNull(shadowOf(f.dpm).getLastSetPassword());
        assertTrue(f.feeder().contains("\"result\":\"LOCK_OFF\""));
    }

    @Test
    public void registrationRetryAlarmRegistersAndTheTokenReachesTheCloud() throws Exception {
        // Request code 0 on the gcm_register action makes the receiver start the service with a
        // registration.
        f.app.sendBroadcast(new Intent(f.app, GcmRegistrationReceiver.class).setAction("gcm_register").putExtra("request_code", 0));
        String token = f.runCommandService().getStringExtra("registration_id");
        assertTrue(f.feeder().contains("\"GCM\":\"" + token + "\""));
        // Once the token has reached the cloud, its status is stored as sent.
        assertEquals("sent", f.settings.getGcmTokenStatus());
    }

    @Test
    public void whatTheCloudDidNotTakeIsSentAgainByTheRetryAlarm() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) f.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        String token = f.run(f.registration).getStringExtra("registration_id");
        // While disconnected nothing reaches the feeder, and "[]" is the empty list's string.
        assertEquals("[]", f.feeder());
        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        // Fires by hand the retry alarm that CloudMessageManager scheduled.
        f.alarmFor(CloudMessageManager.class).send();
        assertTrue(Fixture.waitFor(() -> f.feeder().contains("\"GCM\":\"" + token + "\"")));
        // After a delivery succeeds, the retry alarm is cancelled.
        assertTrue(Fixture.waitFor(() -> f.alarmFor(CloudMessageManager.class) == null));
    }
}
