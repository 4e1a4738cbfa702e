/*
 * Checks the account screen opened with START_FOR_HAVE_KEY for a signed-in user with a PIN, an
 * accepted EULA and an active subscription. It shows the account, the device name and Change PIN,
 * and hides the licence button. The have-key dialog enables validate at seven characters, and a
 * refused key gives an invalid-key toast after a /license/activate request. Settings toggles are
 * flipped, then Change PIN and logout each ask for the PIN. Logout goes through only with the
 * right PIN, sends logged_in false and returns to BDMain.
 */
package com.meldarex.security.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bd.android.shared.AppUtils;
import com.lantavia.antitheft.sdk.AntiTheftManager;
import com.lantavia.scanner.ApkScanner;
import com.meldarex.security.AppSettings;
import com.meldarex.security.BDMain;
import com.meldarex.security.R;
import com.meldarex.security.RegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class RegistrationTest {

	@Test
	public void accountKeySwitchesPinChangeAndLogoutBehindThePin() throws Exception {
		StandInApp.signedInWithAdmin();
		// the EULA accepted, as the first start leaves it
		StandInApp.instance.getSharedPreferences("GLOBAL_SHARED_SETTINGS", 0).edit().putBoolean("EULA_ACCEPTED", true).commit();
		// an active subscription hides the upgrade button
		StandInApp.instance.getSharedPreferences("LANTAVIA_SETTINGS", 0).edit().putBoolean("PREF_HAS_ACTIVE_SUBSCRIPTIONS", true).commit();
		// The device name shown below is this user key.
		AppUtils.setUserKey("Pixel");
		AntiTheftManager sdk = AntiTheftManager.requireInstance();
		sdk.setAppPassword("2468");
		Intent haveKey = new Intent().putExtra("START_FOR_HAVE_KEY", true);
		// The have-key dialog opens with the screen, which is why the latest dialog below is that
		// one.
		RegistrationActivity screen = Robolectric.buildActivity(RegistrationActivity.class, haveKey).setup().get();
		assertEquals("owner@example.com", ((TextView) screen.findViewById(R.id.registration_email_text)).getText().toString());
		assertEquals("Pixel", ((TextView) screen.findViewById(R.id.registration_device_name_text)).getText().toString());
		assertEquals("Change PIN", ((TextView) screen.findViewById(R.id.registration_password_button)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.registration_license_button_container).getVisibility());

		Dialog keyDialog = ShadowDialog.getLatestDialog();
		EditText key = keyDialog.findViewById(R.id.have_key_edit_text);
		Button validate = keyDialog.findViewById(R.id.have_key_button_validate);
		key.setText("ABC123");
		// Six characters keep validate disabled and seven enable it.
		assertFalse(validate.isEnabled());
		key.setText("ABC1234");
		assertTrue(validate.isEnabled());
		validate.performClick();
		assertTrue(StandInApp.await(() -> "The license key is not valid.".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(StandInApp.cloud.received("/license/activate").size() > 0);

		// The upload setting is read first because the toggle inverts whatever it was.
		boolean upload = ApkScanner.getInstance().isUploadEnabled();
		screen.findViewById(R.id.settings_katastif_toggle).performClick();
		screen.findViewById(R.id.settings_clueful_notifications_toggle).performClick();
		screen.findViewById(R.id.lockscreen_delay_button).performClick();
		assertEquals(!upload, ApkScanner.getInstance().isUploadEnabled());
		assertFalse(AppSettings.getExistingInstance().isCluefulNotificationsEnabled());
		assertTrue(sdk.isAppLockActive());

		screen.findViewById(R.id.registration_password_button).performClick();
		StandInApp.enterPin("2468");
		ShadowActivity.IntentForResult pin = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(PasswordActivity.class.getName(), pin.intent.getComponent().getClassName());
		assertEquals(6, pin.requestCode);

		screen.findViewById(R.id.registration_logout_button).performClick();
		StandInApp.enterPin("1111");
		// After the wrong PIN, no feeder body may contain logged_in false yet; an indexOf below 0
		// means not found.
		assertTrue(StandInApp.cloud.received("/antitheft/feeder").toString().indexOf("\"logged_in\":false") < 0);
		StandInApp.enterPin("2468");
		// Deactivation is awaited before the feeder bodies and the started BDMain are read.
		assertTrue(StandInApp.await(() -> !sdk.isActivated()));
		assertTrue(StandInApp.cloud.received("/antitheft/feeder").toString().contains("\"logged_in\":false"));
		assertEquals(BDMain.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
