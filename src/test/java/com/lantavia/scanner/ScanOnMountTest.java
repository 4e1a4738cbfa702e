/*
 * Checks the scan that follows mounting external storage. A Robolectric shadow replaces
 * ApkScanner.getMountedPaths with a one-entry list pointing at a folder of test files.
 * MEDIA_MOUNTED must resolve to ScanReceiver, which queues BDScanOnMountService; mounted runs that
 * service by hand. The first test walks the folder and checks both verdicts and the two request
 * batches sent to the cloud. The second shows that a mount right after BOOT_COMPLETED makes the
 * service stop itself without sending anything.
 */
package com.lantavia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.bd.android.shared.BDHashing;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * instrumentedPackages lets Robolectric apply a shadow to ApkScanner, which is an app class;
 * MountTable then supplies getMountedPaths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lantavia.scanner.ApkScanner", shadows = ScanOnMountTest.MountTable.class)
public class ScanOnMountTest {

    /** The device's mount table is the test's storage folder (the host's own `mount` lists its own disks). */
    @Implements(ApkScanner.class)
    public static class MountTable {
        /**
         * Set by each test before the mount; it is static because the shadowed method is static.
         */
        static String root;

        @Implementation
        public static ArrayList getMountedPaths() {
            // A single entry, so the walk covers only this folder.
            ArrayList paths = new ArrayList();
            paths.add(root);
            return paths;
        }
    }

    /** MEDIA_MOUNTED reaches ScanReceiver (its manifest filter), which starts the mount service. */
    private static BDScanOnMountService mounted(File storage) {
        Context context = RuntimeEnvironment.getApplication();
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(storage));
        // The first receiver resolved for MEDIA_MOUNTED with a file URI must be ScanReceiver.
        assertEquals(ScanReceiver.class.getName(),
                context.getPackageManager().queryBroadcastReceivers(mounted, 0).get(0).activityInfo.name);
        new ScanReceiver().onReceive(context, mounted);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Starts the queued service with start id 1 and returns it, so the caller can check
        // whether it stopped itself.
        return Robolectric.buildService(BDScanOnMountService.class, start).create().startCommand(0, 1).get();
    }

    @Test
    public void mountedStorageIsWalkedAndItsApksJudgedInOrder() throws Exception {
        Scanning.start(true).setUploadEnabled(true); // the on-mount setting
        // Reports external storage as mounted so the service finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard");
        MountTable.root = storage.getPath();
        // The APK sits in a subfolder so the walk must descend into directories; notes.txt must
        // not appear in the results.
        File dropper = Scanning.file(new File(storage, "Download"), "dropper.apk", "dropper");
        Scanning.file(storage, "notes.txt", "not an apk");
        Scanning.realApk(storage, "app.apk");
        // dropper.apk is known only by its file hash, and app.apk only by the package name in its
        // manifest.
        Scanning.cloud.knownBad.put(BDHashing.md5OfFile(dropper.getPath()), "Android.Dropper.A");
        Scanning.cloud.knownBad.put("com.meldarex.security", "Android.Repack.B");

        mounted(storage);
        Intent result = Scanning.awaitBroadcast("com.lantavia.scanner.ON_MOUNT_SCAN_RESULT");
        Map<String, String> threats = new HashMap<String, String>();
        for (ResultInfo info : (ArrayList<ResultInfo>) result.getSerializableExtra("RESULT_LIST")) {
            threats.put(new File(info.packageName).getName(), info.result + " " + info.threatName);
        }
        assertEquals("{app.apk=1 Android.Repack.B, dropper.apk=1 Android.Dropper.A}", new TreeMap<String, String>(threats).toString());

        // the unknown APK went out again with what its manifest declares
        List<String> batches = Scanning.cloud.received("/ ");
        // Two request batches are expected: the first from the walk, and the second holding the
        // data of the APK whose hash was unknown. That data carries the manifest package under "p"
        // and the receivers, including ScanReceiver, under "a" then "r".
        assertEquals(2, batches.size());
        JSONObject data = new JSONArray(batches.get(1)).getJSONObject(0).getJSONObject("data");
        assertEquals("com.meldarex.security", data.getJSONObject("m").getString("p"));
        assertTrue(data.getJSONObject("m").getJSONObject("a").getJSONArray("r").toString().contains("com.lantavia.scanner.ScanReceiver"));
    }

    @Test
    public void mountWithinThreeMinutesOfBootIsNotScanned() throws Exception {
        ApkScanner scanner = Scanning.start(true);
        scanner.setUploadEnabled(true);
        // Records the boot time, so the mount that follows falls inside the three-minute window.
        new ScanReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(shadowOf(mounted(new File("/sdcard"))).isStoppedBySelf());
        assertTrue(Scanning.cloud.received("/ ").isEmpty());
        // Sets the stored boot time back to 0, far outside the window.
        scanner.settings.setLastBootTimestamp(0);
    }
}
