/*
 * Cancel listener bound to a LoginHelperActivity; its onCancel takes no action, so a cancel
 * through it leaves the activity unchanged.
 */
package com.meldarex.security.login;

import android.content.DialogInterface;

final class LoginCancelListener implements DialogInterface.OnCancelListener {
   final LoginHelperActivity activity;

   LoginCancelListener(LoginHelperActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
   }
}
