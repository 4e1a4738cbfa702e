/*
 * Points the harness at a cloud host that cannot be resolved and checks that the first scan ends
 * with -2 and caches nothing.
 */
package com.lantavia.clueful.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CluefulOfflineTest {

    @Test
    public void unresolvableCloudHostReportsNoNetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a loopback address on an interface that does not exist: the name never resolves
        Harness host = new Harness(context, "http://[::1%nohost]:1", 0, true);
        Harness.installApp("com.example.tracker", 0, "android.permission.READ_CONTACTS");
        CluefulSdk sdk = CluefulSdk.getInstance();
        sdk.initialize(context, host);
        sdk.start();
        host.deliverStartedServices();
        // -2 marks an unreachable host, unlike the -9 a stopped server gives in CluefulErrorTest.
        assertEquals(-2, host.nextEnd());
        assertFalse(CluefulSdk.isDataCached(context));
        host.destroy();
    }
}
