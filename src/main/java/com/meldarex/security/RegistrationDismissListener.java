/*
 * On any dismissal of the have-key dialog the key field is emptied and the dialog hidden, so a
 * reopened dialog starts blank.
 */
package com.meldarex.security;

import android.content.DialogInterface;

final class RegistrationDismissListener implements android.content.DialogInterface.OnDismissListener
{

	final RegistrationActivity activity;

	RegistrationDismissListener(RegistrationActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialoginterface)
	{
		activity.keyEditText.setText("");
		RegistrationActivity.hideHaveKeyDialog(activity);
	}
}
