/*
 * Submits the owning ForgotPasswordActivity's recovery when the Go key is pressed, consuming only
 * that action and leaving other editor actions unhandled.
 */
package com.meldarex.security.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class ForgotPasswordEditorListener implements TextView.OnEditorActionListener {
    
	final ForgotPasswordActivity activity;

	ForgotPasswordEditorListener(ForgotPasswordActivity act) {
		
		activity = act;
	}
	
	@Override
	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
         
		boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_GO) {
        	
        	activity.submitRecovery();
            
            handled = true;
        }
        
        return handled;
	}
}
