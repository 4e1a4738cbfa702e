/*
 * Checks the SMS tab of the anti-theft screen for a licensed, signed-in user with a PIN. The SMS
 * switch starts on, with no trusted number shown. Turning it off needs the PIN and leaves both the
 * SDK setting and the switch off. The help and locate previews show their replies in a dialog. The
 * trusted-number button starts BuddyActivity for a result with request code 5.
 */
package com.meldarex.security.antitheft;

import static com.meldarex.security.antitheft.StandInApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lantavia.antitheft.sdk.AntiTheftManager;
import com.meldarex.security.AppSettings;
import com.meldarex.security.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SmsControlsTest {

	/**
	 * Clicks a preview and lets pending work run so its dialog appears. It returns the reply text
	 * from that dialog's preview_sms_dialog_speech2 view.
	 */
	private static String reply(AntitheftActivityNew screen, int preview) {
		screen.findViewById(preview).performClick();
		StandInApp.idle();
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.preview_sms_dialog_speech2)).getText().toString();
	}

	@Test
	public void smsSwitchBehindThePinPreviewsTheRepliesAndOpensTheTrustedNumber() throws Exception {
		StandInApp.licensed();
		StandInApp.signedInWithAdmin();
		AppSettings.getExistingInstance().setCongratsShown(true);
		AntiTheftManager sdk = AntiTheftManager.requireInstance();
		sdk.setAppPassword("2468");
		AntitheftActivityNew screen = Robolectric.buildActivity(AntitheftActivityNew.class).setup().get();
		((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		StandInApp.idle();
		ToggleButton sms = screen.findViewById(R.id.sms_sms_button);
		assertTrue(sms.isChecked());
		assertEquals("No trusted number is set.", ((TextView) screen.findViewById(R.id.preview_trusted_number_text)).getText().toString());

		tap(sms);
		StandInApp.enterPin("2468");
		assertFalse(sdk.isSmsCommandEnabled() || sms.isChecked());

		// The pattern allows any text between "Commands: " and the list, but fixes the order
		// LOCATE, LOCK, WIPE, SCREAM, CALLME at the very end.
		assertTrue(reply(screen, R.id.preview_sms_help_content).matches("Commands: .*LOCATE, LOCK, WIPE, SCREAM, CALLME"));
		assertEquals("The device location is not available now.", reply(screen, R.id.preview_sms_locate_content));

		screen.findViewById(R.id.preview_trusted_number_btn).performClick();
		ShadowActivity.IntentForResult buddy = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(BuddyActivity.class.getName(), buddy.intent.getComponent().getClassName());
		assertEquals(5, buddy.requestCode);
	}
}
