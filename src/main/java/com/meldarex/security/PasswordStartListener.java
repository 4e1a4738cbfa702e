/*
 * Verification callback that opens the password screen for a result with request code 6, which the
 * activity's result handler receives back.
 */
package com.meldarex.security;

import android.content.Intent;

import com.meldarex.security.antitheft.PasswordActivity;

final class PasswordStartListener implements com.meldarex.security.antitheft.VerifyCallback
{

	final RegistrationActivity activity;

	PasswordStartListener(RegistrationActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onDone()
	{
		Intent intent = new Intent(activity, PasswordActivity.class);
		activity.startActivityForResult(intent, 6);
	}
}
