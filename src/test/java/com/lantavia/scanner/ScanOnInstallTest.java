/*
 * Follows the install-time scan from the broadcast onward. PACKAGE_ADDED must resolve to
 * ScanReceiver through its manifest filter, and the receiver queues a BDScanOnInstallService start
 * that the test runs by hand. The service hashes the APK, sends the hash and then the package data
 * to the cloud, and broadcasts the verdict and a progress message. A second test shows the service
 * stops itself, sending nothing, when either the licence or the setting is missing.
 */
package com.lantavia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.bd.android.shared.BDHashing;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanOnInstallTest {

    /** PACKAGE_ADDED reaches ScanReceiver (its manifest filter), which starts the install service. */
    private static Intent packageAdded(String pkg) {
        Context context = RuntimeEnvironment.getApplication();
        // The package: URI gives the intent the data scheme that the receiver's filter requires.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        boolean declared = false;
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(added, 0)) {
            // The OR keeps the flag true once any resolved receiver is ScanReceiver.
            declared |= ScanReceiver.class.getName().equals(info.activityInfo.name);
        }
        assertTrue(declared);
        new ScanReceiver().onReceive(context, added);
        // Robolectric records startService instead of running the service; this returns that
        // recorded intent, or null if none was queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void newPackageIsHashedSentWithItsDataAndItsVerdictBroadcast() throws Exception {
        Scanning.start(true).setScanEnabled(true);
        File apk = Scanning.file(RuntimeEnvironment.getApplication().getCacheDir(), "base.apk", "dropper");
        Scanning.install("com.example.dropper", apk, 0);
        Scanning.cloud.knownBad.put("com.example.dropper", "Android.Dropper.A");

        Intent start = packageAdded("com.example.dropper");
        assertEquals("com.example.dropper", start.getStringExtra("packageName"));
        // Runs the service by hand on the queued intent, with start id 1.
        Robolectric.buildService(BDScanOnInstallService.class, start).create().startCommand(0, 1);

        Intent result = Scanning.awaitBroadcast("com.lantavia.scanner.ON_INSTALL_SCAN_RESULT");
        ResultInfo info = ((ArrayList<ResultInfo>) result.getSerializableExtra("RESULT_LIST")).get(0);
        assertEquals("com.example.dropper", info.packageName);
        assertEquals(1, info.result);
        assertEquals("Android.Dropper.A", info.threatName);
        assertTrue(info.flagged);
        // The progress broadcast is expected with PROGRESS_TYPE 2.
        assertEquals(2, Scanning.awaitBroadcast("com.lantavia.scanner.ON_INSTALL_SCAN_PROGRESS").getIntExtra("PROGRESS_TYPE", 0));

        // first the hash (unknown, the cloud answers 100), then the package data
        List<String> sent = Scanning.cloud.received("/jose/scanner_v2");
        // The first request carries the file's MD5 under "h". The second carries the manifest
        // under "m", with the package name in "p" and permissions in "u". Of the two requested
        // permissions, only android.permission.INTERNET appears, shortened to INTERNET.
        assertEquals(BDHashing.md5OfFile(apk.getPath()), new JSONObject(sent.get(0)).getString("h"));
        JSONObject manifest = new JSONObject(sent.get(1)).getJSONObject("m");
        assertEquals("com.example.dropper", manifest.getString("p"));
        assertEquals("[\"INTERNET\"]", manifest.getJSONArray("u").toString());
    }

    @Test
    public void installScanNeedsTheLicenceAndTheSetting() throws Exception {
        // false leaves the product licence with no time left, so the service must stop before
        // scanning.
        ApkScanner scanner = Scanning.start(false);
        scanner.setScanEnabled(true);
        Intent start = packageAdded("com.example.a");
        BDScanOnInstallService unlicensed = Robolectric.buildService(BDScanOnInstallService.class, start).create().startCommand(0, 1).get();
        assertTrue(shadowOf(unlicensed).isStoppedBySelf());

        // start(true) also clears the cloud's request log, so the final emptiness check covers
        // only the second run.
        Scanning.start(true);
        scanner.setScanEnabled(false);
        BDScanOnInstallService off = Robolectric.buildService(BDScanOnInstallService.class, start).create().startCommand(0, 1).get();
        assertTrue(shadowOf(off).isStoppedBySelf());
        assertTrue(Scanning.cloud.received("/jose/scanner_v2").isEmpty());
    }
}
