/*
 * Sends a password-reset request in the background and turns the server's reply into a
 * ForgotPasswordResult for the activity. doInBackground receives host names, queries only the
 * first one with the stored language and login, and returns the parsed JSON or null. onPostExecute
 * then runs on the UI thread, maps the reply's status field, and calls showRecoveryResult exactly
 * once on every path.
 */
package com.meldarex.security.login;

import android.os.AsyncTask;

import com.bd.android.shared.HttpManager;
import com.bd.android.shared.HttpManagerBuilder;
import com.bd.android.shared.HttpResult;
import com.bd.android.shared.QueryParams;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class ForgotPasswordTask extends AsyncTask {
   String language;
   final ForgotPasswordActivity activity;
   String login;

   @Override
   protected final Object doInBackground(Object[] params) {
      String[] hosts = (String[])params;
      JSONObject response = null;
      // With no hosts no request is made, and the null result later becomes ERROR_UNKNOWN.
      if(hosts.length != 0) {
         response = this.requestPasswordReset(hosts);
      }

      return response;
   }

   @Override
   public final void onPostExecute(Object result) {
      JSONObject response = (JSONObject)result;
      if(response == null) {
         this.activity.showRecoveryResult(ForgotPasswordResult.ERROR_UNKNOWN);
      } else {
         // A reply without a status key yields null here rather than an empty string, so it is
         // reported as ERROR_UNKNOWN.
         String status = response.optString("status", null);
         if(status == null) {
            this.activity.showRecoveryResult(ForgotPasswordResult.ERROR_UNKNOWN);
         } else {
            ForgotPasswordResult recoveryResult;
            if(status.equals("OK")) {
               recoveryResult = ForgotPasswordResult.EMAIL_SENT;
            } else if(status.equals("invalid_login")) {
               recoveryResult = ForgotPasswordResult.ERROR_WRONG_LOGIN;
            } else {
               recoveryResult = ForgotPasswordResult.ERROR_UNKNOWN;
            }

            this.activity.showRecoveryResult(recoveryResult);
         }
      }
   }

   public ForgotPasswordTask(ForgotPasswordActivity activity, String language, String login) {
      this.activity = activity;
      this.language = language;
      this.login = login;
   }

   private JSONObject requestPasswordReset(String... hosts) {
      HttpManager httpManager = (new HttpManagerBuilder()).setHost(hosts[0]).build();
      QueryParams query = new QueryParams((HttpManager)Objects.requireNonNull(httpManager));
      query.addParam("lang", this.language);
      query.addParam("login", this.login);
      HttpResult httpResult = httpManager.get(query);
      JSONObject response = null;
      // Only an HTTP 200 body is parsed; any other status, or a body that is not a JSON object,
      // returns null.
      if(httpResult.statusCode == 200) {
         try {
            response = new JSONObject(httpResult.content);
         } catch (JSONException e) {
            e.printStackTrace();
            response = null;
         }
      }

      return response;
   }
}
