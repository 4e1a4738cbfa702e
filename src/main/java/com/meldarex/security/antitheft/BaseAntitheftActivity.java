/*
 * Shared base for the anti-theft screens: each resume copies SDK status into public flags, and
 * each pause records the screen's class name in the application singleton. On the next resume,
 * that name decides whether pinCheckPending is raised. verify() uses the flag to choose between
 * showing the password prompt 72779673 and calling the callback at once. The class also builds the
 * progress dialog 746753 used by subclasses and absorbs the error when dismissing a dialog that is
 * not managed.
 */
package com.meldarex.security.antitheft;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.lantavia.antitheft.sdk.AntiTheftManager;
import com.meldarex.security.BDApplication;
import com.meldarex.security.BaseHelpActivity;
import com.meldarex.security.R;
import com.meldarex.security.ui.SimpleProgressDialog;

public class BaseAntitheftActivity extends BaseHelpActivity implements View.OnClickListener, PasswordVerifier {
	/**
	 * Set by verify only when the prompt is shown; nothing shown here clears it.
	 */
	VerifyCallback callback = null;
	
	/**
	 * These public flags are all false until the first loadSettings and are read by subclasses
	 * such as AntitheftActivityNew.
	 */
	public boolean adminActive = false;
	public boolean passwordSet = false;
	public boolean buddyNumberSet = false;
	public boolean locationEnabled = false;
	public boolean smsEnabled = false;
	public boolean webEnabled = false;
	public boolean deviceNameSet = false;
	public boolean wipeEnabled = false;
	public boolean honeycombBugPresent = false;
	public boolean hasPassword = false;
	public boolean hasBuddyNumber = false;
	public boolean fullyActivated = false;
	public int protectionLevel = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// pass the refresh result on to the caller
		if (resultCode == 97664) {
			setResult(resultCode);
			finish();
		}
	}
	
	/**
	 * Each flag copies one SDK query whose name may differ from the flag's; for example,
	 * smsEnabled holds isDeviceAdminEnabled() and hasPassword holds isActive(), so read the call,
	 * not the field name.
	 */
	protected final void loadSettings() {
		// fetch all status info of the Anti-Theft feature:
		adminActive = AntiTheftManager.isLocationActive();
		passwordSet = antiTheftSdk.hasPushToken();
		buddyNumberSet = antiTheftSdk.isBackgroundDataEnabled();
		locationEnabled = antiTheftSdk.isLockEnabled();
		smsEnabled = antiTheftSdk.isDeviceAdminEnabled();
		webEnabled = antiTheftSdk.isWipeEnabled();
		deviceNameSet = antiTheftSdk.isActivated();
		wipeEnabled = antiTheftSdk.isAlarmEnabled();
		honeycombBugPresent = AntiTheftManager.isHoneycombPasswordBugPresent();
		hasPassword = antiTheftSdk.isActive();
		hasBuddyNumber = antiTheftSdk.getBuddyNumber().length() > 0;
		protectionLevel = antiTheftSdk.getSimStatus();
		fullyActivated = antiTheftSdk.isSmsCommandEnabled();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after super.onResume, so a subclass that calls super first sees fresh flags.
		loadSettings();
		
		String className = getClass().getName();
		// lastPausedClassName holds the class name of the last paused anti-theft screen. pinCheckPending is
		// set when the SDK is active and either no screen has paused yet or this same class paused
		// last. It is not cleared here.
		String pendingClassName = BDApplication.instance.lastPausedClassName;

		// Example: with the SDK active, if screen A paused last and screen B resumes, nothing is
		// set; if A resumes again, the flag is raised.
		if (antiTheftSdk.isActive() && (pendingClassName == null || className.equals(pendingClassName)))
			BDApplication.instance.pinCheckPending = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Read by whichever anti-theft screen resumes next.
		BDApplication.instance.lastPausedClassName = getClass().getName();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 746753: {
			// Its cancel goes to IgnoreCancelListener; AntitheftActivityNew removes it when the
			// SDK reports a state change.
			dialog = SimpleProgressDialog.create(this, new IgnoreCancelListener(this));
			break;
		}
		case 72779673: {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.password_check, null);

			Button submitButton = (Button) view.findViewById(R.id.password_submit);
			EditText passwordField = (EditText) view.findViewById(R.id.password_field);

			passwordField.setTypeface(Typeface.DEFAULT);
			// Masks the typed characters while keeping the default typeface.
			passwordField.setTransformationMethod(new PasswordTransformationMethod());
			passwordField.setOnEditorActionListener(new PasswordEditorActionListener(this, id));
			submitButton.setOnClickListener(new PasswordButtonClickListener(this, passwordField, id));
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new PasswordCancelClearListener(this, passwordField));
			dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	protected final void dismissDialogSafely(int dialogId)
	{
		try {
			// dismissDialog throws IllegalArgumentException for an id never shown through
			// showDialog, and that case is swallowed.
			dismissDialog(dialogId);
		} catch (IllegalArgumentException ex) {
			// do nothing
		}
	}

	@Override
	public final void verify(boolean checkIfActive, VerifyCallback callback) {
		// Prompts when pinCheckPending is set, or when the caller asks and the SDK is active.
		// Otherwise the callback, which may be null, runs at once.
		if (BDApplication.instance.pinCheckPending || (checkIfActive && antiTheftSdk.isActive())) {
			this.callback = callback;
			// showDialog builds the prompt once through onCreateDialog and reuses that instance on
			// later calls.
			showDialog(72779673);
		} else {
			if (callback != null) {
				callback.onDone();
			}
		}
	}
}
