/*
 * Runs the SDK inside Robolectric tests in the role of its host app. The constructor writes the
 * server URL into shared preferences, sets up the licence gate and applies the product-licence
 * state. After that, the SDK's listener callbacks land in thread-safe collections that tests read
 * or block on. Robolectric only records startService calls, so deliverStartedServices feeds each
 * queued CluefulService intent to one shared controller. nextEnd pumps the main looper until an
 * onError code arrives, and destroy stops the SDK before tearing down the service.
 */
package com.lantavia.clueful.sdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.bd.android.shared.LicenseActivator;
import com.bd.android.shared.ProductLicence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The SDK's host in tests: records what the listener is told and runs the services it starts. */
public final class Harness implements CluefulListener {
    /**
     * Keyed by appName, so a later evaluation of an app with the same name replaces the earlier
     * record; it is concurrent because evaluateApp may run off the test thread.
     */
    final Map<String, AppRecord> records = new ConcurrentHashMap<String, AppRecord>();
    final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    /**
     * A blocking queue so a test can poll with a timeout for records passed to onAppRemoved.
     */
    final BlockingQueue<AppRecord> changed = new LinkedBlockingQueue<AppRecord>();
    /**
     * Filled by onError and drained one code per nextEnd call, in arrival order.
     */
    private final BlockingQueue<Integer> ends = new LinkedBlockingQueue<Integer>();
    /**
     * Volatile because the listener may set it from another thread; it stays a raw List because
     * the callback declares it that way.
     */
    volatile List categories;
    private final Context context;
    /**
     * Created on the first CluefulService intent and reused for later ones, so the service
     * instance and its state carry across start commands.
     */
    private ServiceController<CluefulService> service;
    /**
     * Incremented before each startCommand, so the first delivery gets start id 1, the next 2, and
     * so on.
     */
    private int startId;

    /** Points the app at the server and starts the licence gate as the app does. */
    Harness(Context context, String serverUrl, int freeComponents, boolean productLicence) throws Exception {
        this.context = context;
        // commit writes synchronously, so the URL is already stored when the licence and SDK code
        // that follows runs.
        context.getSharedPreferences("GLOBAL_SHARED_SETTINGS", 0).edit().putString("SERVER_URL", serverUrl).commit();
        LicenseActivator.initWithSerial(context, "YOUR_APP_ID", freeComponents);
        productLicence(productLicence);
    }

    /** What a product licence with time left (or an expired one) leaves in the gate. */
    void productLicence(boolean timeLeft) {
        ProductLicence.timeLeft(timeLeft);
    }

    /**
     * Registers a package with the shadow package manager: version 3, the given flags and
     * permissions, and a source path under /data/app that is never created on disk.
     */
    static void installApp(String packageName, int flags, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 3;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Hands each startService intent the app sent to CluefulService to it, as Android would. */
    void deliverStartedServices() {
        Intent intent;
        // getNextStartedService removes each intent it returns, so the loop drains the queue and
        // ends on null; intents for any other service are consumed and dropped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (!CluefulService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(CluefulService.class, intent).create();
            }
            // Each start passes that intent's own extras to the same controller.
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Delivers a broadcast to each manifest receiver whose filter (data scheme too) matches it. */
    public static void broadcast(Context context, Intent intent) throws Exception {
        // Resolving through the package manager means only receivers declared in the manifest with
        // a matching filter run; each one gets a fresh instance built through its no-argument
        // constructor.
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(context, intent);
        }
    }

    /** The code of the next scan's end call. */
    int nextEnd() throws InterruptedException {
        Integer code = null;
        // Up to 1200 rounds of idling the main looper plus a 25 ms poll, so it waits at least
        // about 30 s before the assertion fails; idling runs the main-thread posts the SDK needs
        // to finish a scan.
        for (int i = 0; i < 1200 && code == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            code = ends.poll(25, TimeUnit.MILLISECONDS);
        }
        assertNotNull("scan did not end", code);
        return code;
    }

    void destroy() {
        // The SDK is stopped first; the service is torn down only if deliverStartedServices ever
        // created it.
        CluefulSdk.getInstance().stop();
        if (service != null) {
            service.destroy();
        }
    }

    @Override
    public void onCategoriesUpdated(List categories) {
        this.categories = categories;
    }

    @Override
    public void onAppInstalled(String message) {
        messages.add(message);
    }

    @Override
    public void onAppRemoved(AppRecord record) {
        changed.add(record);
    }

    @Override
    public void onError(int code) {
        ends.add(code);
    }

    @Override
    public void onScanStarted() {
    }

    @Override
    public int evaluateApp(AppRecord record) {
        // Records each evaluated app by name and answers 0 for every app.
        records.put(record.appName, record);
        return 0;
    }
}
