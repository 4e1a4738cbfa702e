package com.bd.android.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cloud.CloudServer;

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

    @Before
    public void pointAtStandIn() throws Exception {
        cloud = new CloudServer();
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("GLOBAL_SHARED_SETTINGS", 0).edit().putString("SERVER_URL", cloud.url()).commit();
        Preferences.getInstance(context);
    }

    @After
    public void stop() {
        cloud.stop();
    }

    static void waitFor(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 200 && list.size() < size; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void productKeyIsRefusedByTheLicenceServer() throws Exception {
        final List<Integer> results = new ArrayList<Integer>();
        LicenseProdActivator.initialize(context, "ABCD-1234", null, null, new int[] {7}, "totaldefense",
                new LicenseListener() {
                    @Override
                    public void onLicenseResult(int result) {
                        results.add(result);
                    }
                }, LicenseAction.NEW_SERIAL, true);
        waitFor(results, 1);
        assertEquals(Integer.valueOf(201), results.get(0));
        JSONObject sent = new JSONObject(cloud.received("/license/activate").get(0));
        assertEquals("NEW_SERIAL", sent.getString("event"));
        assertEquals(BDHashing.digest(HashAlgorithm.MD5, "ABCD-1234", true), sent.getJSONArray("serials").getString(0));
        assertTrue(LicenseProdActivator.getInstance().getRemainingMillis() <= 0);
    }
}
