/*
 * Keyboard action handler for the PIN field, giving the same outcome as
 * PasswordButtonClickListener.
 */
package com.meldarex.security.antitheft;

import android.view.KeyEvent;
import android.widget.TextView;

import com.meldarex.security.BDApplication;

final class PasswordEditorActionListener implements TextView.OnEditorActionListener {

	final BaseAntitheftActivity activity;
	final int dialogId;
	
	PasswordEditorActionListener(BaseAntitheftActivity owner, int id) {
		activity = owner;
		dialogId = id;
	}

	@Override
	public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent) {
        String password = textview.getText().toString();
        if ((activity.antiTheftSdk.isActive()) && !activity.antiTheftSdk.checkPin(password)) {
            textview.setText("");
            return false;
        }
        else {
            textview.setText("");
            activity.dismissDialogSafely(dialogId);
            BDApplication.instance.pinCheckPending = false;
            if (activity.callback != null) {
                activity.callback.onDone();
                activity.callback = null;
            }
            return true;
        }
    }
}
