/*
 * Hides the login activity's progress indicator once the Google Play services error dialog shown
 * by PlayServicesErrorRunnable closes by any means.
 */
package com.meldarex.security.login;

import android.content.DialogInterface;

final class PlayServicesDismissListener implements DialogInterface.OnDismissListener {
   final PlayServicesErrorRunnable parent;

   PlayServicesDismissListener(PlayServicesErrorRunnable parent) {
      this.parent = parent;
   }

   @Override
   public final void onDismiss(DialogInterface dialog) {
      this.parent.activity.hideProgress();
   }
}
