/*
 * On cancel of the have-key dialog the key field is cleared and the dialog closed; before the
 * splash screen has been passed, the activity also finishes with result 0 and its launching
 * intent.
 */
package com.meldarex.security;

import android.content.DialogInterface;
import android.content.Intent;

final class RegistrationCancelListener implements android.content.DialogInterface.OnCancelListener
{

	final RegistrationActivity activity;

	RegistrationCancelListener(RegistrationActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		activity.keyEditText.setText("");
		RegistrationActivity.closeHaveKeyDialog(activity);
		if(!activity.settings.isSplashScreenPast())
		{
			Intent intent = activity.getIntent();
			activity.setResult(0, intent);
			activity.finish();
		}
	}
}
