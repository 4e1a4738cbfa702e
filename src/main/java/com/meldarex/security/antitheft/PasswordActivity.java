/*
 * Runs in one of two modes chosen by the boolean extra ACTION_CHECK_PASSWORD. Check mode compares
 * the typed PIN with the SDK and reports RESULT_OK on a match, 2 when the SDK is inactive and 3 on
 * a mismatch. Set mode validates the entry and its confirmation and saves the entry as the app
 * password. The submit button and the keyboard's go, send or done action both lead to the method
 * for the current mode.
 */
package com.meldarex.security.antitheft;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarex.security.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordActivity extends BaseAntitheftActivity implements TextView.OnEditorActionListener {
	private EditText passwordField = null;
	private EditText confirmField = null;
	private Button submitButton = null;
	private Button cancelButton = null;
	/**
	 * Decides whether submit and the keyboard action check or save.
	 */
	private boolean checkMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			if (intent.hasExtra("com.meldarex.security.ACTION_CHECK_PASSWORD")) {
				if (intent.getBooleanExtra("com.meldarex.security.ACTION_CHECK_PASSWORD", false)) {
					// An inactive SDK has no PIN to check, so the caller gets 2 before any layout
					// is set.
					if (!antiTheftSdk.isActive()) {
						setResult(2);
						finish();
						return;
					}
					setContentView(R.layout.password_check);
					checkMode = true;
				} else {
					setContentView(R.layout.password_set);
				}
			} else {
				setContentView(R.layout.password_set);
			}

			// findViewById returns null for an id the chosen layout lacks, hence the null tests
			// below.
			if (passwordField == null) {
				passwordField = (EditText) findViewById(R.id.password_field);
			}

			if (confirmField == null) {
				confirmField = (EditText) findViewById(R.id.password_field_confirm);
			}

			if (submitButton == null) {
				submitButton = (Button) findViewById(R.id.password_submit);
			}

			if (cancelButton == null) {
				cancelButton = (Button) findViewById(R.id.password_cancel);

			}

			if (submitButton != null) {
				submitButton.setOnClickListener(this);
			}

			if (cancelButton != null) {
				cancelButton.setOnClickListener(this);
			}

			if (passwordField != null) {
				passwordField.setOnEditorActionListener(this);
				passwordField.setTypeface(Typeface.DEFAULT);
				passwordField.setTransformationMethod(new PasswordTransformationMethod());
			}

			if (confirmField != null) {
				confirmField.setOnEditorActionListener(this);
				confirmField.setTypeface(Typeface.DEFAULT);
				confirmField.setTransformationMethod(new PasswordTransformationMethod());
			}
		}
	}

	private void savePassword() {
		String password = passwordField.getText().toString();
		String confirm = null;
		if (confirmField != null) {
			confirm = confirmField.getText().toString();
		}

		// Checks run in order and the first failure shows its toast: empty entry, empty
		// confirmation, mismatch, length, then characters.
		if (password.length() == 0 || password.trim().length() == 0) {
			Toast.makeText(this, R.string.password_field_missing, Toast.LENGTH_SHORT).show();
		} else if (confirm.length() == 0 || confirm.trim().length() == 0) {
			Toast.makeText(this, R.string.password_confirm_field_missing, Toast.LENGTH_SHORT).show();
		} else if (!password.equals(confirm)) {
			Toast.makeText(this, R.string.password_fields_dont_match, Toast.LENGTH_SHORT).show();
		} else if (password.length() < 4) {
			Toast.makeText(this, R.string.password_too_short, Toast.LENGTH_SHORT).show();
		} else if (password.length() > 8) {
			Toast.makeText(this, R.string.password_too_long, Toast.LENGTH_SHORT).show();
		} else {
			// Digits only: 0042 passes, 12a4 is rejected.
			Pattern patter = Pattern.compile("(?i)[0-9]+");
			Matcher matcher = patter.matcher(password);
			if (!matcher.matches()) {
				Toast.makeText(this, R.string.password_invalid_chars, Toast.LENGTH_SHORT).show();
				return;
			}
			antiTheftSdk.setAppPassword(password);
			// The saved toast appears only when the SDK reports active after saving; the result is
			// OK either way.
			if (antiTheftSdk.isActive()) {
				Toast.makeText(this, R.string.password_saved_success, Toast.LENGTH_SHORT).show();
			}

			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent key) {
		boolean processed = false;

		switch (actionId) {
		case EditorInfo.IME_ACTION_GO:
		case EditorInfo.IME_ACTION_SEND:
		case EditorInfo.IME_ACTION_DONE:
			if (checkMode) {
				checkPassword();
			} else {
				savePassword();
			}
			processed = true;
			break;
		}

		return processed;
	}

	private void checkPassword() {
		if (passwordField != null) {
			String password = passwordField.getText().toString();
			// The SDK is asked again here rather than relying on the state seen in onCreate.
			if (!antiTheftSdk.isActive()) {
				setResult(2);
				finish();
			} else {
				boolean checkResult = antiTheftSdk.checkPin(password);
				if (checkResult) {
					setResult(RESULT_OK);
					finish();
				} else {
					// The screen stays open for another try; if the user then cancels, the caller
					// receives 3.
					setResult(3);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_submit: {
			if (checkMode) {
				checkPassword();
			} else {
				savePassword();
			}
			break;
		}
		case R.id.password_cancel: {
			finish();
			break;
		}
		default: {
			super.onClick(v);
			break;
		}

		}
	}
}
