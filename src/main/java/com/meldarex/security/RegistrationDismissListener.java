package com.meldarex.security;

import android.content.DialogInterface;

final class RegistrationDismissListener implements android.content.DialogInterface.OnDismissListener
{

	final RegistrationActivity3 activity;

	RegistrationDismissListener(RegistrationActivity3 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialoginterface)
	{
		// The typed key is cleared on every dismiss, so a reopened dialog starts empty.
		activity.keyEditText.setText("");
		RegistrationActivity3.hideHaveKeyDialog(activity);
	}
}
