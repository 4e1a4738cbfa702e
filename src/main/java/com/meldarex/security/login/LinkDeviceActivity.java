/*
 * Offers two ways to link the device: a Google account picked through Play Services and handed to
 * the AntitheftSdk login, or a second button that opens LinkMyBDActivity. Button state follows
 * each step through setProgressVisible. It is set to false once the picker starts, and back to
 * true on cancel, on any license result, and on a login result other than 200.
 */
package com.meldarex.security.login;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.LicenseListener;
import com.lantavia.antitheft.sdk.AntitheftSdk;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.meldarex.security.R;
import com.meldarex.security.ui.HelpDialog;

public class LinkDeviceActivity extends LoginHelperActivity implements LicenseListener
{
	/** Button google **/
	Button googleButton = null;
	/** Button lantavia **/
	private Button lantaviaButton = null;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_device);
		// Any failure while binding the views is logged and ends the screen with RESULT_CANCELED.
		try
		{
			this.googleButton = (Button) findViewById(R.id.login_google);
			this.googleButton.setOnClickListener(this);
			this.lantaviaButton = (Button) findViewById(R.id.login_lantavia);
			this.lantaviaButton.setOnClickListener(this);

			// for tablets they have a different message
			if (AppUtils.isTablet(this))
			{
				TextView linkDeviceTitle = (TextView) findViewById(R.id.login_title);
				linkDeviceTitle.setText(getString(R.string.link_device_table));
			}
		}
		catch (Exception e)
		{
			ErrorReporter.logError("can not create LinkDeviceActivity: " + e.toString());
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	protected void onResume()
	{
		super.onResume();
	}

	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public final void onLicenseResult(final int result)
	{
		super.onLicenseResult(result);
		setProgressVisible(true);
	}

	@Override
	public final void onResult(int result)
	{
		super.onResult(result);
		// A result of 200 leaves the flag as it is; any other code sets it back to true.
		if (result != 200)
			setProgressVisible(true);
	}

	public void onClick(final View v)
	{
		switch (v.getId())
		{
			case R.id.login_google:
				try
				{
					if (AppUtils.isNetworkAvailable(this))
					{
						// Google Play Services must be usable before an account can be picked
						final int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
						boolean playServicesReady;
						// A status of 0 means Play Services are usable. Otherwise a recoverable
						// problem shows the Play Services error dialog with request code 9000 and
						// an unrecoverable one is only logged; in both cases no picker is started.
						if (playServicesStatus != 0)
						{
							if (GooglePlayServicesUtil.isUserRecoverableError(playServicesStatus))
								GooglePlayServicesUtil.getErrorDialog(playServicesStatus, this, 9000).show();
							else
								ErrorReporter.logError("GCMManager - checkPlayServices: This device is not supported.");
							playServicesReady = false;
						}
						else
							playServicesReady = true;
						if (playServicesReady)
						{
							// The picker is limited to "com.google" accounts and started with
							// request code 1, which onActivityResult matches; the flag goes to
							// false only once the picker has been launched.
							final Intent i = com.google.android.gms.common.AccountPicker.newChooseAccountIntent(new String[] { "com.google" });
							if (i != null)
							{
								startActivityForResult(i, 1);
								setProgressVisible(false);
							}
						}
					}
					else
						Toast.makeText(this, getString(R.string.LoginActivity_NoInternet), Toast.LENGTH_LONG).show();
				}
				catch (Exception e)
				{
					// Any exception in this branch is logged, the progress is hidden and a generic
					// host-error toast is shown.
					ErrorReporter.logError("login google procedure failed with: " + e.toString());
					hideProgress();
					com.meldarex.security.AppUtils.showToast(this, getString(R.string.LoginActivity_unknown_host_error), false, false);
				}
				break;
			case R.id.login_lantavia:
				startActivity(new Intent(this, LinkMyBDActivity.class));
		}
	}

	/**
	 * The work is done by a SetButtonEnabledRunnable posted with runOnUiThread, so this can be
	 * called from any thread; the runnable receives this activity and the flag.
	 */
	private void setProgressVisible(final boolean value)
	{
		final SetButtonEnabledRunnable runnable = new SetButtonEnabledRunnable(this, value);
		runOnUiThread(runnable);
	}

	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
	{
		// RESULT_CANCELED: drop any pending login and pass true. On RESULT_OK,
		// the picked account name arrives in authAccount.
		if (requestCode == 1)
			if (resultCode == RESULT_CANCELED)
			{
				hideProgress();
				if (this.loginTask != null)
				{
					this.loginTask.cancel(true);
					this.loginTask = null;
				}
				setProgressVisible(true);
			}
			else if (resultCode == RESULT_OK)
			{
				String email = intent.getStringExtra("authAccount");
				// A missing account name leaves the screen as it is, with the buttons still in the
				// state set when the picker opened.
				if (email != null)
				{
					Account account = new Account(email, "com.google");
					showProgress();
					// The returned handle is kept in googleLoginTask. This activity is passed as
					// the result listener.
					this.googleLoginTask = AntitheftSdk.getInstance(this).loginAsync(account, "YOUR_APP_ID", this);
				}
			}
	}

	protected Dialog onCreateDialog(final int id)
	{
		Dialog d = null;
		switch (id)
		{
			case 4357:
				HelpDialog.showHelpDialog(this, getString(R.string.app_name), getString(R.string.help_login_activity));
			default:
				d = super.onCreateDialog(id);
		}
		return d;
	}
}
