/*
 * Builds a bare indeterminate spinner dialog in the SimplestProgressDialog style; the private
 * constructor leaves create as the only way to get one.
 */
package com.meldarex.security.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.meldarex.security.R;

public final class SimpleProgressDialog extends Dialog {
   private SimpleProgressDialog(Context context) {
      super(context, R.style.SimplestProgressDialog);
   }

   /**
    * The dialog is returned unshown, so callers must call show(); Back cancels it and invokes the
    * given listener.
    */
   public static SimpleProgressDialog create(Context context, DialogInterface.OnCancelListener cancelListener) {
      SimpleProgressDialog progressDialog = new SimpleProgressDialog(context);
      progressDialog.setTitle(null);
      progressDialog.setCancelable(true);
      progressDialog.setOnCancelListener(cancelListener);
      ProgressBar progressBar = new ProgressBar(context);
      progressBar.setIndeterminate(true);
      // Wrap-content sizing keeps the dialog no larger than the spinner.
      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      progressDialog.addContentView(progressBar, layoutParams);
      return progressDialog;
   }
}
