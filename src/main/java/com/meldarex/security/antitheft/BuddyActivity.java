/*
 * Lets the user type, pick from contacts, save or clear the buddy phone number kept by the SDK. A
 * contact pick returns through onActivityResult with request code 1. One matching phone row fills
 * the field directly, while several rows keep the cursor open for list dialog 1, whose click
 * handler copies the chosen number and closes the cursor. Saving needs at least four characters
 * and ends the screen with RESULT_OK. When launched with the skip action, the screen hides the
 * clear button.
 */
package com.meldarex.security.antitheft;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarex.security.R;
import com.meldarex.security.ui.HelpDialog;

public class BuddyActivity extends BaseAntitheftActivity implements DialogInterface.OnClickListener, TextView.OnEditorActionListener {
	private EditText numberField = null;
	private Button saveButton = null;
	private Button clearButton = null;
	private Button pickContactButton = null;
	/**
	 * Open only between a multi-row contact query and the list click; every other path closes it
	 * and sets it to null.
	 */
	private Cursor contactCursor = null;
	private boolean skipButtonMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.buddy_number);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		numberField = (EditText) findViewById(R.id.buddy_edit_number);
		pickContactButton = (Button) findViewById(R.id.buddy_pick_contact);
		saveButton = (Button) findViewById(R.id.buddy_save_number);
		clearButton = (Button) findViewById(R.id.buddy_clear_number);

		numberField.setOnEditorActionListener(this);
		pickContactButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		Intent intent = getIntent();
		// WizzardActivity starts this screen with that action.
		if (intent != null && "com.lantavia.antitheft.SHOW_SKIP_BUTTON".equals(intent.getAction())) {
			skipButtonMode = true;
		}

		// prefill if there is a already a number saved
		String number = antiTheftSdk.getBuddyNumber();
		// Clear is enabled only when a number is already saved.
		if (number.length() > 0) {
			numberField.setText(number);
			clearButton.setEnabled(true);
		} else {
			clearButton.setEnabled(false);
		}
		
		if (skipButtonMode) {
			clearButton.setVisibility(View.GONE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// when returning from contacts application
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Uri selectedContactUri = data.getData();
				String lastPath = selectedContactUri.getLastPathSegment();

				ContentResolver cr = getContentResolver();
				// Selects the phone row whose _ID equals the last path segment of the returned
				// URI.
				contactCursor = cr.query(CommonDataKinds.Phone.CONTENT_URI, null, CommonDataKinds.Phone._ID + "=?",
						new String[] { lastPath }, null);

				int numberIndex = contactCursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
				int numberOfRows = contactCursor.getCount();

				if (numberOfRows == 1) {
					if (contactCursor.moveToFirst()) {
						String phoneNumber = contactCursor.getString(numberIndex);
						// Strips dashes and spaces, so 555-12 34 becomes 5551234; numbers picked
						// from the list dialog keep them.
						phoneNumber = phoneNumber.replaceAll("-", "");  //$NON-NLS-1$//$NON-NLS-2$
						phoneNumber = phoneNumber.replaceAll(" ", "");  //$NON-NLS-1$//$NON-NLS-2$
						numberField.setText(phoneNumber);
					}
				} else if (numberOfRows > 1) {
					// The cursor stays open because the list dialog reads its rows.
					showDialog(1);
				}
				// With zero or one row, the cursor is no longer needed here.
				if (numberOfRows <= 1) {
					contactCursor.close();
					contactCursor = null;
				}
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			// Without an open cursor there is nothing to list, so the base class handles the id.
			if (contactCursor != null) {
				dialog = new AlertDialog.Builder(this).setCursor(contactCursor, this, CommonDataKinds.Phone.NUMBER)
						.create();
			} else {
				dialog = super.onCreateDialog(id);
			}
			break;
		case 4357: {
			// The help dialog is shown directly, and the base class still supplies the managed
			// dialog for this id.
			HelpDialog.showHelpDialog(this, getString(R.string.help_buddy_title), getString(R.string.help_buddy_content));
			dialog = super.onCreateDialog(id);
			break;
		}
		
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void saveNumber() {
		String phoneNumber = numberField.getText().toString();
		// Four characters is the floor: 123 shows a toast and stays, while 1234 is saved.
		if (phoneNumber.length() >= 4) {
			antiTheftSdk.setBuddyNumber(phoneNumber);

			setResult(RESULT_OK);
			finish();
		} else {
			Toast.makeText(this, R.string.buddy_number_missing, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent key) {
		boolean processed = false;
		switch (actionId) {
		case EditorInfo.IME_ACTION_GO:
		case EditorInfo.IME_ACTION_SEND:
		case EditorInfo.IME_ACTION_DONE:
			saveNumber();
			processed = true;
			break;
		}

		// Other actions return false so the editor's default handling still runs.
		return processed;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buddy_pick_contact: {
			Intent intent = new Intent(Intent.ACTION_PICK, CommonDataKinds.Phone.CONTENT_URI);

			// When no activity can pick a phone, the tap does nothing.
			if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
				try {
					startActivityForResult(intent, 1);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, R.string.buddy_error_no_contacts, Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
		case R.id.buddy_save_number: {
			saveNumber();
			break;
		}
		case R.id.buddy_clear_number:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable, so the user must answer yes or no.
			builder.setMessage(R.string.buddy_clear_confirmation).setCancelable(false)
					.setPositiveButton(R.string.yes, new DisableAndExitListener(this))
					.setNegativeButton(R.string.no, new CancelDialogListener(this));
			AlertDialog enableQuestion = builder.create();
			enableQuestion.show();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (contactCursor != null) {
			// which is the tapped row; the count check keeps it inside the cursor.
			if (contactCursor.getCount() > which) {
				if (contactCursor.moveToPosition(which)) {
					int numberIndex = contactCursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);

					String phoneNumber = contactCursor.getString(numberIndex);
					numberField.setText(phoneNumber);
				}
			}
			// Closed whether or not the move succeeded.
			contactCursor.close();
		}
		contactCursor = null;
		dialog.dismiss();
		// The next pick builds the dialog anew on its own cursor.
		removeDialog(1);
	}
}
