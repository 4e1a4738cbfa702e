/*
 * Handles the Go key on the device-name field by hiding the soft keyboard and then calling
 * linkDevice on the owning DeviceNameActivity.
 */
package com.meldarex.security.login;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

final class DeviceNameEditorListener implements TextView.OnEditorActionListener {
    
	final DeviceNameActivity activity;

	DeviceNameEditorListener(DeviceNameActivity act) {
		
		activity = act;
	}
	
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        
        // Only IME_ACTION_GO is consumed; returning false for other actions leaves them to the
        // field's default handling.
        if (actionId == EditorInfo.IME_ACTION_GO) {
        	
        	InputMethodManager inputManager = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        	inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        	
        	activity.linkDevice();
            
            handled = true;
        }
        
        return handled;
	}
}
