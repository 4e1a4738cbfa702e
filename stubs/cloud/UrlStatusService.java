// Stand-in for the vendor's URL reputation service (/url/status): judges each URL against the
// known-bad URLs and domains a test gives it.
package cloud;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class UrlStatusService implements CloudServer.Service {

    /** Known-bad URLs and domains, each with its threat words (e.g. "phishing"). */
    private final Map<String, String> bad = new ConcurrentHashMap<String, String>();

    public void addBad(String urlOrDomain, String threat) {
        bad.put(urlOrDomain, threat);
    }

    /**
     * A bad URL or domain gives status 1 with its threat words; any other URL is clean (0), its
     * domain "grey" when a known-bad URL lives on it.
     */
    @Override
    public String answer(String path, String body) throws Exception {
        String url = new JSONObject(body).getString("url");
        String domain = host(url);
        String threat = bad.containsKey(url) ? bad.get(url) : bad.get(domain);
        if (threat != null) {
            return new JSONObject().put("status_code", 1).put("status_message", threat).toString();
        }
        boolean grey = false;
        for (String known : bad.keySet()) {
            grey |= known.contains("/") && domain.equals(host(known));
        }
        return new JSONObject().put("status_code", 0).put("domain_grey", grey).toString();
    }

    private static String host(String url) throws Exception {
        return new URI(url).getHost().replaceFirst("^www\\.", "");
    }
}
