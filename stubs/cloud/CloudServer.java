// Stand-in for the vendor's cloud, licence and account servers: one local HTTP server (the JDK's
// com.sun.net.httpserver) on 127.0.0.1 and a free port. The licence server always refuses; the other
// services record what they get and answer in the shapes the app's parsers read.
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CloudServer {

    /** One service of the stand-in: answers a request body with a reply body. */
    public interface Service {
        String answer(String path, String body) throws Exception;
    }

    /** A service whose answer is also the address it sends the client to (a Location header). */
    public interface Redirect extends Service {
    }

    private final HttpServer server;
    /** Every request as "path body", in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The URL checks; a test puts its known-bad URLs and domains in. */
    public final UrlStatusService urlStatus = new UrlStatusService();
    /** The clue table /jose/clueful answers from; tests fill it. */
    public final PrivacyClues privacyClues = new PrivacyClues();
    /** The scan cloud's threats: known-bad APK md5 hashes and package names, each with its threat name. */
    public final Map<String, String> knownBad = new ConcurrentHashMap<String, String>();
    /** The version check's latest version and promotion flag; tests set them. */
    public final VersionService versions = new VersionService();
    /** The web accounts (lower-case e-mail to password md5) the account pages know; tests may put some in. */
    public final Map<String, String> accounts = new ConcurrentHashMap<String, String>();

    public CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        add("/license/activate", new LicenseRefusal());
        add("/jose/errors", new Fixed("{\"status_message\":\"OK\"}"));
        add("/jose/clueful", privacyClues);
        add("/antitheft/feeder", new Fixed("{\"result\":{\"status\":\"updated\"}}"));
        add("/url/status", urlStatus);
        add("/jose/scanner_v2", new ScanCloud(knownBad));
        add("/", new ScanBatch(new ScanCloud(knownBad)));
        add("/katastif/", new SampleUpload(url()));
        final LoginService login = new LoginService(accounts);
        add("/jose/lithium", (path, body) -> "MOBILE_LOGIN".equals(new JSONObject(body).optString("action"))
                ? login.answer(path, body) : versions.answer(path, body));
        add("/lv2/account", new AccountCreation(accounts));
        add("/lv2/recover_password", new PasswordRecovery(accounts));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The address to write into the app's SERVER_URL setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void add(String path, final Service service) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().toString();
                String body = read(exchange.getRequestBody());
                requests.add(path + " " + body);
                byte[] reply;
                int status = 200;
                try {
                    reply = service.answer(path, body).getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    status = 400;
                    reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                }
                if (service instanceof Redirect) {
                    exchange.getResponseHeaders().set("Location", new String(reply, StandardCharsets.UTF_8));
                }
                exchange.sendResponseHeaders(status, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
    }

    /** The requests whose path starts with the prefix, bodies only. */
    public List<String> received(String prefix) {
        List<String> bodies = new ArrayList<String>();
        synchronized (requests) {
            for (String request : requests) {
                if (request.startsWith(prefix)) {
                    bodies.add(request.substring(request.indexOf(' ') + 1));
                }
            }
        }
        return bodies;
    }

    public void stop() {
        server.stop(0);
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    /** A service that records and always gives the same acknowledgement. */
    static final class Fixed implements Service {
        private final String reply;

        Fixed(String reply) {
            this.reply = reply;
        }

        @Override
        public String answer(String path, String body) {
            return reply;
        }
    }

    /** The licence server: every serial it is sent comes back invalid, with no modules. */
    static final class LicenseRefusal implements Service {
        @Override
        public String answer(String path, String body) throws Exception {
            long now = System.currentTimeMillis() / 1000L;
            JSONArray sent = new JSONObject(body).getJSONArray("serials");
            JSONArray serials = new JSONArray();
            for (int i = 0; i < sent.length(); i++) {
                serials.put(new JSONObject().put("md5", sent.getString(i)).put("status", "invalid")
                        .put("license", "trial").put("partner", 0).put("first_time", now)
                        .put("modules", new JSONArray()));
            }
            return new JSONObject().put("status", "OK").put("server_time", now).put("serials", serials).toString();
        }
    }
}
