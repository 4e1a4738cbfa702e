// Stand-in for the vendor's account sign-in (/jose/lithium MOBILE_LOGIN): a plain sign-in that lets every account in, answering as MobileLoginTask reads.
package cloud;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

final class LoginService implements CloudServer.Service {
    @Override
    public String answer(String path, String body) throws Exception {
        JSONObject login = new JSONObject(body).getJSONObject("LOGIN");
        String user = login.getString("USER_NAME").toLowerCase(Locale.ENGLISH);
        JSONObject response = new JSONObject().put("response", UUID.randomUUID().toString()).put("user", user);
        return new JSONObject().put("status_message", "OK").put("response", response).toString();
    }
}
