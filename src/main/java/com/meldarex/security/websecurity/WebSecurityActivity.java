/*
 * Screen that shows and switches the web security module. Each resume and each toggle re-reads the
 * licence and WebSecurityManager's state through updateStatus, which sets the toggle, status text
 * and image, so the view follows the manager rather than the last tap. A help request through
 * onCreateDialog opens the shared HelpDialog.
 */
package com.meldarex.security.websecurity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.LicenseActivator;
import com.lantavia.websecurity.WebSecurityManager;
import com.meldarex.security.AppUtils;
import com.meldarex.security.BaseHelpActivity;
import com.meldarex.security.R;
import com.meldarex.security.ui.BDToggleButton;
import com.meldarex.security.ui.HelpDialog;

public class WebSecurityActivity extends BaseHelpActivity {
   /**
    * Whether the licence allows feature 16, refreshed on each updateStatus.
    */
   private boolean moduleEnabled;
   private TextView moduleText = null;
   private BDToggleButton onOffButton = null;
   private ImageView statusImage = null;
   private WebSecurityManager webSecurityManager = null;


   public WebSecurityActivity() {
      this.moduleEnabled = false;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Any failure while building the screen is only logged, and the fields not yet assigned stay
      // null.
      try {
         super.onCreate(savedInstanceState);
         this.setContentView(R.layout.websecurity_activity);
         this.webSecurityManager = WebSecurityManager.getInstance();
         this.moduleText = (TextView)this.findViewById(R.id.web_security_text_view_module);
         this.statusImage = (ImageView)this.findViewById(R.id.web_security_image_status);
         this.onOffButton = (BDToggleButton)this.findViewById(R.id.web_security_onOff);
         // The activity handles its own clicks and passes ids it does not match to the base class.
         this.onOffButton.setOnClickListener(this);
         this.setupHeader(true, R.drawable.icon_websecurity_titlebar, R.string.web_security_title);
      } catch (Exception e) {
         ErrorReporter.logError(e.toString());
      }

   }

   @Override
   protected void onResume() {
      super.onResume();
      this.updateStatus();
   }

   private void updateStatus() {
      // Without the licence the switch is shown off, whatever the manager reports.
      this.moduleEnabled = LicenseActivator.getInstance(this).isFeatureAllowed(16);
      boolean enabled = this.webSecurityManager.isEnabled();
      if(this.moduleEnabled) {
         this.onOffButton.setChecked(enabled);
         if(enabled) {
            this.moduleText.setText(this.getString(R.string.web_security_activity_module_status,
                  this.getString(R.string.ON_log)));
            this.statusImage.setImageDrawable(this.getResources().getDrawable(R.drawable.websec_on));
         } else {
            this.moduleText.setText(this.getString(R.string.web_security_activity_module_status,
                  this.getString(R.string.OFF_log)));
            this.statusImage.setImageDrawable(this.getResources().getDrawable(R.drawable.websec_off));
         }
      } else {
         // resetToOff also restores the off background, which the licensed branch does not set.
         this.onOffButton.resetToOff();
         this.moduleText.setText(this.getString(R.string.web_security_activity_module_status,
               this.getString(R.string.OFF_log)));
         this.statusImage.setImageDrawable(this.getResources().getDrawable(R.drawable.websec_off));
      }
   }

   @Override
   public void onClick(View view) {
      try {
         switch (view.getId()) {
         case R.id.web_security_onOff:
            // ToggleButton flips its checked state before calling the click listener, so this is
            // already the state the user chose.
            boolean checked = this.onOffButton.isChecked();
            this.webSecurityManager.setEnabled(checked);
            if(checked) {
               AppUtils.logEvent(this.getString(R.string.web_security_activity_module_status_log) + " "
                     + this.getString(R.string.ON_log));
            } else {
               AppUtils.logEvent(this.getString(R.string.web_security_activity_module_status_log) + " "
                     + this.getString(R.string.OFF_log));
            }

            // Refreshing from the licence and the manager afterwards overrides the tapped state if
            // the licence does not allow the feature.
            this.updateStatus();
            break;
         default:
            super.onClick(view);
         }
      } catch (Exception e) {
         // Failures are logged, and updateStatus is skipped when they happen before it.
         ErrorReporter.logError(" error onClick - WebSecurity: " + e.toString());
      }
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch (id) {
      // This id shows the help dialog itself and still returns whatever the base class builds for
      // it.
      case 4357:
         String title = this.getString(R.string.web_security_title);
         String content = this.getString(R.string.help_web_security_activity);
         HelpDialog.showHelpDialog(this, title, content);
         dialog = super.onCreateDialog(id);
         break;
      default:
         dialog = super.onCreateDialog(id);
      }

      return dialog;
   }
}
