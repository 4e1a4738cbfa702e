/*
 * Shows a message chosen by the INTENT_EXTRA_DISPLAY code and stores that code as the OK button's
 * tag, so the click launches the matching step. Whatever result that step returns is passed to the
 * caller, and the screen finishes.
 */
package com.meldarex.security.antitheft;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldarex.security.R;
import com.meldarex.security.login.LinkDeviceActivity;

public class InformationActivity extends BaseAntitheftActivity implements View.OnClickListener {
	int displayType = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			// Codes other than 102 and 105 leave the text unset; code 0, the default, also matches
			// no case in onClick.
			displayType = intent.getIntExtra("INTENT_EXTRA_DISPLAY", 0);
			setContentView(R.layout.information);

			Button okButton = (Button) findViewById(R.id.information_btn_ok);
			okButton.setOnClickListener(this);
			okButton.setTag(Integer.valueOf(displayType));
			TextView textView = (TextView) findViewById(R.id.information_text);
			switch (displayType) {
			case 102:
				textView.setText(R.string.information_device_admin_needed);
				break;
			case 105:
				textView.setText(R.string.information_honeycomb_password_bug);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is forwarded, including RESULT_CANCELED, which makes WizzardActivity stop.
		super.onActivityResult(requestCode, resultCode, data);
		setResult(resultCode);
		finish();
	}

	@Override
	public void onClick(View v) {
		// The tag is always the Integer set in onCreate.
		int tagValue = (Integer) v.getTag();
		
		switch (tagValue) {
		case 101:
			startActivityForResult(new Intent(InformationActivity.this, LinkDeviceActivity.class), 101);
			break;
		case 102:
			antiTheftSdk.requestDeviceAdmin(this);
			break;
		case 103: {
			Intent intent = new Intent(InformationActivity.this, PasswordActivity.class);
			intent.setAction("com.meldarex.security.ACTION_EDIT_PASSWORD");
			startActivityForResult(intent, 103);
			break;
		}
		case 104:
			startActivityForResult(new Intent(InformationActivity.this, BuddyActivity.class), 104);
			break;
		case 105: {
			// Platform action to set a new device lock password.
			Intent intent = new Intent("android.app.action.SET_NEW_PASSWORD");
			startActivityForResult(intent, 105);
			break;
		}
		}
	}
}
