package com.lantavia.websecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Browser;

import cloud.CloudServer;

import com.bd.android.shared.LicenseActivator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebSecurityTest.RecordingBrowser.class)
public class WebSecurityTest {
    private static final long DAY = 86400000L;
    private static final Uri CHROME_HISTORY = Uri.parse("content://com.android.chrome.browser/history");

    private final List<UrlScanResult> results = Collections.synchronizedList(new ArrayList<UrlScanResult>());
    private CloudServer cloud;
    private Application app;

    @Before
    public void setUp() throws Exception {
        for (Class<?> singleton : new Class<?>[] {Class.forName("com.bd.android.shared.Preferences"), LicenseActivator.class, WebSecurityManager.class, SettingsStore.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        cloud = new CloudServer();
        app = RuntimeEnvironment.getApplication();
        HistoryProvider.urls.clear();
        HistoryProvider.emptyBookmarks = null;
        RecordingBrowser.deleted.clear();
        Robolectric.setupContentProvider(HistoryProvider.class, "com.android.chrome.browser");
        app.registerReceiver(new ResultCatcher(results), new IntentFilter("com.lantavia.websecurity.URL_SCAN_RESULT"));
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /** Writes what a licence of module 103 leaves behind (time left, or none when expired), then starts the SDK as the app does. */
    private WebSecurityManager licensed(long millisLeft) throws Exception {
        app.getSharedPreferences("GLOBAL_SHARED_SETTINGS", 0).edit().putString("SERVER_URL", cloud.url())
                .putString("SDK_LICENSE_KEY", "0123456789abcdef").putString("SDK_LICENSE_MODULES_ID", ",103,")
                .putLong("SDK_LICENSE_DAYS_LEFT", millisLeft).putLong("SDK_LICENSE_LAST_CHECK", System.currentTimeMillis()).commit();
        LicenseActivator.initWithSerial(app, "SERIAL", 0);
        WebSecurityManager.init(app);
        return WebSecurityManager.getInstance();
    }

    private WebSecurityService switchOn(WebSecurityManager manager) {
        manager.setEnabled(true);
        return Robolectric.buildService(WebSecurityService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
    }

    /** The browser writes a visit into its history provider; returns the result broadcast that follows. */
    private UrlScanResult visit(String url) throws Exception {
        int before = results.size();
        HistoryProvider.urls.add(url);
        app.getContentResolver().notifyChange(CHROME_HISTORY, null);
        await(before + 1);
        return results.get(before);
    }

    private void await(int size) throws InterruptedException {
        for (int i = 0; i < 400 && results.size() < size; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void switchingOnStartsTheServiceWhichRestartsItselfUntilSwitchedOff() throws Exception {
        WebSecurityManager manager = licensed(DAY);
        manager.setEnabled(true);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("START_WEB_SECURITY", start.getAction());
        assertEquals(WebSecurityService.class.getName(), start.getComponent().getClassName());
        assertTrue(manager.isEnabled());

        ServiceController<WebSecurityService> service = Robolectric.buildService(WebSecurityService.class, start).create().startCommand(0, 1);
        service.destroy();
        assertEquals("START_WEB_SECURITY", shadowOf(app).getNextStartedService().getAction());

        manager.setEnabled(false);
        assertEquals(WebSecurityService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(manager.isEnabled());
        Robolectric.buildService(WebSecurityService.class, start).create().startCommand(0, 1).destroy();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void dangerousVisitIsCheckedRemovedFromHistoryAndBroadcast() throws Exception {
        WebSecurityManager manager = licensed(DAY);
        cloud.urlStatus.addBad("bad.example", "phishing");
        switchOn(manager);

        UrlScanResult result = visit("http://www.bad.example/login");
        assertEquals(200, result.status);
        assertEquals(Arrays.asList(5), result.threatTypes);
        assertEquals("http://www.bad.example/login", result.url);
        assertEquals("com.android.chrome", result.domain);
        assertEquals("http://www.bad.example/login", new JSONObject(cloud.received("/url/status").get(0)).getString("url"));
        assertEquals(Arrays.asList("http://www.bad.example/login", "http://www.bad.example/login/"), RecordingBrowser.deleted);
    }

    @Test
    public void cleanDomainIsWhitelistedUnlessGrey() throws Exception {
        WebSecurityManager manager = licensed(DAY);
        cloud.urlStatus.addBad("http://mixed.example/bad", "malware");
        switchOn(manager);

        assertEquals(Arrays.asList(1), visit("http://good.example/a").threatTypes);
        assertEquals(Arrays.asList(1), visit("http://good.example/b").threatTypes);
        assertEquals(Arrays.asList(1), visit("http://mixed.example/ok").threatTypes);
        assertEquals(Arrays.asList(1), visit("http://mixed.example/ok2").threatTypes);
        assertEquals(3, cloud.received("/url/status").size());
        assertTrue(RecordingBrowser.deleted.isEmpty());
    }

    @Test
    public void urlOpenedAnywayIsAllowedFor30Minutes() throws Exception {
        WebSecurityManager manager = licensed(DAY);
        cloud.urlStatus.addBad("risky.example", "fraud");
        switchOn(manager);
        assertEquals(Arrays.asList(6), visit("http://risky.example/x").threatTypes);

        manager.addUrl("http://risky.example/x");
        assertEquals(Arrays.asList(1), visit("http://risky.example/x").threatTypes);
        assertEquals(1, cloud.received("/url/status").size());

        // an entry as addUrl left it 31 minutes ago
        WhiteListDb.getInstance().insertUrl("http://risky.example/y", " ", System.currentTimeMillis() - 31 * 60000L);
        assertEquals(Arrays.asList(6), visit("http://risky.example/y").threatTypes);
        assertEquals(2, cloud.received("/url/status").size());
    }

    @Test
    public void withoutTheModuleTheServiceReportsTheStatusAndStops() throws Exception {
        WebSecurityManager manager = licensed(0);
        WebSecurityService service = switchOn(manager);
        assertFalse(manager.isEnabled());

        UrlScanResult result = visit("http://any.example/");
        assertEquals(202, result.status);
        assertNull(result.url);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(cloud.received("/url/status").isEmpty());
    }

    @Test
    public void whileTheLicenceIsRefusedVisitsAreReportedNotReady() throws Exception {
        WebSecurityService service = switchOn(licensed(DAY));
        service.statusListener.onResult(201);

        UrlScanResult result = visit("http://any.example/");
        assertEquals(201, result.status);
        assertEquals("http://any.example/", result.url);
        assertTrue(cloud.received("/url/status").isEmpty());
    }

    @Test
    public void onOldSystemsTheLogcatLineReachesTheSameBroadcast() throws Exception {
        WebSecurityManager manager = licensed(DAY);
        cloud.urlStatus.addBad("bad.example", "spam");
        // the device's logcat: the clear succeeds, the filtered log holds one browser line
        WebSecurityService.clearLogCommand[0] = "true";
        WebSecurityService.logFilterCommand[0] = "echo";
        WebSecurityService.logFilterCommand[1] = "I/browser(  99): BrowserActivity.onPageStarted: url = http://bad.example/offer";
        switchOnOldSystem(manager);
        assertEquals(200, results.get(0).status);
        assertEquals(Arrays.asList(7), results.get(0).threatTypes);
        assertEquals("http://bad.example/offer", results.get(0).url);
        assertEquals("com.android.browser", results.get(0).domain);
    }

    @Test
    public void chromeVisitWithEmptyBookmarksClosesTheirCursor() throws Exception {
        switchOn(licensed(DAY));
        HistoryProvider.emptyBookmarks = new MatrixCursor(new String[] {"_id", "url"});
        assertEquals("http://good.example/", visit("http://good.example/").url);
        assertTrue(HistoryProvider.emptyBookmarks.isClosed());
    }

    @Test
    public void logcatIsReadAfterTheClearAndAUrlMayEndTheLine() throws Exception {
        WebSecurityManager manager = licensed(DAY);
        cloud.urlStatus.addBad("bad.example", "spam");
        // the device's logcat: the clear takes a moment to drop an old visit, then a new intent line ends with its url
        Path dir = Files.createTempDirectory("logcat");
        Path log = Files.write(dir.resolve("log"), "I/browser(  99): BrowserActivity.onPageStarted: url = http://old.example/\n".getBytes());
        Files.write(dir.resolve("clear"), ("sleep 0.5; : > " + log).getBytes());
        Files.write(dir.resolve("filter"), ("cat " + log + "; echo 'I/ActivityManager(  61): Starting: Intent { act=android.intent.action.VIEW"
                + " cat=[android.intent.category.BROWSABLE] dat=http://bad.example/offer'").getBytes());
        WebSecurityService.clearLogCommand[0] = "sh";
        WebSecurityService.clearLogCommand[1] = dir.resolve("clear").toString();
        WebSecurityService.logFilterCommand[0] = "sh";
        WebSecurityService.logFilterCommand[1] = dir.resolve("filter").toString();
        switchOnOldSystem(manager);
        assertEquals("http://bad.example/offer", results.get(0).url);
        assertEquals(Arrays.asList(7), results.get(0).threatTypes);
    }

    /** Switches the service on as a system before 4.1 (which reads logcat) runs it, and waits for one result. */
    private void switchOnOldSystem(WebSecurityManager manager) throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 9);
        try {
            switchOn(manager);
            await(1);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    public static final class ResultCatcher extends BroadcastReceiver {
        private final List<UrlScanResult> results;

        ResultCatcher(List<UrlScanResult> results) {
            this.results = results;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            results.add((UrlScanResult) intent.getSerializableExtra("URL_RESULT"));
        }
    }

    /** A browser history provider: every visit so far, oldest first, URL in column 1; the bookmarks table is emptyBookmarks once set. */
    public static final class HistoryProvider extends ContentProvider {
        static final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
        static MatrixCursor emptyBookmarks;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (emptyBookmarks != null && uri.getPath().equals("/bookmarks")) {
                return emptyBookmarks;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String url : urls) {
                Object[] row = new Object[projection.length];
                row[1] = url;
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Browser.deleteFromHistory does nothing on this platform; this records what it is asked to remove. */
    @Implements(Browser.class)
    public static final class RecordingBrowser {
        static final List<String> deleted = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        protected static void deleteFromHistory(ContentResolver resolver, String url) {
            deleted.add(url);
        }
    }
}
