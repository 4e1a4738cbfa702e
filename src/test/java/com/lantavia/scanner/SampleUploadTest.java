/*
 * Checks that a package the cloud flags is queued in the scanner's database and uploaded only when
 * the conditions allow. Those conditions are the history setting, a connected Wi-Fi network and
 * the battery level from a sticky broadcast. scanFlagged sets them up, scans one installed package
 * and asserts it was flagged. Tests then either wait for the upload result broadcast and inspect
 * the cloud's requests, or show that no upload task was started and the entry stays queued.
 */
package com.lantavia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bd.android.shared.BDHashing;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SampleUploadTest {

    /** Scans an installed package the cloud flags for sending, on Wi-Fi with the given battery level. */
    private static File scanFlagged(String pkg, int battery) throws Exception {
        ApkScanner scanner = Scanning.start(true);
        scanner.setHistoryEnabled(true); // the upload setting
        Context context = scanner.context;
        // A shadow network info that reports Wi-Fi as connected and available.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // With scale 100 the level reads as a percentage: 80 leads to an upload, while 50 leaves
        // the sample waiting.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", battery).putExtra("scale", 100));
        // Written into the cache directory with known content, so the uploaded body can be
        // compared word for word.
        File apk = Scanning.file(context.getCacheDir(), pkg + ".apk", "sample of " + pkg);
        Scanning.install(pkg, apk, 0);
        Scanning.cloud.knownBad.put(pkg, "Android.Spy.B");
        Scanning.Recorder recorder = new Scanning.Recorder();
        scanner.startFileScan(pkg, recorder);
        Scanning.await(recorder.results, 1);
        assertTrue(recorder.results.get(0).get(0).flagged);
        return apk;
    }

    @Test
    public void flaggedSampleIsQueuedThenUploaded() throws Exception {
        // Queues an entry for a package that is not installed before the scan; the final count of
        // 0 shows it was removed as well.
        Scanning.start(true).database.insert("com.example.removed", 0); // uninstalled since it was queued
        File apk = scanFlagged("com.example.spy", 80);
        Intent done = Scanning.awaitBroadcast("com.lantavia.scanner.KATASTIF_RESULT");
        assertEquals(1, done.getIntExtra("TOTAL_UPLOADED", 0));

        // The upload is keyed by the file's MD5: the manager request carries it in params, and the
        // upload path ends with it.
        String md5 = BDHashing.md5OfFile(apk.getPath());
        JSONObject add = new JSONObject(Scanning.cloud.received("/katastif/manager").get(0));
        assertEquals(md5, add.getJSONObject("params").getString("md5"));
        assertEquals("sample of com.example.spy", Scanning.cloud.received("/katastif/upload/" + md5).get(0));
        assertEquals(0, Scanning.scanner.database.count()); // uploaded, or gone from the device
    }

    @Test
    public void sampleWaitsWhileTheBatteryIsAtHalf() throws Exception {
        // The task reference is taken before the scan; finding the same object afterwards means no
        // new upload task replaced it.
        Object upload = Scanning.start(true).uploadTask;
        scanFlagged("com.example.wait", 50);
        assertSame(upload, Scanning.scanner.uploadTask); // no upload task started
        List<upload.UploadData> queued = Scanning.scanner.database.getAll();
        // The newly flagged package is expected as the last entry getAll returns.
        assertEquals("com.example.wait", queued.get(queued.size() - 1).getPkgname());
    }
}
