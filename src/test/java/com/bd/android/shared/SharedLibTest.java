/*
 * Robolectric tests of the shared library: cloud host failover, connection reuse after error
 * responses, the device id and readiness flags, error log upload, the upload queue, stats rows,
 * MD5 hashing and TLS host checks. Each test gets a fresh Preferences that points at a local
 * CloudServer, which is stopped afterwards.
 */
package com.bd.android.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import cloud.CloudServer;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.apache.http.params.BasicHttpParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stats.StatsDbHelper;
import stats.StatsReporter;
import upload.UploadDbHelper;

@RunWith(RobolectricTestRunner.class)
public class SharedLibTest {
    private CloudServer cloud;
    private Context context;

    @Before
    public void pointAtStandIn() throws Exception {
        Field instance = Preferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        cloud = new CloudServer();
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("GLOBAL_SHARED_SETTINGS", 0).edit().putString("SERVER_URL", cloud.url()).commit();
        Preferences.getInstance(context);
    }

    @After
    public void stop() {
        cloud.stop();
    }

    @Test
    public void cloudMessageRetriesOnTheNextHostAndReadsTheAcknowledgement() throws Exception {
        // Binding port 0 picks a free port. Closing it right away leaves nothing listening there,
        // so connections to it are refused.
        ServerSocket closed = new ServerSocket(0);
        int deadPort = closed.getLocalPort();
        closed.close();
        Field hosts = AppUtils.class.getDeclaredField("serverHosts");
        hosts.setAccessible(true);
        // The dead host comes first, so a 200 can only come from retrying on the second host in
        // the array.
        hosts.set(null, new String[] {"http://127.0.0.1:" + deadPort, cloud.url()});
        // 200 is the server's acknowledgement, and the body reaches /antitheft/feeder unchanged.
        assertEquals(200, AppUtils.sendCloudMessage("{\"id\":1}"));
        assertEquals("{\"id\":1}", cloud.received("/antitheft/feeder").get(0));
        hosts.set(null, new String[] {"http://127.0.0.1:" + deadPort});
        // With no host reachable, the failure is a negative code, not an exception.
        assertTrue(AppUtils.sendCloudMessage("{}") < 0);
    }

    @Test
    public void refusedRequestsGiveTheirConnectionsBack() throws Exception {
        HttpManager manager = new HttpManagerBuilder().setHost(cloud.url() + "/jose/scanner_v2").build();
        // The posts run on their own thread because a leaked connection would make the third post
        // block. The 20 s limit on get turns that hang into a failure.
        Future<Integer> third = Executors.newSingleThreadExecutor().submit(() -> {
            manager.postRawString("{}");
            manager.postRawString("{}");
            return manager.postRawString("{}").statusCode;
        });
        // This endpoint answers these posts with 400, so each refused response must give its
        // connection back for the third post to get one.
        assertEquals(400, (int) third.get(20, TimeUnit.SECONDS));
    }

    @Test
    public void deviceIdIsStableAndTheEulaGatesReadiness() {
        String id = AppUtils.getDeviceId2(context);
        // 32 lowercase hex characters, and the same value comes back on the next call.
        assertTrue(id.matches("[0-9a-f]{32}"));
        assertEquals(id, AppUtils.getDeviceId2(context));
        AppUtils.setInitialized();
        // After setInitialized, isReady stays false until resetLicenseState runs.
        assertFalse(AppUtils.isReady());
        AppUtils.resetLicenseState();
        assertTrue(AppUtils.isReady());
    }

    @Test
    public void errorLogIsWrittenAndAFullLogIsUploaded() throws Exception {
        File log = new File(context.getFilesDir(), "bdlog.txt");
        FileWriter writer = new FileWriter(log);
        for (int i = 0; i < 200; i++) {
            // 200 entries, one JSON report per line, each ending in a comma, all written before
            // the reporter exists.
            writer.write("{\"report\":{\"message\":\"earlier error number " + i + "\"}},\n");
        }
        writer.close();
        // Creating the reporter finds the existing log. The loop waits until an upload arrives and
        // the file is emptied or gone.
        ErrorReporter.getInstance(context);
        List<String> uploads = cloud.received("/jose/errors");
        for (int i = 0; i < 200 && (uploads.isEmpty() || log.length() > 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            uploads = cloud.received("/jose/errors");
        }
        assertTrue(uploads.get(0).contains("earlier error number 199"));
        // After the upload the log file is deleted, so the next error starts a new one.
        assertFalse(log.exists());
        ErrorReporter.logError("scan failed");
        assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("\"message\":\"scan failed\""));
    }

    @Test
    public void uploadQueueKeepsOnePendingEntryAPackage() {
        UploadDbHelper.initialize(context);
        UploadDbHelper queue = UploadDbHelper.getInstance();
        queue.insert("com.example.bad", 0);
        // The same package inserted twice is kept once, so the count is 2 with the path entry.
        queue.insert("com.example.bad", 0);
        queue.insert("/sdcard/x.apk", 1);
        assertEquals(2, queue.count());
        // Deleting by package leaves only the path entry.
        queue.deleteByPackage("com.example.bad");
        assertEquals("/sdcard/x.apk", queue.getAll().get(0).getPkgname());
    }

    @Test
    public void lockResultIsRecordedInStats() {
        StatsDbHelper.initialize(context);
        StatsReporter.reportResult(1);
        Cursor rows = new DbHelper(context, "stats", null).query("SELECT DATA, TYPE FROM STATS");
        assertTrue(rows.moveToFirst());
        // reportResult(1) stores the result as a JSON object in DATA, with 6 in TYPE.
        assertEquals("{\"RESULT\":1}", rows.getString(0));
        assertEquals(6, rows.getInt(1));
        rows.close();
    }

    @Test
    public void hashingCoversEveryByteOfTheValue() throws Exception {
        // The accented characters make the value longer than one byte per character, so a hash of
        // only part of the value would differ.
        String value = "pin-\u00e9\u00e8\u00ea";
        // Signum 1 reads the digest as positive, and %032x keeps leading zeros, giving 32
        // lowercase hex digits that are uppercased for the comparison.
        String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(value.getBytes())));
        assertEquals(expected.toUpperCase(), BDHashing.digest(HashAlgorithm.MD5, value, true));
    }

    @Test
    public void httpsTakesACertificateOnlyForTheHostItConnectsTo() throws Exception {
        String store = new File(getClass().getResource("/localhost.p12").toURI()).getPath();
        // The same keystore serves as the JVM trust store, so the certificate itself is trusted
        // and only the host name decides the outcome.
        System.setProperty("javax.net.ssl.trustStore", store);
        System.setProperty("javax.net.ssl.trustStorePassword", "password");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "password".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "password".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        int port = server.getAddress().getPort();
        TlsSocketFactory factory = new TlsSocketFactory();
        // Layering TLS with host name localhost succeeds, and the socket is closed at once.
        factory.createSocket(new Socket("127.0.0.1", port), "localhost", port, true).close();
        try {
            // The same server under the IP address must throw SSLException.
            factory.createSocket(new Socket("127.0.0.1", port), "127.0.0.1", port, true);
            fail("layered socket kept");
        } catch (SSLException expected) {
        }
        try {
            // The plain connect path must refuse the IP address in the same way.
            factory.connectSocket(null, "127.0.0.1", port, null, 0, new BasicHttpParams());
            fail("socket kept");
        } catch (SSLException expected) {
        }
        server.stop(0);
    }
}
