/*
 * When the help dialog is dismissed, clears HelpDialog's static field; the null check makes
 * repeated calls harmless.
 */
package com.meldarex.security.ui;

import android.content.DialogInterface;

final class HelpDialogDismissListener implements DialogInterface.OnDismissListener {
   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      if(HelpDialog.dialog != null) {
         HelpDialog.dialog.dismiss();
         HelpDialog.dialog = null;
      }
   }
}
