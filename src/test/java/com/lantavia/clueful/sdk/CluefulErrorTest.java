/*
 * Checks that Clueful failures reach the host listener as negative end codes. start before
 * initialize throws ConfigException. Against a cloud that no longer answers, the first scan ends
 * with -9, and after productLicence(true) and refresh it ends with -3.
 */
package com.lantavia.clueful.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import cloud.CloudServer;

import com.bd.android.shared.ConfigException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CluefulErrorTest {

    @Test
    public void refusedModuleAndDownServerReachListener() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudServer cloud = new CloudServer();
        String url = cloud.url();
        // Stopping the server right after taking its URL leaves an address nothing answers.
        cloud.stop();
        // Clueful is a free component here, but the licence server cannot confirm its module
        Harness host = new Harness(context, url, 32, false);
        Harness.installApp("com.example.tracker", 0, "android.permission.READ_CONTACTS");
        CluefulSdk sdk = CluefulSdk.getInstance();
        try {
            sdk.start();
            fail("started before initialization");
        } catch (ConfigException expected) {
        }
        sdk.initialize(context, host);

        sdk.start();
        host.deliverStartedServices();
        assertEquals(-9, host.nextEnd());

        host.productLicence(true);
        sdk.refresh();
        host.deliverStartedServices();
        assertEquals(-3, host.nextEnd());
        host.destroy();
    }
}
