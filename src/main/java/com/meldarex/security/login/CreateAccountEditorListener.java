/*
 * Lets any editor action, whatever its id, call registerAccount on the owning
 * CreateAccountActivity, and always reports the action as consumed.
 */
package com.meldarex.security.login;

import android.view.KeyEvent;
import android.widget.TextView;

final class CreateAccountEditorListener implements TextView.OnEditorActionListener {
    
	final CreateAccountActivity activity;

	CreateAccountEditorListener(CreateAccountActivity act) {
		
		activity = act;
	}
	
	@Override
	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		
		activity.registerAccount();
		
		return true;
	}
}
