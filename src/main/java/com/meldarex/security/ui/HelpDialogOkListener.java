/*
 * The OK button dismisses the shared help dialog and clears the static field.
 */
package com.meldarex.security.ui;

import android.view.View;

final class HelpDialogOkListener implements View.OnClickListener {
   @Override
   public final void onClick(View view) {
      if(HelpDialog.dialog != null) {
         HelpDialog.dialog.dismiss();
         HelpDialog.dialog = null;
      }
   }
}
