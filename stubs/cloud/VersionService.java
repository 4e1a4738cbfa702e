// Stand-in for the vendor's version check (/jose/lithium, MOBILE_CHECK_VERSION): answers with the latest version and promotion flag it is given.
package cloud;

import org.json.JSONObject;

public final class VersionService implements CloudServer.Service {
    /** The latest version code of the app; 0 leaves the version out of the answer. */
    public volatile int latest = 0;
    /** The promotion-notification flag sent as "p"; null leaves it out. */
    public volatile Boolean promo = null;

    @Override
    public String answer(String path, String body) throws Exception {
        if (!"MOBILE_CHECK_VERSION".equals(new JSONObject(body).getString("action"))) {
            throw new IllegalArgumentException("unknown action");
        }
        JSONObject response = new JSONObject();
        if (latest != 0) {
            response.put("v", latest);
        }
        if (promo != null) {
            response.put("p", promo.booleanValue());
        }
        return new JSONObject().put("response", response).toString();
    }
}
