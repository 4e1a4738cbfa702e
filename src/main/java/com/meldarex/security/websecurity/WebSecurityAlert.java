/*
 * Full-screen warning shown when a visited address is flagged. It reads the address, threat codes
 * and browser package from the launching intent and describes the highest-ranked threat. It offers
 * two ways out: going back removes the address from browser history and closes, while proceeding
 * registers the address with WebSecurityManager and reopens it in the same browser. Keys are
 * swallowed, so one of these two choices is needed.
 */
package com.meldarex.security.websecurity;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bd.android.shared.ConfigException;
import com.bd.android.shared.ErrorReporter;
import com.lantavia.websecurity.WebSecurityManager;
import com.meldarex.security.AppUtils;
import com.meldarex.security.BaseHelpActivity;
import com.meldarex.security.R;

import java.util.ArrayList;

public class WebSecurityAlert extends BaseHelpActivity {
   private String browser = null;
   private Button goBackButton = null;
   private TextView proceedView = null;
   private ArrayList statusCodes = null;
   private TextView descriptionView = null;
   private String url = null;
   private TextView urlView = null;
   /**
    * Null when the manager's configuration is unavailable; proceeding then skips registration.
    */
   private WebSecurityManager webSecurityManager = null;


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

      try {
         this.webSecurityManager = WebSecurityManager.getInstance();
      } catch (ConfigException e) {
         this.webSecurityManager = null;
      }

      this.setContentView(R.layout.websecurity_alert);

      try {
         Bundle extras = this.getIntent().getExtras();
         // Without extras only the layout is shown, and neither click target is wired.
         if(extras != null) {
            this.setupHeader(false, 0, 0);
            this.url = extras.getString("URL");
            this.statusCodes = extras.getIntegerArrayList("statusURL");
            this.browser = extras.getString("browser");
            this.goBackButton = (Button)this.findViewById(R.id.ImgBtnGoBackSafety);
            this.goBackButton.setOnClickListener(this);
            this.urlView = (TextView)this.findViewById(R.id.textViewWebSecurityAlertURL);
            this.urlView.setText(this.url);
            this.descriptionView = (TextView)this.findViewById(R.id.textViewWebSecurityAlertDescription);
            // Codes are checked in the order 4, 5, then 6 or 3, then 7, so a list holding both 5
            // and 4 is described as malicious; a list with none of these keeps the layout's
            // default description and logs nothing.
            if(this.statusCodes.contains(4)) {
               this.descriptionView.setText(String.format(this.getString(R.string.web_security_alert_description),
                     this.getString(R.string.web_security_malicious)));
               AppUtils.logEvent(String.format(this.getString(R.string.web_security_alert_log_event),
                     this.getString(R.string.web_security_malicious), this.url));
            } else if(this.statusCodes.contains(5)) {
               this.descriptionView.setText(String.format(this.getString(R.string.web_security_alert_description),
                     this.getString(R.string.web_security_phishing)));
               AppUtils.logEvent(String.format(this.getString(R.string.web_security_alert_log_event),
                     this.getString(R.string.web_security_phishing), this.url));
            } else if(!this.statusCodes.contains(6) && !this.statusCodes.contains(3)) {
               if(this.statusCodes.contains(7)) {
                  this.descriptionView.setText(String.format(this.getString(R.string.web_security_alert_description),
                        this.getString(R.string.web_security_spam)));
                  AppUtils.logEvent(String.format(this.getString(R.string.web_security_alert_log_event),
                        this.getString(R.string.web_security_spam), this.url));
               }
            } else {
               this.descriptionView.setText(String.format(this.getString(R.string.web_security_alert_description),
                     this.getString(R.string.web_security_fraud)));
               AppUtils.logEvent(String.format(this.getString(R.string.web_security_alert_log_event),
                     this.getString(R.string.web_security_fraud), this.url));
            }

            this.proceedView = (TextView)this.findViewById(R.id.textViewWebSecurityAlertProceedToSite);
            SpannableString proceedText = new SpannableString(this.proceedView.getText());
            // The text comes from the layout, so the underline spans whatever that resource holds.
            proceedText.setSpan(new UnderlineSpan(), 0, proceedText.length(), 0);
            this.proceedView.setText(proceedText);
            this.proceedView.setOnClickListener(this);
         }
      } catch (Exception e) {
         // Any failure while filling the screen, such as a missing threat list, is logged and
         // closes the alert.
         ErrorReporter.logError("exception in WebSecurityAlert - InitData: " + e.toString());
         this.finish();
      }

   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Returning true for every key keeps Back and other keys from closing the alert.
      return true;
   }

   @Override
   public void onClick(View view) {
      try {
         switch (view.getId()) {
         case R.id.ImgBtnGoBackSafety:
            ContentResolver contentResolver = this.getContentResolver();
            // remove the address from the history both with and without a trailing slash
            if(this.url.charAt(this.url.length() - 1) == '/') {
               Browser.deleteFromHistory(contentResolver, this.url);
               Browser.deleteFromHistory(contentResolver, this.url.substring(0, this.url.length() - 1));
            }

            if(this.url.charAt(this.url.length() - 1) != '/') {
               Browser.deleteFromHistory(contentResolver, this.url);
               this.url = this.url + "/";
               Browser.deleteFromHistory(contentResolver, this.url);
            }

            this.finish();
            break;
         case R.id.textViewWebSecurityAlertProceedToSite:
            if(this.webSecurityManager != null) {
               // The address is registered before the browser is sent back to it.
               this.webSecurityManager.addUrl(this.url);
            }
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.url));
            // When the original browser is known, the intent targets that package and passes it as
            // the browser application id extra; otherwise the system picks a handler.
            if(this.browser != null) {
               intent.setPackage(this.browser);
               intent.putExtra("com.android.browser.application_id", this.browser);
            }

            this.startActivity(intent);
            this.finish();
            break;
         default:
            super.onClick(view);
         }
      } catch (Exception e) {
         // An empty url fails at charAt and ends up here, so the alert stays open.
         ErrorReporter.logError("error in onClick - WebSecurityAudit: " + e.toString());
      }
   }
}
