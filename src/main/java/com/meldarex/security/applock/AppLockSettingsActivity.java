/*
 * Settings screen with a toggle for app lock, a toggle for new-app notifications and a change-PIN
 * button. A click first reverts the toggle's own flip, then calls verify with a callback. The
 * callback flips the toggle again and writes the setting, so the shown state and the stored
 * setting change only when verify invokes it. Changing the PIN opens PasswordActivity with request
 * code 6, and this activity consumes that result.
 */
package com.meldarex.security.applock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.meldarex.security.R;
import com.meldarex.security.antitheft.BaseAntitheftActivity;

public class AppLockSettingsActivity extends BaseAntitheftActivity implements View.OnClickListener
{
	ToggleButton delayToggle;
	ToggleButton notificationToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_settings_layout);

		TextView titleText = (TextView) findViewById(R.id.popup_header_text);
		titleText.setText(getString(R.string.applock_settings_title));

		findViewById(R.id.change_pin_button).setOnClickListener(this);

		delayToggle = (ToggleButton) findViewById(R.id.lockscreen_delay_button);
		if(delayToggle != null)
		{
			// Both initial states are read from the SDK objects this activity inherits from its
			// base class.
			delayToggle.setChecked(antiTheftSdk.isAppLockActive());
			delayToggle.setOnClickListener(this);
		}

		notificationToggle = (ToggleButton) findViewById(R.id.lockscreen_notification_button);
		if(notificationToggle != null)
		{
			notificationToggle.setChecked(appLockSdk.areNotificationsEnabled());
			notificationToggle.setOnClickListener(this);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{

		switch(v.getId()){

		case R.id.lockscreen_notification_button:
			// ToggleButton has already flipped itself before this listener runs; flipping it back
			// keeps the shown state in step with the stored setting until
			// NotificationToggleCallback applies the change.
			notificationToggle.setChecked(!notificationToggle.isChecked());
			verify(false, new NotificationToggleCallback(this));
			break;

		case R.id.lockscreen_delay_button:
			delayToggle.setChecked(!delayToggle.isChecked());
			verify(false, new DelayToggleCallback(this));
			break;

		case R.id.change_pin_button:
			verify(true, new ChangePinCallback(this));
			break;

		default:
			super.onClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data)
	{
		switch(requestCode)
		{
		// Request code 6 is the one ChangePinCallback uses; its result is consumed here and not
		// passed to the base class.
		case 6:
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
