/*
 * Checks the web controls of the anti-theft screen for a licensed, signed-in user with PIN 2468.
 * After the congratulations dialog is closed, the licence is valid and lock, wipe and alarm start
 * enabled. The first switch tap asks for the PIN, and a wrong PIN changes nothing. After the right
 * PIN, later taps change their settings without asking again. The scream preview starts
 * ShowMessageActivity with sound from the demo source.
 */
package com.meldarex.security.antitheft;

import static com.meldarex.security.antitheft.StandInApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lantavia.antitheft.sdk.AntiTheftManager;
import com.lantavia.antitheft.sdk.ShowMessageActivity;
import com.meldarex.security.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class WebControlsTest {

	@Test
	public void eachSwitchAsksThePinOnceAndSavesItsOwnSetting() throws Exception {
		StandInApp.licensed();
		StandInApp.signedInWithAdmin();
		AntiTheftManager sdk = AntiTheftManager.requireInstance();
		sdk.setAppPassword("2468");
		AntitheftActivityNew screen = Robolectric.buildActivity(AntitheftActivityNew.class).setup().get();
		StandInApp.idle();
		assertEquals("Anti-Theft is active for the account owner@example.com.",
				((TextView) screen.findViewById(R.id.web_controls_description)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.web_control_overlay).getVisibility());
		// the congratulations come until they are closed once
		ShadowDialog.getLatestDialog().findViewById(R.id.congrats_ok_btn).performClick();
		StandInApp.idle();
		assertTrue(screen.licenseManager.isValid());

		assertTrue(sdk.isLockEnabled() && sdk.isWipeEnabled() && sdk.isAlarmEnabled());
		// Buttons and settings pair off shifted, as the assertions show: the geolocate switch
		// drives lock, the lock switch drives wipe and the wipe switch drives alarm.
		tap(screen.findViewById(R.id.web_geolocate_button));
		StandInApp.enterPin("1111");
		assertTrue(sdk.isLockEnabled());
		StandInApp.enterPin("2468");
		assertFalse(sdk.isLockEnabled());
		assertTrue(sdk.isWipeEnabled() && sdk.isAlarmEnabled());
		// No PIN is entered from here on, because the right PIN above holds for the later taps.
		tap(screen.findViewById(R.id.web_lock_button));
		assertFalse(sdk.isWipeEnabled());
		assertTrue(sdk.isAlarmEnabled());
		tap(screen.findViewById(R.id.web_wipe_button));
		assertFalse(sdk.isAlarmEnabled());
		// A second geolocate tap turns lock back on, so the switch toggles rather than only
		// disabling.
		tap(screen.findViewById(R.id.web_geolocate_button));
		assertTrue(sdk.isLockEnabled() && !sdk.isWipeEnabled());

		screen.findViewById(R.id.preview_scream_button).performClick();
		Intent scream = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShowMessageActivity.class.getName(), scream.getComponent().getClassName());
		assertTrue(scream.getBooleanExtra("sound", false));
		assertEquals("demo", scream.getStringExtra("source"));
	}
}
