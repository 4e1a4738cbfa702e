// Stand-in for the scan cloud's multi-JSON batch entry (a POST to the host root): one answer per envelope, in order.
package cloud;

import org.json.JSONArray;
import org.json.JSONObject;

final class ScanBatch implements CloudServer.Service {

    private final ScanCloud scanner;

    ScanBatch(ScanCloud scanner) {
        this.scanner = scanner;
    }

    /** Envelopes for another service than jose/scanner_v2 are answered 255 (not served). */
    @Override
    public String answer(String path, String body) throws Exception {
        if (!"/".equals(path)) {
            throw new IllegalArgumentException("no service at " + path);
        }
        JSONArray envelopes = new JSONArray(body);
        JSONArray answers = new JSONArray();
        for (int i = 0; i < envelopes.length(); i++) {
            JSONObject envelope = envelopes.getJSONObject(i);
            if ("jose/scanner_v2".equals(envelope.optString("service"))) {
                answers.put(scanner.verdict(envelope.getJSONObject("data")));
            } else {
                answers.put(new JSONObject().put("status_code", 255));
            }
        }
        return answers.toString();
    }
}
