/*
 * Shows one help dialog at a time, with HTML title and body, kept in a static field that the OK,
 * cancel and dismiss listeners clear so the next call can build a new dialog.
 */
package com.meldarex.security.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.meldarex.security.R;

public final class HelpDialog {
   /**
    * Non-null while a help dialog is up; a call made while it is set and its owner is alive shows
    * nothing.
    */
   static Dialog dialog = null;


   public static void showHelpDialog(Context context, String title, String content) {
      // a dialog left open by a destroyed screen is never dismissed, so it gives way to a new one
      if(dialog == null || dialog.getOwnerActivity() != null && dialog.getOwnerActivity().isDestroyed()) {
         dialog = new Dialog(context);
         // Only an Activity context becomes the owner; with any other context the destroyed-owner
         // check never applies.
         if(context instanceof Activity)
            dialog.setOwnerActivity((Activity)context);
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
         dialog.setContentView(R.layout.help_dialog);
         ((TextView)dialog.findViewById(R.id.popup_header_text)).setText(Html.fromHtml(title));
         ((TextView)dialog.findViewById(R.id.help_content)).setText(Html.fromHtml(content));
         ((Button)dialog.findViewById(R.id.help_btn_ok)).setOnClickListener(new HelpDialogOkListener());
         dialog.setCancelable(true);
         dialog.setCanceledOnTouchOutside(true);
         dialog.setOnCancelListener(new HelpDialogCancelListener());
         dialog.setOnDismissListener(new HelpDialogDismissListener());
         dialog.show();
      }

   }
}
