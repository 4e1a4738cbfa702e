// Stand-in for the sample upload service (/katastif/manager and the upload address it hands out): records what it gets.
package cloud;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

final class SampleUpload implements CloudServer.Service {

    private static final String UPLOAD = "/katastif/upload/";

    private final String base;
    private final Set<String> stored = ConcurrentHashMap.newKeySet();

    SampleUpload(String base) {
        this.base = base;
    }

    /**
     * "add" hands out an upload address for the sample's md5, or file_exists when that md5 was
     * already uploaded; a POST to the address stores the sample.
     */
    @Override
    public String answer(String path, String body) throws Exception {
        if (path.startsWith(UPLOAD)) {
            stored.add(path.substring(UPLOAD.length()));
            return "{}";
        }
        String md5 = new JSONObject(body).getJSONObject("params").getString("md5");
        if (stored.contains(md5)) {
            return "{\"error\":{\"data\":\"file_exists\"}}";
        }
        return new JSONObject().put("result", new JSONObject().put("uri", base + UPLOAD + md5)).toString();
    }
}
