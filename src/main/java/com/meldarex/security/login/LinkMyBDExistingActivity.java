/*
 * Login screen for an existing account. Submit validates the fields and starts registration
 * through LoginHelperActivity, while the forgot-password button opens ForgotPasswordActivity with
 * the typed email. When the screen is reached from a failed account creation, it opens with the
 * email prefilled and a warning shown.
 */
package com.meldarex.security.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.LicenseListener;
import com.lantavia.antitheft.sdk.AuthCallback;
import com.meldarex.security.R;
import com.meldarex.security.ui.HelpDialog;

public class LinkMyBDExistingActivity extends LoginHelperActivity implements LicenseListener, AuthCallback {
	
	private Button submitButton = null;
	private Button forgotPasswordButton = null;
	EditText userNameField = null;
	EditText passwordField = null;
	TextView warningView = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.link_my_bd_existing);
		
		// Any failure while finding views or wiring listeners is logged, and the activity closes.
		try {
			submitButton = (Button) findViewById(R.id.login_submit);
			submitButton.setOnClickListener(this);
			
			userNameField = (EditText) findViewById(R.id.login_edit_user_name);
			passwordField = (EditText) findViewById(R.id.login_edit_password);
			
			forgotPasswordButton = (Button) findViewById(R.id.login_forgot_password);
			forgotPasswordButton.setOnClickListener(this);
			
			warningView = (TextView) findViewById(R.id.login_warning);
			
			Intent myIntent = getIntent();
			String action = getIntent().getAction();
			
			//redirected from account creation: prefill the existing account's email
			if (action != null && action.equals(fromCreateAccountAction) && myIntent.hasExtra(usernameKey)) {
				// This intent comes from LoginHelperActivity.onResult on a 401 in
				// CreateAccountActivity; the password field is cleared and the warning is shown.
				final String email = myIntent.getStringExtra(usernameKey);
				
				userNameField.setText(email);
				passwordField.setText("");
				warningView.setVisibility(View.VISIBLE);
			 
			}
			
			passwordField.setOnEditorActionListener(new LinkExistingEditorListener(this));

			
		} catch (Exception e) {
			ErrorReporter.logError("can not create LinkMyBDActivity: " + e.toString());
			finish();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {

		case R.id.login_submit:
			// Controls stay disabled while a request runs; validateAndLogin returns -1 when
			// validation stops before sending, so they are re-enabled only in that case.
			warningView.setVisibility(View.INVISIBLE);
			setControlsEnabled(false);
			if(validateAndLogin(userNameField, passwordField) < 0) {
				setControlsEnabled(true);
			}

			break;
		
		case R.id.login_forgot_password:
			Intent intent = new Intent(this, ForgotPasswordActivity.class);
			
			String tempUsername = userNameField.getText().toString();
			// The email is passed on only if something was typed.
			if ((tempUsername != null) && (tempUsername.length() > 0)) {
				intent.putExtra(usernameKey, tempUsername);
			}
			
			// Request code 1 is matched in onActivityResult;
			// LoginHelperActivity.onUserActionRequired also uses 1.
			startActivityForResult(intent, 1);
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 4357:
			// Shows the help dialog itself and still returns the superclass's dialog for this id.
			HelpDialog.showHelpDialog(this, getString(R.string.app_name),
					getString(R.string.help_login_activity));
			dialog = super.onCreateDialog(id);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	protected final void setControlsEnabled(boolean enabled) {
		// Only the two buttons are toggled; the text fields stay editable.
		submitButton.setEnabled(enabled);
		forgotPasswordButton.setEnabled(enabled);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
		
			if (resultCode == RESULT_OK) {
				// After a successful recovery the stale password is cleared and the warning is
				// hidden.
				warningView.setVisibility(View.INVISIBLE);
				passwordField.setText("");
			}
		}
	}
}
