/*
 * Starts a login from the keyboard's Go action on the link-existing-account screen, hiding the
 * warning and locking the controls while validateAndLogin runs.
 */
package com.meldarex.security.login;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class LinkExistingEditorListener implements TextView.OnEditorActionListener {
   final LinkMyBDExistingActivity activity;

   LinkExistingEditorListener(LinkMyBDExistingActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      if(actionId == EditorInfo.IME_ACTION_GO) {
         this.activity.warningView.setVisibility(View.INVISIBLE);
         this.activity.setControlsEnabled(false);
         // A negative result re-enables the controls at once; any other result leaves them
         // disabled.
         if(this.activity.validateAndLogin(this.activity.userNameField, this.activity.passwordField) < 0) {
            this.activity.setControlsEnabled(true);
         }
      }

      // Returning false leaves the event unconsumed for every action, including Go.
      return false;
   }
}
