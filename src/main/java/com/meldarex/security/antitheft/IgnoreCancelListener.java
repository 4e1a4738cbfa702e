/*
 * Cancel listener for BaseAntitheftActivity dialogs that does nothing when the dialog is
 * cancelled.
 */
package com.meldarex.security.antitheft;

import android.content.DialogInterface;

final class IgnoreCancelListener implements DialogInterface.OnCancelListener {

	final BaseAntitheftActivity activity;
	
	IgnoreCancelListener(BaseAntitheftActivity owner) {
		activity = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		
	}
}
