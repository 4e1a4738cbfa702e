// Stand-in for the vendor's account web page (/lv2/account, action=create): a plain account store that
// keeps the accounts it creates and sends the client to its redirect URI, the outcome in the fragment.
package cloud;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class AccountCreation implements CloudServer.Redirect {

    /** The accounts: lower-case e-mail to password md5. */
    private final Map<String, String> accounts;

    AccountCreation(Map<String, String> accounts) {
        this.accounts = accounts;
    }

    /** A new e-mail gets an account and comes back with its login and passmd5; a known one gets already_exists. */
    @Override
    public String answer(String path, String body) throws Exception {
        Map<String, String> query = query(path);
        String login = query.get("login");
        String fragment;
        if (login == null || !login.contains("@")) {
            fragment = "error=wrong_email";
        } else if (accounts.putIfAbsent(login.toLowerCase(Locale.ENGLISH), query.get("passmd5")) != null) {
            fragment = "error=already_exists";
        } else {
            fragment = "login=" + URLEncoder.encode(login, "UTF-8") + "&passmd5=" + query.get("passmd5");
        }
        return query.get("redirect_uri") + "#" + fragment;
    }

    static Map<String, String> query(String path) throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        String raw = new URI(path).getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return values;
    }
}
