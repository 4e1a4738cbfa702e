/*
 * On cancel, dismisses the shared help dialog and clears HelpDialog's static field so another one
 * can be shown.
 */
package com.meldarex.security.ui;

import android.content.DialogInterface;

final class HelpDialogCancelListener implements DialogInterface.OnCancelListener {
   @Override
   public final void onCancel(DialogInterface dialogInterface) {
      if(HelpDialog.dialog != null) {
         HelpDialog.dialog.dismiss();
         HelpDialog.dialog = null;
      }
   }
}
