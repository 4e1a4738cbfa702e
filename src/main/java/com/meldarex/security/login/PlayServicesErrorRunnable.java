/*
 * Shows the Google Play services error dialog for a stored error code over the login activity,
 * hiding the progress indicator when it closes.
 */
package com.meldarex.security.login;

import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.gms.common.GooglePlayServicesUtil;

final class PlayServicesErrorRunnable implements Runnable {
   final LoginHelperActivity activity;
   final int errorCode;

   PlayServicesErrorRunnable(LoginHelperActivity activity, int errorCode) {
      this.activity = activity;
      this.errorCode = errorCode;
   }

   @Override
   public final void run() {
      // The last argument is the request code handed back to the activity's result callback if the
      // dialog launches a resolution.
      Dialog dialog = GooglePlayServicesUtil.getErrorDialog(this.errorCode, this.activity, 1);
      DialogInterface.OnDismissListener dismissListener = new PlayServicesDismissListener(this);
      dialog.setOnDismissListener(dismissListener);
      dialog.show();
   }
}
