/*
 * Cancel handler for the PIN dialog that wipes the typed PIN and closes the dialog.
 */
package com.meldarex.security.antitheft;

import android.content.DialogInterface;
import android.widget.EditText;

final class PasswordCancelClearListener implements DialogInterface.OnCancelListener {

	final BaseAntitheftActivity activity;
	final EditText passwordInput;
	
	PasswordCancelClearListener(BaseAntitheftActivity owner, EditText input) {
		activity = owner;
		passwordInput = input;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
        // Emptying the field first means the next time the dialog appears, it does not show the
        // old input.
        passwordInput.setText("");
        dialoginterface.dismiss();
    }
}
