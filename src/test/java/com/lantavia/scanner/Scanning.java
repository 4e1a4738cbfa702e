/*
 * Prepares each scanner test the way the app starts up. It starts the cloud server once, clears
 * the request log and verdict table the server keeps, writes the server URL, sets up the licence
 * SDK and the product-licence state, and then initialises ApkScanner. The rest are helpers:
 * writing files, copying a real built APK, registering packages with the shadow package manager,
 * and pumping the main looper while waiting for a broadcast or a list to fill. Recorder keeps each
 * result list a scan reports.
 */
package com.lantavia.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import cloud.CloudServer;

import com.bd.android.shared.LicenseActivator;
import com.bd.android.shared.ProductLicence;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in cloud, the licence SDK and the scanner the way BDApplication does (once per test class). */
final class Scanning {
    /**
     * Shared by all tests in the class; each start call clears its recorded requests and known-bad
     * table.
     */
    static CloudServer cloud;
    /**
     * The instance from the latest start; tests read its fields directly.
     */
    static ApkScanner scanner;

    /** The cloud stays up for the whole class: the SDK reads its address once. */
    static ApkScanner start(boolean licensed) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (cloud == null) {
            cloud = new CloudServer();
        }
        // Cleared on every start, so each test sees only its own requests and verdicts; a start
        // called mid-test also clears them.
        cloud.requests.clear();
        cloud.knownBad.clear();
        app.getSharedPreferences("GLOBAL_SHARED_SETTINGS", 0).edit().putString("SERVER_URL", cloud.url()).commit();
        LicenseActivator licence = LicenseActivator.initWithSerial(app, "YOUR_APP_ID", 0);
        // what a product licence with time left leaves: the SDK gate goes offline
        ProductLicence.timeLeft(licensed);
        // Runs after the URL and licence state are written, so the scanner starts with both in
        // place.
        ApkScanner.init(app);
        scanner = ApkScanner.getInstance();
        return scanner;
    }

    static File file(File dir, String name, String content) throws Exception {
        // mkdirs creates nested folders such as storage/Download; FileWriter writes in the
        // platform's default charset.
        dir.mkdirs();
        File file = new File(dir, name);
        FileWriter out = new FileWriter(file);
        out.write(content);
        out.close();
        return file;
    }

    /** A real APK: the one aapt built for this app, with its binary manifest (package com.meldarex.security). */
    static File realApk(File dir, String name) throws Exception {
        Properties build = new Properties();
        // test_config.properties is read from the classpath; its android_resource_apk entry gives
        // the path of the built APK.
        build.load(Scanning.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
        File apk = new File(dir, name);
        dir.mkdirs();
        // Files.copy without REPLACE_EXISTING throws if the target exists, so each name can be
        // used only once per folder.
        Files.copy(new File(build.getProperty("android_resource_apk")).toPath(), apk.toPath());
        return apk;
    }

    static void install(String pkg, File apk, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 3;
        // Every package installed here requests the same two permissions; the install-scan test
        // checks which of them are sent on.
        info.requestedPermissions = new String[] {"android.permission.INTERNET", "com.example.OWN"};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until a broadcast with the action was sent, for at most 5 s. */
    static Intent awaitBroadcast(String action) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The shadow keeps every broadcast sent so far, so an earlier broadcast with the same
            // action also matches, and the first one in the list wins; the method returns null
            // when the time runs out.
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(25);
        }
        return null;
    }

    /** Runs the main looper until the list holds the given number of items, for at most 5 s. */
    static void await(List<?> list, int size) throws InterruptedException {
        // Makes no assertion: callers find out through the index or size checks they do next.
        for (int i = 0; i < 200 && list.size() < size; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** A callback that keeps what the scan reports. */
    static final class Recorder implements ScanCallback {
        /**
         * onResult appends one list per report; the first list is what the tests inspect.
         */
        final List<ArrayList<ResultInfo>> results = new ArrayList<ArrayList<ResultInfo>>();

        @Override
        public void onProgress(int progressType, String packageName, int progress) {
        }

        @Override
        public void onResult(ArrayList<ResultInfo> alResult) {
            results.add(alResult);
        }
    }
}
