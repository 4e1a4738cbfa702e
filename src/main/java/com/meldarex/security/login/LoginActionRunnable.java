/*
 * Performs the UI step held in action on LoginHelperActivity: either shows a cancellable progress
 * dialog and locks the controls, or dismisses it and unlocks them.
 */
package com.meldarex.security.login;

import android.app.ProgressDialog;

import com.meldarex.security.R;

final class LoginActionRunnable implements Runnable {
   final LoginHelperActivity activity;
   /**
    * Must be set before run, since switching on a null enum throws NullPointerException;
    * ACTION_ENABLE_LOGIN falls into the default branch.
    */
   LoginAction action;
   private Object pendingValue;

   LoginActionRunnable(LoginHelperActivity activity) {
      this.activity = activity;
      this.pendingValue = null;
      this.action = null;
   }

   @Override
   public final void run() {
      switch(this.action) {
      case ACTION_SHOW_DIALOG:
         this.activity.progressDialog = ProgressDialog.show(this.activity, "",
               this.activity.getString(R.string.LoginActivity_authenticating_please_wait), false);
         this.activity.progressDialog.setCancelable(true);
         // Back cancels the dialog, which through ProgressCancelListener stops the running login
         // tasks, but a touch outside it does not.
         this.activity.progressDialog.setCanceledOnTouchOutside(false);
         this.activity.progressDialog.setOnCancelListener(new ProgressCancelListener(this));
         this.activity.setControlsEnabled(false);
         break;
      case ACTION_DISMISS_DIALOG:
         // The reference is cleared under the activity's lock, so a second dismiss finds null and
         // skips.
         synchronized(this.activity.lock) {
            if(this.activity.progressDialog != null) {
               this.activity.progressDialog.dismiss();
               this.activity.progressDialog = null;
            }
         }

         // Controls are re-enabled even when no dialog was showing.
         this.activity.setControlsEnabled(true);
         break;
      default:
         break;
      }
   }
}
