/*
 * Handles the activation result for the registration screen: the progress dialog is dismissed
 * first, then code 201 shows an invalid-key message, any code other than 200 shows an
 * unknown-error message, and 200 stores the key and closes or refreshes the screen.
 */
package com.meldarex.security;

import android.content.Intent;

import com.bd.android.shared.LicenseListener;

final class LicenseResultCallback implements LicenseListener
{

	final RegistrationActivity activity;

	LicenseResultCallback(RegistrationActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onLicenseResult(int i)
	{
		RegistrationActivity.dismissActivationProgress(activity);
		if(i == 201)
		{
			String s1 = activity.getString(R.string.LicenseActivity_invalid_key);
			activity.showMessage(s1);
		} else
		if(i != 200)
		{
			String s = activity.getString(R.string.LoginActivity_error_unknown);
			activity.showMessage(s);
		} else
		{
			String s2 = activity.settings.getLicenseKey();
			String s3 = activity.keyEditText.getText().toString();
			// The typed key is saved only when it differs from the stored one.
			if(s2 != null && !s3.equals(s2))
				activity.settings.setLicenseKey(s3);
			RegistrationActivity.dismissHaveKeyDialog(activity);
			AppSettings appsettings = activity.settings;
			// Past the splash screen, an extend launch finishes with result -1 while other
			// launches stay and refresh the license view; before it, the launching intent is
			// returned.
			if(appsettings.isSplashScreenPast())
			{
				if(activity.startedForExtend)
				{
					activity.setResult(-1);
					activity.finish();
				} else
				{
					activity.setResult(-1);
					activity.updateLicenseView();
				}
			} else
			{
				Intent intent = activity.getIntent();
				RegistrationActivity registration = activity;
				registration.setResult(-1, intent);
				activity.finish();
			}
		}
	}
}
