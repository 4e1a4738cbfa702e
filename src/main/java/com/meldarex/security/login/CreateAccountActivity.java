/*
 * Collects an email, a password and its confirmation, checks them locally, and only then starts a
 * CreateAccountTask while a dialog is shown. The task's outcome comes back through
 * showRegisterResult, which maps each CreateAccountResult to a toast or, on success or an existing
 * account, to a login with the stored credentials. Only the username is carried across recreation,
 * through the saved-instance bundle.
 */
package com.meldarex.security.login;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bd.android.shared.AppUtils;
import com.meldarex.security.R;

import java.net.URLEncoder;
import java.util.Locale;

public class CreateAccountActivity extends LoginHelperActivity implements DialogInterface.OnCancelListener
{
	String username = null;
	String password = null;

	public static final String bmsRedirectUrl = URLEncoder.encode("http://bmsredirect");

	CreateAccountTask registerTask = null;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_account);
		// The key checked here matches the one written in onSaveInstanceState, so a recreated
		// screen gets back the typed email.
		if ((savedInstanceState != null) && savedInstanceState.containsKey("bundle_username"))
		{
			final String tmp = savedInstanceState.getString("bundle_username");
			final EditText username = (EditText) findViewById(R.id.create_username);
			if (username != null)
				username.setText(tmp);
		}
		final Button registerButton = (Button) findViewById(R.id.create_register);
		registerButton.setOnClickListener(this);
		final EditText confirm = (EditText) findViewById(R.id.create_confirm);
		confirm.setOnEditorActionListener(new CreateAccountEditorListener(this));
		final EditText password = (EditText) findViewById(R.id.create_password);
		if (password != null)
		{
			password.setTypeface(Typeface.DEFAULT);
			password.setTransformationMethod(new PasswordTransformationMethod());
		}
		if (confirm != null)
		{
			confirm.setTypeface(Typeface.DEFAULT);
			confirm.setTransformationMethod(new PasswordTransformationMethod());
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		final EditText username = (EditText) findViewById(R.id.create_username);
		if (username != null)
			outState.putString("bundle_username", username.getText().toString());
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: network, empty username, email
	 * format, a password of at least six characters, then a match with the confirmation; each
	 * failure goes to showRegisterResult with its own result code.
	 */
	final void registerAccount()
	{
		if (AppUtils.isNetworkAvailable(this))
		{
			final EditText usernameField = (EditText) findViewById(R.id.create_username);
			final EditText passwordField = (EditText) findViewById(R.id.create_password);
			final EditText confirmField = (EditText) findViewById(R.id.create_confirm);
			final String username = usernameField.getText().toString();
			final String password = passwordField.getText().toString();
			final String confirm = confirmField.getText().toString();
			if ((username != null) && (username.length() != 0))
			{
				if (AppUtils.isValidEmail(username))
				{
					if ((password != null) && (password.length() >= 6))
					{
						if (password.equals(confirm))
						{
							// Locale.toString gives forms such as "en_US"; when the language part
							// is absent the string is empty or starts with an underscore (for
							// example "_US"), and "EN" is sent instead.
							String language = Locale.getDefault().toString();
							if ((language.length() == 0) || (language.startsWith("_")))
								language = "EN";
							// cancel(false) asks an earlier task to stop without interrupting its
							// thread before registerTask is pointed at the new one.
							if (registerTask != null)
								registerTask.cancel(false);
							String tmp = AppUtils.getServiceUrl("https://my.vendor.example/lv2/account?");

							registerTask = ((CreateAccountTask) new CreateAccountTask(this, language, username, password).execute(new String[] { tmp }));
							// The dialog is shown after the task starts; showRegisterResult
							// dismisses the progress dialog first, whatever the outcome.
							showDialog(746753);
						}
						else
						{
							showRegisterResult(CreateAccountResult.ERROR_PASSWORDS_DONT_MATCH);
						}
					}
					else
						showRegisterResult(CreateAccountResult.ERROR_PASSWORD_MIN_REQUIRED);
				}
				else
					showRegisterResult(CreateAccountResult.ERROR_INVALID_EMAIL);
			}
			else
				showRegisterResult(CreateAccountResult.ERROR_USERNAME_EMPTY);
		}
		else
			showRegisterResult(CreateAccountResult.ERROR_BAD_CONNECTION);
	}

	/**
	 * The loop lets one case be dispatched again: ERROR_ALREADY_EXISTS or ACCOUNT_CREATED without
	 * a non-empty username and password becomes ERROR_UNKNOWN, breaks out of the switch, and on
	 * the next pass shows the unknown-error toast; every other case returns on the first pass.
	 */
	void showRegisterResult(CreateAccountResult result)
	{
		while (true)
		{
			dismissProgressDialog();
			if (result == null)
			{
				Toast.makeText(this, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
				return;
			}
			switch (result)
			{
				case ERROR_INVALID_EMAIL:
				case ERROR_WRONG_LOGIN:
					com.meldarex.security.AppUtils.showToast(this, getString(R.string.create_invalid_email_address), true, false);
					return;
				case ERROR_PASSWORD_MIN_REQUIRED:
					com.meldarex.security.AppUtils.showToast(this, getString(R.string.create_pwd_min_length), true, false);
					return;
				case ERROR_PASSWORDS_DONT_MATCH:
					com.meldarex.security.AppUtils.showToast(this, getString(R.string.create_pwd_doesnt_match), true, false);
					return;
				case ERROR_USERNAME_EMPTY:
					com.meldarex.security.AppUtils.showToast(this, getString(R.string.create_empty_username), true, false);
					return;
				// An account that already exists is handled like a new one: both lead to login
				// with the username and password fields.
				case ERROR_ALREADY_EXISTS:
				case ACCOUNT_CREATED:
					if ((username != null) && (username.length() != 0) && (password != null) && (password.length() != 0))
					{
						login(username, password);
						return;
					}
					// no credentials to log in with, report it as an unknown error
					result = CreateAccountResult.ERROR_UNKNOWN;
					break;
				case ERROR_ACCOUNT_PENDING:
					com.meldarex.security.AppUtils.showToast(this, getString(R.string.create_account_pending), true, false);
					return;
				case ERROR_LONG_NAME:
					com.meldarex.security.AppUtils.showToast(this, getString(R.string.create_long_name), true, false);
					return;
				case ERROR_BAD_CONNECTION:
					com.meldarex.security.AppUtils.showToast(this, getString(R.string.forgot_password_bad_connection), true, false);
					return;
				case ERROR_UNKNOWN:
					com.meldarex.security.AppUtils.showToast(this, getString(R.string.unknown_error), true, false);
					return;
				default:
					return;
			}
		}
	}

	/**
	 * Cancelling the dialog asks the running registration task to stop without interrupting it.
	 */
	public void onCancel(final DialogInterface dialog)
	{
		this.registerTask.cancel(false);
	}

	public void onClick(final View v)
	{
		switch (v.getId())
		{
			case R.id.create_register:
				registerAccount();
				break;
		}
	}

	public void onBackPressed()
	{
		super.onBackPressed();
	}
}
