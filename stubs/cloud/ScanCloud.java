// Stand-in for the vendor's scan cloud (/jose/scanner_v2): verdicts from the known-bad hashes and package names it is given.
package cloud;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ScanCloud implements CloudServer.Service {

    private final Map<String, String> knownBad;

    ScanCloud(Map<String, String> knownBad) {
        this.knownBad = knownBad;
    }

    @Override
    public String answer(String path, String body) throws Exception {
        return verdict(new JSONObject(body)).toString();
    }

    /**
     * A hash request ("h") gets the threat of a known-bad hash, else 100 to ask for the package
     * data; a value that is no md5 gets 255 (unreadable request). Package data ("m") gets the threat of a known-bad package name, marked for sample
     * upload (snd 1) as the cloud lacks that sample, else 0 (clean).
     */
    JSONObject verdict(JSONObject request) throws JSONException {
        JSONObject manifest = request.optJSONObject("m");
        if (manifest == null && !request.getString("h").matches("[0-9a-f]{32}")) {
            return new JSONObject().put("status_code", 255);
        }
        String threat = knownBad.get(manifest != null ? manifest.getString("p") : request.getString("h"));
        if (threat != null) {
            return new JSONObject().put("status_code", 1).put("status_message", threat).put("snd", manifest != null ? 1 : 0);
        }
        return new JSONObject().put("status_code", manifest != null ? 0 : 100);
    }
}
