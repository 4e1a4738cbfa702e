/*
 * Verification callback for the registration screen that either warns about missing network or
 * starts an anti-theft logout.
 */
package com.meldarex.security;

import android.widget.Toast;

import com.bd.android.shared.AppUtils;
import com.lantavia.antitheft.sdk.AntitheftSdk;

final class AntiTheftDialogListener implements com.meldarex.security.antitheft.VerifyCallback
{

	final RegistrationActivity activity;

	AntiTheftDialogListener(RegistrationActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onDone()
	{
		if(!AppUtils.isNetworkAvailable(activity))
		{
			Toast.makeText(activity, activity.getString(R.string.RegistrationActivity_NoInternet), Toast.LENGTH_LONG).show();
		} else
		{
			// The logout task is stored on the activity before dialog 6 is shown.
			activity.task = AntitheftSdk.getInstance(activity).logoutAsync(activity);
			activity.showDialog(6);
		}
	}
}
