/*
 * Text watcher that enables the given button only while the registration activity's key field
 * holds exactly seven characters.
 */
package com.meldarex.security;

import android.text.Editable;
import android.widget.Button;

final class LicenseKeyWatcher implements android.text.TextWatcher
{

	final Button button;
	final RegistrationActivity activity;

	LicenseKeyWatcher(RegistrationActivity activity, Button button)
	{
		this.activity = activity;
		this.button = button;
	}

	@Override
	public final void afterTextChanged(Editable editable)
	{
		// Reads the activity's key field rather than the editable passed in; six or eight
		// characters both disable the button.
		if(activity.keyEditText.getText().toString().length() != 7)
			button.setEnabled(false);
		else
			button.setEnabled(true);
	}

	@Override
	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}

	@Override
	public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}
}
