// Stand-in for the vendor's privacy-clue cloud (/jose/clueful): answers checkVersion with the clue
// catalogue and getAppsClues with each known package's clues, both from the table a test gives it.
package cloud;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PrivacyClues implements CloudServer.Service {
    private final JSONArray categories = new JSONArray();
    private final JSONArray clues = new JSONArray();
    private final Map<String, JSONObject> apps = new HashMap<String, JSONObject>();
    private int revision = 0;

    /** A privacy category; id is the bit that clues name in their category mask. */
    public synchronized PrivacyClues category(int id, String ss, String sm, String ls, String lm) throws Exception {
        categories.put(new JSONObject().put("_id", id).put("RANK", categories.length() + 1)
                .put("SS", ss).put("SM", sm).put("LS", ls).put("LM", lm));
        return this;
    }

    /** A clue definition; permissions is the comma list the app matches requested permissions in. */
    public synchronized PrivacyClues clue(int id, int weight, String shortText, String longText, String permissions,
            int categoryMask) throws Exception {
        String category = "";
        for (int i = 0; i < categories.length(); i++) {
            if ((categories.getJSONObject(i).getInt("_id") & categoryMask) != 0) {
                category = categories.getJSONObject(i).getString("SS");
                break;
            }
        }
        clues.put(new JSONObject().put("_id", id).put("VERSION", ++revision).put("WEIGHT", weight)
                .put("SHORT", shortText).put("LONG", longText).put("PERM", permissions)
                .put("CATEGORY", category).put("CAT_MASK", categoryMask).put("ICON", ""));
        return this;
    }

    /** The clues the cloud knows for a package: ids such as "12,15", params a JSON array text. */
    public synchronized PrivacyClues app(String packageName, String clueIds, String params) throws Exception {
        apps.put(packageName, new JSONObject().put("CLUES", clueIds).put("PARAMS", params)
                .put("TS", String.valueOf(System.currentTimeMillis())).put("REV", Math.max(revision, 1)));
        return this;
    }

    @Override
    public synchronized String answer(String path, String body) throws Exception {
        JSONObject request = new JSONObject(body);
        String action = request.getString("action");
        JSONObject reply = new JSONObject().put("rev", revision).put("global_revision", revision);
        if ("checkVersion".equals(action)) {
            // only the definitions newer than the client's version
            JSONArray newer = new JSONArray();
            for (int i = 0; i < clues.length(); i++) {
                if (clues.getJSONObject(i).getInt("VERSION") > request.getInt("version")) {
                    newer.put(clues.getJSONObject(i));
                }
            }
            return reply.put("categories", categories).put("cluesInfo", newer).toString();
        }
        if (!"getAppsClues".equals(action)) {
            throw new IllegalArgumentException("unknown action " + action);
        }
        // "apps" is "package:version," and "uids" the hash of each, in the same order
        String[] sent = request.getString("apps").split(",");
        String[] uids = request.getString("uids").split(",");
        JSONArray found = new JSONArray();
        for (int i = 0; i < sent.length && i < uids.length; i++) {
            int colon = sent[i].lastIndexOf(':');
            JSONObject known = colon < 0 ? null : apps.get(sent[i].substring(0, colon));
            if (known != null) {
                found.put(new JSONObject(known.toString()).put("PACKAGE", uids[i])
                        .put("VERSION", sent[i].substring(colon + 1)));
            }
        }
        return reply.put("uids", found).toString();
    }
}
