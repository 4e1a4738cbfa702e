// Stand-in for the vendor's account sign-in (/jose/lithium MOBILE_LOGIN): a plain sign-in that lets every
// account in, except one of the web accounts it knows given another password, answering as MobileLoginTask reads.
package cloud;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

final class LoginService implements CloudServer.Service {
    private final Map<String, String> accounts;

    LoginService(Map<String, String> accounts) {
        this.accounts = accounts;
    }

    @Override
    public String answer(String path, String body) throws Exception {
        JSONObject login = new JSONObject(body).getJSONObject("LOGIN");
        String user = login.getString("USER_NAME").toLowerCase(Locale.ENGLISH);
        String known = accounts.get(user);
        if (known != null && !known.equals(login.optString("USER_PASSWORD_MD5"))) {
            return new JSONObject().put("status_message", "FAILED")
                    .put("response", new JSONObject().put("response", "wrong_login")).toString();
        }
        JSONObject response = new JSONObject().put("response", UUID.randomUUID().toString()).put("user", user);
        return new JSONObject().put("status_message", "OK").put("response", response).toString();
    }
}
