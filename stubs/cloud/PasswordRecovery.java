// Stand-in for the vendor's password recovery page (/lv2/recover_password): a plain account service that
// "sends" the mail for an account it knows and answers invalid_login for any other e-mail.
package cloud;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

final class PasswordRecovery implements CloudServer.Service {

    /** The accounts: lower-case e-mail to password md5. */
    private final Map<String, String> accounts;

    PasswordRecovery(Map<String, String> accounts) {
        this.accounts = accounts;
    }

    @Override
    public String answer(String path, String body) throws Exception {
        String login = AccountCreation.query(path).get("login");
        boolean known = login != null && accounts.containsKey(login.toLowerCase(Locale.ENGLISH));
        return new JSONObject().put("status", known ? "OK" : "invalid_login").toString();
    }
}
