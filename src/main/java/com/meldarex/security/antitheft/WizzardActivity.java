/*
 * Walks the anti-theft setup one step per resume, launching the first unmet step in this order:
 * device name, device admin, device-password warning, app password, buddy number. Control returns
 * here when that step ends, and the next onResume checks again, so finished steps are skipped.
 * With nothing left it finishes, and a canceled step ends it with RESULT_CANCELED.
 */
package com.meldarex.security.antitheft;

import android.content.Intent;

import com.lantavia.antitheft.sdk.AntiTheftManager;
import com.meldarex.security.login.DeviceNameActivity;

public class WizzardActivity extends BaseAntitheftActivity {
	/**
	 * Set when the admin information step returns OK, so that step is not offered again even if
	 * admin is still off.
	 */
	private boolean setupCompleted = false;

	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = null;

		if (!antiTheftSdk.isActivated()) {
			intent = new Intent(this, DeviceNameActivity.class);
			startActivityForResult(intent, 1);
		} else if (!antiTheftSdk.isDeviceAdminEnabled() && !setupCompleted) {
			intent = new Intent(this, InformationActivity.class);
			intent.putExtra("INTENT_EXTRA_DISPLAY", 102);
			startActivityForResult(intent, 0);
		} else if (AntiTheftManager.isHoneycombPasswordBugPresent()) {
			// warn user that he should set a device password
			// due to a bug in honeycomb
			intent = new Intent(this, InformationActivity.class);
			intent.putExtra("INTENT_EXTRA_DISPLAY", 105);
			startActivityForResult(intent, 4);
		}  else if (!antiTheftSdk.isActive()) {
			intent = new Intent(this, PasswordActivity.class);
			intent.setAction("com.meldarex.security.ACTION_EDIT_PASSWORD");
			startActivityForResult(intent, 2);
		} else if (antiTheftSdk.getBuddyNumber().length() == 0 && antiTheftSdk.getSimStatus() != 3) {
			intent = new Intent(this, BuddyActivity.class);
			intent.setAction("com.lantavia.antitheft.SHOW_SKIP_BUTTON");
			startActivityForResult(intent, 3);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			setupCompleted = true;
		}
		
		if (resultCode == RESULT_CANCELED) {
			setResult(resultCode);
			finish();
		}
	}
}
