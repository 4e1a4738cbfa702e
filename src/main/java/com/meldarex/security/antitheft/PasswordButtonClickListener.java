/*
 * Submit button for the PIN dialog of BaseAntitheftActivity, sharing its checks with
 * PasswordEditorActionListener.
 */
package com.meldarex.security.antitheft;

import android.view.View;
import android.widget.EditText;

import com.meldarex.security.BDApplication;

final class PasswordButtonClickListener implements View.OnClickListener {

	final BaseAntitheftActivity activity;
	final EditText passwordInput;
	final int dialogId;
	
	PasswordButtonClickListener(BaseAntitheftActivity owner, EditText input, int id) {
		activity = owner;
		passwordInput = input;
		dialogId = id;
	}

	@Override
	public final void onClick(View view) {
        String password = passwordInput.getText().toString();
        // The PIN is checked only while the SDK reports active. A wrong PIN just empties the field
        // and keeps the dialog open. When the SDK is inactive, any input passes.
        if ((activity.antiTheftSdk.isActive()) && !activity.antiTheftSdk.checkPin(password))
            passwordInput.setText("");
        else {
            passwordInput.setText("");
            activity.dismissDialogSafely(dialogId);
            // On success the pending-check flag is cleared. The callback runs once and is then
            // nulled, so a second success cannot repeat it.
            BDApplication.instance.pinCheckPending = false;
            if (activity.callback != null) {
                activity.callback.onDone();
                activity.callback = null;
            }
        }
    }
}
