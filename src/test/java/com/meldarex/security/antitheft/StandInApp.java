/*
 * Extends CloudApp with steps the anti-theft tests share: licensing the product, writing the
 * sign-in state the SDK reads, granting device admin, answering the latest PIN dialog and tapping
 * a view. Each step that drives the UI ends with idle, so queued work has run before the caller
 * asserts.
 */
package com.meldarex.security.antitheft;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bd.android.shared.ProductLicence;
import com.lantavia.antitheft.sdk.DeviceAdminStatusReceiver;
import com.meldarex.security.CloudApp;
import com.meldarex.security.R;


import org.robolectric.shadows.ShadowDialog;

/** The app as Android starts it, on a device whose SERVER_URL setting names the stand-in cloud; and the test's steps. */
public class StandInApp extends CloudApp {

	/** What a product licence with time left leaves: the licence gate goes offline. */
	public static void licensed() throws Exception {
		ProductLicence.timeLeft(true);
	}

	/** What a sign-in leaves in the anti-theft SDK's settings, and device admin granted. */
	public static void signedInWithAdmin() {
		// commit writes at once, so the user name and token are stored when this returns.
		instance.getSharedPreferences("BDAntitheftSDK_PREFERENCES", 0).edit().putString("PREF_BD_USER_NAME", "owner@example.com")
				.putString("PREF_BD_USER_TOKEN", "session").commit();
		shadowOf((DevicePolicyManager) instance.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(instance, DeviceAdminStatusReceiver.class));
	}

	/** Types the PIN into the PIN prompt that is open and submits it. */
	public static void enterPin(String pin) {
		// Only the latest dialog is used, so the PIN prompt must be the dialog shown most
		// recently.
		Dialog prompt = ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.password_field)).setText(pin);
		prompt.findViewById(R.id.password_submit).performClick();
		idle();
	}

	/** A finger tap: down and up. */
	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Both events share one timestamp and the point (1, 1), so the view sees a press and a
		// release through its touch handling rather than through performClick.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}
}
