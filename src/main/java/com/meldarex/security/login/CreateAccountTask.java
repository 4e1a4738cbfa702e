/*
 * Runs account creation off the UI thread. The caller passes the base URL as the first execute
 * argument, and the task sends the login, the language and the MD5 password digest as query
 * parameters. It reads the outcome from the fragment of the redirect's Location header, not from
 * the response body. Login and digest are written into the activity's fields, first from the input
 * and then from the server's reply. onPostExecute then hands a CreateAccountResult to
 * showRegisterResult on the UI thread.
 */
package com.meldarex.security.login;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.SSLSocketFactory;

import com.bd.android.shared.BDHashing;
import com.bd.android.shared.HashAlgorithm;

public final class CreateAccountTask extends AsyncTask
{
	final CreateAccountActivity activity;
	
	//the parameters of this asynctask
	String language = null;
	/**
	 * Stored by the constructor and read in the background; only the base URL comes through
	 * execute's arguments.
	 */
	String username = null;
	String password = null;
	
	public CreateAccountTask(CreateAccountActivity act, final String lang, final String un, final String pw) {
		activity = act;
		language = lang;
		username = un;
		password = pw;
	}
	
	//the parameters are designed by the function that starts this asynctask
	@Override
	protected final Object doInBackground(Object... params) {
		
		// params[0] must be the base URL that the query string is appended to.
		return createAccount((String[])params);
	}

	@Override
	public final void onPostExecute(Object resultObject) {
		
		CreateAccountResult result = (CreateAccountResult)resultObject;
		// A cancelled task reports ERROR_CANCELED whatever createAccount returned.
		if (isCancelled()) result = CreateAccountResult.ERROR_CANCELED;
		activity.showRegisterResult(result);
	}

    /**
     * Creates the account through the userpass API and reads the outcome
     * from the fragment of the returned redirect location.
     */
    private CreateAccountResult createAccount(String... params) {
    	
    	//should not happen
    	if (params.length == 0) return null;
    	
    	
        String baseUrl = params[0];
        final String username_enc = URLEncoder.encode(username);
        final String passwordMd5 = BDHashing.digest(HashAlgorithm.MD5, password, false);
        // The activity's fields take the typed login and the password digest before the request,
        // so they hold them even when the request fails; a successful reply overwrites them.
        activity.username = username;
        activity.password = passwordMd5;

		// baseUrl is concatenated directly, so it must already end in '?' or '&'; a base ending in
		// '?' yields '...?type=userpass&action=create&redirect_uri=...'.
		String bmsUserpassUrl = baseUrl +
				"type=userpass&" +
				"action=create&" +
				"redirect_uri="+ CreateAccountActivity.bmsRedirectUrl +
				"&lang=" + language +
				"&login=" + username_enc +
				"&passmd5=" + passwordMd5 +
                "&partner_id=totaldefense";

        CreateAccountResult retval = null;

        try {
            URL url = new URL(bmsUserpassUrl);
            HttpURLConnection urlConnection;
            if (url.getProtocol().toLowerCase(Locale.ENGLISH).equals("https")) {
            	HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
            	
            	if (com.bd.android.shared.AppUtils.getSdkVersion() > 8) connection.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            	
            	urlConnection = connection;
            }
            else urlConnection = (HttpURLConnection)url.openConnection();
            // Ten-second connect and read timeouts end a stalled request in an IOException, which
            // is reported as ERROR_BAD_CONNECTION.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setUseCaches(false);

            if (this.isCancelled()) return CreateAccountResult.ERROR_CANCELED;
            
            urlConnection.connect();
            
            Map<String, List<String>> headerMap = urlConnection.getHeaderFields();
            // The header map is queried by exact key, so both spellings are tried; with no
            // Location at all the result is ERROR_UNKNOWN.
            List<String> location = headerMap.get("Location");
            if (location == null || location.size() == 0) location = headerMap.get("location");
            if (location == null || location.size() == 0) { urlConnection.disconnect(); return CreateAccountResult.ERROR_UNKNOWN; }

            String locationString = location.get(0);
            urlConnection.disconnect();
            
            // Only a Location that starts with the fixed redirect prefix and contains a '#' is
            // parsed; anything else gives ERROR_UNKNOWN.
            if (locationString == null || locationString.length() == 0 || !(locationString.startsWith("http://bmsredirect"))) return CreateAccountResult.ERROR_UNKNOWN;

            int fragmentPos = locationString.indexOf("#");
            if (fragmentPos == -1) return CreateAccountResult.ERROR_UNKNOWN;

            // The fragment carries the outcome: '#login=a%2Bb&passmd5=xyz' gives login 'a+b', and
            // together with passmd5 it replaces the activity's values.
            Map<String,String> query = parseQueryString(locationString.substring(fragmentPos + 1));
            if (query.containsKey("login")) {

                activity.username = query.get("login");
                activity.password = (query.get("passmd5"));
                retval = CreateAccountResult.ACCOUNT_CREATED;

            } else if (query.containsKey("error")) {

                String errorMessage = query.get("error");
                // An unrecognised error code, e.g. 'timeout', falls through to ERROR_UNKNOWN.
                if      (errorMessage.equals("pending")         ) retval = CreateAccountResult.ERROR_ACCOUNT_PENDING;
                else if (errorMessage.equals("already_exists")  ) retval = CreateAccountResult.ERROR_ALREADY_EXISTS;
                else if (errorMessage.equals("user_refused")    ) retval = CreateAccountResult.ERROR_USER_REFUSED;
                else if (errorMessage.equals("wrong_email")     ) retval = CreateAccountResult.ERROR_INVALID_EMAIL;
                else if (errorMessage.equals("long_name")       ) retval = CreateAccountResult.ERROR_LONG_NAME;
        	    else if (errorMessage.equals("wrong_login")     ) retval = CreateAccountResult.ERROR_WRONG_LOGIN;
                else                                              retval = CreateAccountResult.ERROR_UNKNOWN;
            }
        } catch (java.io.IOException e) {
            retval = CreateAccountResult.ERROR_BAD_CONNECTION;
        } catch (Exception e) {

        }

        return retval;
    }
    
    /**
     * Splits on '&' and then on '=', keeping the URL-decoded second part: 'a=1&b&c=x=y' yields
     * {a:1, c:x}. A pair without '=' or with an empty value is dropped, and a repeated key keeps
     * its last value.
     */
    private static Map<String,String> parseQueryString(String str)
    {
        Map<String,String> result = new HashMap<String,String>();
        String[] params = str.split("&");
        for (int i = 0; i < params.length; i++) {
            String[] kv = params[i].split("=");
            if (kv.length >= 2) result.put(kv[0], URLDecoder.decode(kv[1]));
        }
        return result;
    }
}
