/*
 * Covers CluefulSdk against a local CloudServer shared by every test in the class. The first setUp
 * seeds the server with two categories, two clues and per-package clue lists. Every setUp clears
 * its request log, builds a Harness on its URL, installs a tracker, a camera and a plain app, and
 * initializes the SDK. Scans start through start, refreshIfExpired, package broadcasts or
 * updateApps. The harness runs the started services; nextEnd gives the scan's end code, 0 on
 * success, and records, categories, messages and changed hold what the SDK reported.
 */
package com.lantavia.clueful.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import cloud.CloudServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CluefulSdkTest {
    private static final String CONTACTS = "android.permission.READ_CONTACTS";
    private static final String CAMERA = "android.permission.CAMERA";
    /**
     * Static so the server and its seeded data outlive each test; only its requests are cleared in
     * setUp.
     */
    private static CloudServer cloud;
    private Context context;
    private Harness host;
    /**
     * The same singleton every time; initialize in setUp binds it to the new harness.
     */
    private CluefulSdk sdk = CluefulSdk.getInstance();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        if (cloud == null) {
            cloud = new CloudServer();
            // Clue 12 needs READ_CONTACTS and belongs to category 1, clue 15 needs CAMERA and
            // belongs to category 2, with priorities 8000 and 3000; tracker's cloud list is "12"
            // and newapp's is "15,12".
            cloud.privacyClues.category(1, "Contacts", "Apps that read contacts", "Reads contacts", "Read contacts")
                    .category(2, "Camera", "Apps that take pictures", "Takes pictures", "Take pictures")
                    .clue(12, 8000, "Reads contacts", "Sends your contacts to %1#", CONTACTS, 1)
                    .clue(15, 3000, "Uses the camera", "Can take pictures", CAMERA, 2)
                    .app("com.example.tracker", "12", "[]")
                    .app("com.example.newapp", "15,12", "[]");
        }
        cloud.requests.clear();
        host = new Harness(context, cloud.url(), 0, true);
        Harness.installApp("com.example.tracker", 0, CONTACTS, "android.permission.INTERNET");
        Harness.installApp("com.example.camera", 0, CAMERA);
        Harness.installApp("com.example.plain", 0);
        sdk.initialize(context, host);
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    private List<String> actions() throws Exception {
        List<String> actions = new ArrayList<String>();
        // Each body posted to the clueful path is JSON with an action field; the list keeps
        // arrival order.
        for (String body : cloud.received("/jose/clueful")) {
            actions.add(new JSONObject(body).getString("action"));
        }
        return actions;
    }

    @Test
    public void fullScanStoresCloudAndPermissionClues() throws Exception {
        sdk.start();
        host.deliverStartedServices();
        assertEquals(0, host.nextEnd());

        assertEquals(Arrays.asList("checkVersion", "getAppsClues"), actions());
        AppRecord tracker = host.records.get("com.example.tracker");
        // The tracker has a cloud clue (status 2), the camera only a permission clue (3), and the
        // plain app neither (5).
        assertEquals(2, tracker.status);
        assertEquals("Reads contacts", tracker.details[0].title);
        assertEquals(8000, tracker.details[0].priority);
        AppRecord camera = host.records.get("com.example.camera");
        assertEquals(3, camera.status);
        assertEquals(15, camera.details[0].id);
        assertEquals(5, host.records.get("com.example.plain").status);
        assertEquals("Apps that read contacts", ((Category) host.categories.get(0)).sm);

        assertTrue(CluefulSdk.isDataCached(context));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("Clueful_en").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // One APPCLUES row, since only the tracker has cloud clues, plus both clues and both
        // categories.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "APPCLUES"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "CLUESINFO"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "CATEGORIES"));
        db.close();
    }

    @Test
    public void refreshRerunsCloudStepOnceExpiredAndStopAllowsNewStart() throws Exception {
        sdk.start();
        host.deliverStartedServices();
        assertEquals(0, host.nextEnd());

        // Right after a scan nothing starts; setting lastRefreshTime 14400001 ms (4 h plus 1 ms)
        // back makes the next call rerun.
        sdk.refreshIfExpired();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        Field last = CluefulSdk.class.getDeclaredField("lastRefreshTime");
        last.setAccessible(true);
        last.setLong(sdk, System.currentTimeMillis() - 14400001L);
        sdk.refreshIfExpired();
        host.deliverStartedServices();
        assertEquals(0, host.nextEnd());
        // the app clues are asked again, the catalogue only once a day
        assertEquals(Arrays.asList("checkVersion", "getAppsClues", "getAppsClues"), actions());

        // start while running starts nothing; after stop, start sends a fresh intent with TRIGGER
        // 0.
        sdk.start();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        sdk.stop();
        assertFalse(sdk.isRunning());
        sdk.start();
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(0, again.getIntExtra("TRIGGER", -1));
    }

    @Test
    public void installedPackageIsScannedAloneAndRemovedOneForgotten() throws Exception {
        Harness.installApp("com.example.newapp", 0, CONTACTS);
        Harness.broadcast(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newapp")));
        Harness.broadcast(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.android.chrome")));
        // Only the newly installed package is reported; the broadcast for an uninstalled package
        // adds nothing.
        assertEquals(Arrays.asList("com.example.newapp"), host.messages);
        host.deliverStartedServices();
        assertEquals(0, host.nextEnd());

        AppRecord added = host.records.get("com.example.newapp");
        assertEquals(1, host.records.size());
        assertEquals(2, added.status);
        // Details come back as 12 then 15, not in the cloud's order "15,12".
        assertEquals(12, added.details[0].id);
        assertEquals(15, added.details[1].id);

        shadowOf(context.getPackageManager()).removePackage("com.example.newapp");
        Harness.broadcast(context, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.newapp")));
        // Removal hands the very same record to the changed queue; poll waits up to 10 s.
        assertSame(added, host.changed.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void gettersListUserAppsAndKeepIconsInMemory() throws Exception {
        Harness.installApp("com.android.chrome", 0);
        Harness.installApp("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        Harness.installApp("com.example.updated", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        List apps = sdk.getInstalledApps();
        // Six packages are installed here, but only four are listed.
        assertEquals(4, apps.size());
        assertEquals(CAMERA, sdk.getPackageInfo("com.example.camera").requestedPermissions[0]);

        sdk.updateApps(apps);
        // nextEnd follows updateApps with no delivery step.
        assertEquals(0, host.nextEnd());
        assertEquals(4, host.records.size());
        AppRecord tracker = host.records.get("com.example.tracker");
        Drawable icon = new ColorDrawable(Color.RED);
        shadowOf(context.getPackageManager()).setApplicationIcon("com.example.tracker", icon);
        assertSame(icon, sdk.getIcon(tracker));
        shadowOf(context.getPackageManager()).removePackage("com.example.tracker");
        // The icon is kept from the first getIcon, so the same object comes back after the package
        // is removed.
        assertSame(icon, sdk.getIcon(tracker));
    }

    @Test
    public void unreadableCloudClueEndsScanWithError() throws Exception {
        // A clue list that is not numbers ends the scan with -4.
        cloud.privacyClues.app("com.example.odd", "x", "[]");
        Harness.installApp("com.example.odd", 0);
        sdk.start();
        host.deliverStartedServices();
        assertEquals(-4, host.nextEnd());
    }

    @Test
    public void scanWithoutLicenceReportsMinusTen() throws Exception {
        // With no product licence the scan ends with -10, records nothing and sends no request.
        host.productLicence(false);
        sdk.updateApps(sdk.getInstalledApps());
        assertEquals(-10, host.nextEnd());
        assertTrue(host.records.isEmpty());
        assertTrue(cloud.received("/jose/clueful").isEmpty());
    }
}
