/*
 * Runs when the login progress dialog is cancelled: marks the activity as cancelled, then stops
 * and forgets whichever login task, plain or Google, is in progress.
 */
package com.meldarex.security.login;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
   final LoginActionRunnable parent;

   ProgressCancelListener(LoginActionRunnable parent) {
      this.parent = parent;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.parent.activity.cancelled = true;
      if(this.parent.activity.loginTask != null) {
         // cancel(true) lets the background thread be interrupted; nulling the field keeps a later
         // cancel from acting on the same task.
         this.parent.activity.loginTask.cancel(true);
         this.parent.activity.loginTask = null;
      }

      if(this.parent.activity.googleLoginTask != null) {
         this.parent.activity.googleLoginTask.cancelLogin();
         this.parent.activity.googleLoginTask = null;
      }
   }
}
