/*
 * Covers the PIN and trusted-number screens. PasswordActivity rejects a blank confirmation, a
 * mismatch, PINs outside 4 to 8 digits and non-digits. It then saves a valid PIN to the SDK and
 * sends it to /antitheft/feeder. In check mode a wrong PIN gives result 3. BuddyActivity saves a
 * number without its spaces, reports it, shows it on reopening and clears it after confirmation.
 */
package com.meldarex.security.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.lantavia.antitheft.sdk.AntiTheftManager;
import com.meldarex.security.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class PinAndTrustedNumberTest {

	/**
	 * A field2 of 0 means a single field, and text2 is then unused. The return is the latest
	 * toast, which can be one from an earlier submit if this click showed none.
	 */
	private static String submit(Activity screen, int button, int field, String text, int field2, String text2) {
		((EditText) screen.findViewById(field)).setText(text);
		if (field2 != 0) {
			((EditText) screen.findViewById(field2)).setText(text2);
		}
		screen.findViewById(button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static String setPin(Activity screen, String pin, String confirm) {
		return submit(screen, R.id.password_submit, R.id.password_field, pin, R.id.password_field_confirm, confirm);
	}

	@Test
	public void pinIsCheckedThenSavedAndVerifiedTrustedNumberIsSavedAndCleared() throws Exception {
		// signed in, the wizard goes on from the device admin step that the user left with OK
		StandInApp.instance.getSharedPreferences("BDAntitheftSDK_PREFERENCES", 0).edit().putString("PREF_BD_USER_TOKEN", "session").commit();
		ActivityController<WizzardActivity> wizard = Robolectric.buildActivity(WizzardActivity.class).setup();
		// The first started activity is the device-admin request. Answering it with RESULT_OK and
		// resuming moves the wizard on to the PIN step.
		shadowOf(wizard.get()).receiveResult(shadowOf(wizard.get()).getNextStartedActivity(), Activity.RESULT_OK, null);
		wizard.pause().resume();
		assertEquals(PasswordActivity.class.getName(), shadowOf(wizard.get()).getNextStartedActivity().getComponent().getClassName());

		StandInApp.signedInWithAdmin();
		AntiTheftManager sdk = AntiTheftManager.requireInstance();
		Activity set = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		assertEquals("Confirm the PIN.", setPin(set, "2468", " "));
		assertEquals("The PINs do not match.", setPin(set, "2468", "2469"));
		assertEquals("The PIN must have at least 4 digits.", setPin(set, "246", "246"));
		assertEquals("The PIN can have at most 8 digits.", setPin(set, "123456789", "123456789"));
		assertEquals("The PIN can only contain digits.", setPin(set, "24a8", "24a8"));
		// None of the rejected PINs may activate the SDK or close the screen.
		assertFalse(sdk.isActive() || set.isFinishing());
		assertEquals("PIN saved.", setPin(set, "2468", "2468"));
		assertTrue(sdk.checkPin("2468") && set.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		// The upload is checked by polling the recorded feeder bodies until one carries the PIN.
		assertTrue(StandInApp.await(() -> StandInApp.cloud.received("/antitheft/feeder").toString().contains("\"app_password\":\"2468\"")));

		// The extra switches PasswordActivity to checking the saved PIN, so only one field is
		// filled and field2 is 0.
		Intent check = new Intent().putExtra("com.meldarex.security.ACTION_CHECK_PASSWORD", true);
		Activity checker = Robolectric.buildActivity(PasswordActivity.class, check).setup().get();
		submit(checker, R.id.password_submit, R.id.password_field, "1111", 0, null);
		// A wrong PIN leaves result code 3, and the screen stays open for another try.
		assertEquals(3, shadowOf(checker).getResultCode());
		assertFalse(checker.isFinishing());
		submit(checker, R.id.password_submit, R.id.password_field, "2468", 0, null);
		assertEquals(Activity.RESULT_OK, shadowOf(checker).getResultCode());

		Activity buddy = Robolectric.buildActivity(BuddyActivity.class).setup().get();
		assertFalse(buddy.findViewById(R.id.buddy_clear_number).isEnabled());
		// 123 has 3 digits, below the 4-digit minimum, so it is refused with this toast.
		assertEquals("Enter a number of at least 4 digits.", submit(buddy, R.id.buddy_save_number, R.id.buddy_edit_number, "123", 0, null));
		submit(buddy, R.id.buddy_save_number, R.id.buddy_edit_number, "+1 555 0100", 0, null);
		// The plus sign is kept and the spaces are dropped: "+1 555 0100" becomes "+15550100".
		assertEquals("+15550100", sdk.getBuddyNumber());
		assertTrue(StandInApp.await(() -> StandInApp.cloud.received("/antitheft/feeder").toString().contains("\"trusted_number\":\"+15550100\"")));

		Activity again = Robolectric.buildActivity(BuddyActivity.class).setup().get();
		assertEquals("+15550100", ((EditText) again.findViewById(R.id.buddy_edit_number)).getText().toString());
		// Clearing asks for confirmation first. The positive button clears the number, and after
		// idle the screen is finishing.
		again.findViewById(R.id.buddy_clear_number).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandInApp.idle();
		assertEquals("", sdk.getBuddyNumber());
		assertTrue(again.isFinishing());
	}
}
