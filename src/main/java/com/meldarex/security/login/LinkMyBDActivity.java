/*
 * Sends the user either to linking an existing account or to creating a new one, each in its own
 * activity started on top of this one.
 */
package com.meldarex.security.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bd.android.shared.ErrorReporter;
import com.meldarex.security.R;
import com.meldarex.security.ui.HelpDialog;

public class LinkMyBDActivity extends LoginHelperActivity
{
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_my_bd);
		// If either button cannot be bound, the error is logged and the screen closes.
		try
		{
			final Button btn = (Button) findViewById(R.id.link_existing_account);
			btn.setOnClickListener(this);
			final Button btn_create = (Button) findViewById(R.id.link_create_account);
			btn_create.setOnClickListener(this);
		}
		catch (Exception e)
		{
			ErrorReporter.logError("can not create LinkMyBDActivity: " + e.toString());
			finish();
		}
	}

	public void onClick(final View v)
	{
		switch (v.getId())
		{
			case R.id.link_existing_account:
				startActivity(new Intent(this, LinkMyBDExistingActivity.class));
				break;
			case R.id.link_create_account:
				startActivity(new Intent(this, CreateAccountActivity.class));
				break;
		}
	}

	protected Dialog onCreateDialog(final int id)
	{
		Dialog d = null;
		switch (id)
		{
			// After the help dialog is shown, control falls through to default and the parent's
			// dialog for id 4357 is returned.
			case 4357:
				HelpDialog.showHelpDialog(this, getString(R.string.app_name), getString(R.string.help_login_activity));
			default:
				d = super.onCreateDialog(id);
		}
		return d;
	}
}
