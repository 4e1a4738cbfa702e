/*
 * Lets the user name this device, with the field prefilled from Build.MODEL, then stores the name
 * through AppUtils.setUserKey and moves on to LinkDeviceActivity. Tablets get their own subtitle
 * text.
 */
package com.meldarex.security.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bd.android.shared.AppUtils;
import com.meldarex.security.R;

public class DeviceNameActivity extends LoginHelperActivity
{
	private EditText deviceNameField;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_name);

		if (AppUtils.isTablet(this))
		{
			TextView deviceTitle = (TextView) findViewById(R.id.device_name_screen_subtitle);
			deviceTitle.setText(getString(R.string.device_name_screen_subtitle_tablet));
		}

		final Button button = (Button) findViewById(R.id.link_btn);
		button.setOnClickListener(this);
		this.deviceNameField = (EditText) findViewById(R.id.login_edit_phone_name);
		this.deviceNameField.setText(Build.MODEL);
		// The field's editor action is handled by a DeviceNameEditorListener, which receives this
		// activity.
		this.deviceNameField.setOnEditorActionListener(new DeviceNameEditorListener(this));
	}

	public void onClick(final View v)
	{
		switch (v.getId())
		{
			case R.id.link_btn:
				linkDevice();
				break;
		}
	}

	/**
	 * The name is saved before LinkDeviceActivity starts, and this screen stays on the back stack
	 * because it is not finished.
	 */
	final void linkDevice()
	{
		AppUtils.setUserKey(this.deviceNameField.getText().toString());
		final Intent i = new Intent(this, LinkDeviceActivity.class);
		startActivity(i);
	}
}
