/*
 * Asks for the account email, validates it locally and starts a ForgotPasswordTask against the
 * recovery service while a dialog is shown. The outcome comes back through showRecoveryResult,
 * which shows a toast for each ForgotPasswordResult and closes the screen with RESULT_OK only when
 * the email was sent.
 */
package com.meldarex.security.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.bd.android.shared.AppUtils;
import com.meldarex.security.R;
import com.meldarex.security.ui.HelpDialog;

import java.util.Locale;

public class ForgotPasswordActivity extends LoginHelperActivity
{
	private final String usernameKey2 = "username";

	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_layout);
		final EditText emailField = (EditText) findViewById(R.id.forgot_password_username);
		// Without the email field nothing can be set up, so the activity finishes at once.
		if (emailField == null)
			finish();
		else
		{
			emailField.setOnEditorActionListener(new ForgotPasswordEditorListener(this));
			final Intent intent = getIntent();
			if (intent.hasExtra("username"))
				emailField.setText(intent.getStringExtra("username"));
			// Saved state is applied after the intent extra, so after recreation the text the user
			// had typed wins over the value passed in.
			if ((savedInstanceState != null) && (savedInstanceState.containsKey("bundle_username")))
			{
				final String tmp = savedInstanceState.getString("bundle_username");
				if (emailField != null)
					emailField.setText(tmp);
			}
			findViewById(R.id.forgot_password_cancel).setOnClickListener(this);
			findViewById(R.id.forgot_password_submit).setOnClickListener(this);
		}
	}

	public void onSaveInstanceState(final Bundle outState)
	{
		final EditText emailField = (EditText) findViewById(R.id.forgot_password_username);
		if (emailField != null)
			outState.putString("bundle_username", emailField.getText().toString());
	}

	/**
	 * Checks run in this order: network, field present, non-empty, valid email. Any exception in
	 * these steps or while starting the task is reported as ERROR_UNKNOWN instead of escaping.
	 */
	final void submitRecovery()
	{
		try
		{
			if (AppUtils.isNetworkAvailable(this))
			{
				final EditText emailField = (EditText) findViewById(R.id.forgot_password_username);
				if (emailField == null)
					showRecoveryResult(ForgotPasswordResult.ERROR_UNKNOWN);
				else
				{
					final String emailAddress = emailField.getText().toString();
					if ((emailAddress == null) || (emailAddress.length() == 0))
						showRecoveryResult(ForgotPasswordResult.USERNAME_EMPTY);
					else
					{
						if (AppUtils.isValidEmail(emailAddress))
						{
							// Locale.toString gives forms like "en_US"; an empty string, or one
							// starting with "_", has no language part, so "EN" is sent.
							String language = Locale.getDefault().toString();
							if ((language.length() == 0) || (language.startsWith("_")))
								language = "EN";

							final ForgotPasswordTask forgotPasswordTask = new ForgotPasswordTask(this, language, emailAddress);
							forgotPasswordTask.execute(new String[] { AppUtils.getServiceUrl("https://my.vendor.example/lv2/recover_password") });
							showDialog(746753);
						}
						else
							showRecoveryResult(ForgotPasswordResult.ERROR_INVALID_EMAIL);
					}
				}
			}
			else
				showRecoveryResult(ForgotPasswordResult.ERROR_BAD_CONNECTION);
		}
		catch (final Exception localException)
		{
			showRecoveryResult(ForgotPasswordResult.ERROR_UNKNOWN);
		}
	}

	void showRecoveryResult(final ForgotPasswordResult result)
	{
		// The progress dialog is dismissed before any message, so validation failures that arrive
		// before any dialog was shown also pass through here.
		dismissProgressDialog();
		// Null, ERROR_UNKNOWN and any unlisted result all show the same unknown-error text.
		if (result == null)
			Toast.makeText(this, getString(R.string.forgot_password_unknown_error), Toast.LENGTH_LONG).show();
		else
			switch (result)
			{
				case EMAIL_SENT:
					Toast.makeText(this, getString(R.string.forgot_password_email_sent), Toast.LENGTH_LONG).show();
					// Cancel also returns RESULT_OK, so callers cannot tell the two
					// apart by result code.
					this.setResult(RESULT_OK);
					finish();
					break;
				case ERROR_WRONG_LOGIN:
					Toast.makeText(this, getString(R.string.forgot_password_wrong_login), Toast.LENGTH_LONG).show();
					break;
				case ERROR_INVALID_EMAIL:
					Toast.makeText(this, getString(R.string.forgot_password_invalid_email_address), Toast.LENGTH_LONG).show();
					break;
				case USERNAME_EMPTY:
					Toast.makeText(this, getString(R.string.forgot_password_empty_username), Toast.LENGTH_LONG).show();
					break;
				case ERROR_BAD_CONNECTION:
					Toast.makeText(this, getString(R.string.forgot_password_bad_connection), Toast.LENGTH_LONG).show();
					break;
				case ERROR_UNKNOWN:
				default:
					Toast.makeText(this, getString(R.string.forgot_password_unknown_error), Toast.LENGTH_LONG).show();
			}
	}

	protected Dialog onCreateDialog(final int id)
	{
		Dialog d = null;
		switch (id)
		{
			// After the help dialog is shown, control falls through to default, so the value
			// returned is whatever the parent gives for id 4357.
			case 4357:
				HelpDialog.showHelpDialog(this, getString(R.string.help_forgot_password_title), getString(R.string.help_forgot_password_content));
			default:
				d = super.onCreateDialog(id);
		}
		return d;
	}

	public void onClick(final View v)
	{
		switch (v.getId())
		{
			case R.id.forgot_password_submit:
				submitRecovery();
				break;
			case R.id.forgot_password_cancel:
				// The soft keyboard is hidden from the focused view's window before the activity
				// finishes; with no focused view this step is skipped.
				final View currentFocus = getCurrentFocus();
				if (currentFocus != null)
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				this.setResult(RESULT_OK);
				finish();
				break;
			// Any other id goes to the parent's click handling.
			default:
				super.onClick(v);
		}
	}
}
