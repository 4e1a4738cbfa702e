/*
 * Runs ApkScanner's on-demand scans against the cloud server that Scanning starts. Each test
 * installs packages or writes files, marks package names or file hashes as known bad, and compares
 * the single result list the callback receives. The compared form is a sorted name-to-"status
 * threat" string. Other tests check that a failed manifest parse leaves no open descriptor, that
 * ScanLogWriter closes an empty send state as "[]", and that cancelling reports a cancel code.
 */
package com.lantavia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnDemandScanTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Each result as "name=status threat", sorted by name. */
    private static String results(Scanning.Recorder recorder) throws InterruptedException {
        // Waits for the first onResult; if none arrives in time, get(0) on the next line throws.
        Scanning.await(recorder.results, 1);
        TreeMap<String, String> byName = new TreeMap<String, String>();
        for (ResultInfo info : recorder.results.get(0)) {
            String name = String.valueOf(info.packageName);
            // File paths are cut to "/" plus the file name so the temporary folder doesn't change
            // the expected string. The TreeMap sorts keys, which puts "/lost.apk" before
            // "com.example..." because '/' sorts before letters.
            byName.put(name.contains("/") ? "/" + new File(name).getName() : name, info.result + " " + info.threatName);
        }
        return byName.toString();
    }

    @Test
    public void listOfPackagesAndFilesIsJudgedInOneBatch() throws Exception {
        ApkScanner scanner = Scanning.start(true);
        Scanning.install("com.example.game", Scanning.file(folder.getRoot(), "game.apk", "game"), 0);
        // The package is registered with a source path that is never written.
        Scanning.install("com.example.broken", new File(folder.getRoot(), "gone.apk"), 0); // its APK can't be read
        Scanning.cloud.knownBad.put("com.example.game", "Android.Adware.C");
        Scanning.Recorder recorder = new Scanning.Recorder();
        // Package names and a file path are mixed in one list; a single onResult must carry a
        // result for all four.
        scanner.startScan(new ArrayList<String>(Arrays.asList("com.example.game", "com.example.broken", "com.example.absent",
                folder.getRoot() + "/lost.apk")), recorder);
        // The missing path, the uninstalled package and the installed package with no APK each
        // keep their own code; only the game carries a threat name.
        assertEquals("{/lost.apk=-305 null, com.example.absent=-301 null, com.example.broken=-307 null, com.example.game=1 Android.Adware.C}",
                results(recorder));
    }

    @Test
    public void appScanCoversUserAppsOnly() throws Exception {
        ApkScanner scanner = Scanning.start(true);
        Scanning.install("com.example.user", Scanning.file(folder.getRoot(), "user.apk", "user"), 0);
        // FLAG_SYSTEM marks this package as a system app, which the app scan must skip.
        Scanning.install("com.example.system", Scanning.file(folder.getRoot(), "system.apk", "system"), ApplicationInfo.FLAG_SYSTEM);
        Scanning.Recorder recorder = new Scanning.Recorder();
        scanner.startAppScan(recorder);
        String results = results(recorder);
        assertTrue(results.contains("com.example.user=0 null"));
        // Checks that the name appears nowhere in the results string.
        assertFalse(results.contains("com.example.system"));
    }

    @Test
    public void apkFileIsJudgedByItsManifestWhenTheHashIsUnknown() throws Exception {
        ApkScanner scanner = Scanning.start(true);
        // The copied APK's hash and file name match no known-bad entry, so the verdict can only
        // come from the package name inside its binary manifest.
        File apk = Scanning.realApk(folder.getRoot(), "single.apk");
        Scanning.cloud.knownBad.put("com.meldarex.security", "Android.Repack.B");
        Scanning.Recorder recorder = new Scanning.Recorder();
        scanner.startFileScan(apk.getPath(), recorder);
        assertEquals("{/single.apk=1 Android.Repack.B}", results(recorder)); // the package name is in the manifest only
    }

    @Test
    public void apkWithoutReadableManifestKeepsItsOwnResultInTheBatch() throws Exception {
        ApkScanner scanner = Scanning.start(true);
        // Plain text rather than a zip, so no manifest can be read from it.
        File junk = Scanning.file(folder.getRoot(), "junk.apk", "not a zip");
        File app = Scanning.realApk(folder.getRoot(), "repack.apk");
        Scanning.cloud.knownBad.put("com.meldarex.security", "Android.Repack.B");
        Scanning.Recorder recorder = new Scanning.Recorder();
        scanner.startScan(new ArrayList<String>(Arrays.asList(junk.getPath(), app.getPath())), recorder);
        assertEquals("{/junk.apk=-303 null, /repack.apk=1 Android.Repack.B}", results(recorder));
        // Two entries confirm that the unreadable file neither drops nor duplicates an entry in
        // the batch.
        assertEquals(2, recorder.results.get(0).size());
    }

    @Test
    public void progressReachesTheCallbackOnTheMainThread() throws Exception {
        final List<Object> calls = new ArrayList<Object>();
        Scanning.start(true).startScan(new ArrayList<String>(Arrays.asList("com.example.absent")), new ScanCallback() {
            @Override
            public void onProgress(int progressType, String packageName, int progress) {
                // Records whether this call ran on the main looper; the first recorded item must
                // be TRUE.
                calls.add(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onResult(ArrayList<ResultInfo> alResult) {
                calls.add(alResult);
            }
        });
        // Waits until both the progress call and the result have been recorded.
        Scanning.await(calls, 2);
        assertEquals(Boolean.TRUE, calls.get(0));
    }

    @Test
    public void apkWhoseManifestCannotBeReadIsClosed() throws Exception {
        File apk = new File(folder.getRoot(), "bad.apk");
        // A zip whose manifest entry is plain text, so parsing fails only after the archive has
        // been opened.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write("not a binary manifest".getBytes());
        zip.close();
        assertNull(PackageJsonBuilder.parseManifestFile(apk.getPath(), "md5"));
        // /proc/self/fd lists the process's open descriptors as links; one resolving to the APK
        // path would mean the file was left open. This needs a Linux host.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().equals(apk.getCanonicalPath()));
        }
    }

    @Test
    public void sendStateWithoutEntriesClosesAsEmptyArray() throws Exception {
        ScanLogWriter.init(RuntimeEnvironment.getApplication());
        ScanLogWriter log = new ScanLogWriter();
        // Begins an entry with an empty JSON object; the secondary file must still close as
        // exactly an empty array.
        assertTrue(log.writeEntry(1, new JSONObject()));
        assertTrue(log.closeWriter(2));
        assertEquals("[]", new String(Files.readAllBytes(log.getSecondaryFile().toPath())));
    }

    @Test
    public void cancelledScanReportsCancel() throws Exception {
        ApkScanner scanner = Scanning.start(true);
        Scanning.Recorder recorder = new Scanning.Recorder();
        scanner.startAppScan(recorder);
        // Cancels with the same callback; the single result list must then carry -308 in its first
        // entry.
        scanner.cancelScan(recorder);
        Scanning.await(recorder.results, 1);
        assertEquals(-308, recorder.results.get(0).get(0).result);
    }
}
