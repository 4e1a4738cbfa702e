/*
 * Walks the anti-theft screen through three locked states. Signed out, the web-controls overlay
 * shows and its button starts WizzardActivity. Signed in with admin but unlicensed, the overlay
 * hides, yet the wipe switch leaves the alarm off and opens a premium dialog. That dialog starts
 * RegistrationActivity for an upsell, which shows its have-key option. With no SIM, the SMS tab
 * keeps its overlay and explains why.
 */
package com.meldarex.security.antitheft;

import static com.meldarex.security.antitheft.StandInApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lantavia.antitheft.sdk.AntiTheftManager;
import com.meldarex.security.AppSettings;
import com.meldarex.security.R;
import com.meldarex.security.RegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class LockedControlsTest {

	@Test
	public void signedOutOffersTheWizardUnlicensedOffersPremiumAndNoSimExplainsTheSmsTab() throws Exception {
		// Marks the congratulations as shown, so no congratulations dialog comes before the
		// dialogs checked below.
		AppSettings.getExistingInstance().setCongratsShown(true);
		ActivityController<AntitheftActivityNew> controller = Robolectric.buildActivity(AntitheftActivityNew.class).setup();
		AntitheftActivityNew screen = controller.get();
		StandInApp.idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.web_control_overlay).getVisibility());
		screen.findViewById(R.id.web_controls_activate_antitheft).performClick();
		assertEquals(WizzardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		StandInApp.signedInWithAdmin();
		shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// The pause and resume cycle is what makes the screen pick up the sign-in, admin and SIM
		// state set just before it.
		controller.pause().resume();
		StandInApp.idle();
		assertEquals(View.GONE, screen.findViewById(R.id.web_control_overlay).getVisibility());
		tap(screen.findViewById(R.id.web_wipe_button));
		// The wipe switch drives the alarm setting, as WebControlsTest also shows. Here both that
		// setting and the switch must end up off without a licence.
		assertFalse(AntiTheftManager.requireInstance().isAlarmEnabled());
		assertFalse(((ToggleButton) screen.findViewById(R.id.web_wipe_button)).isChecked());
		Dialog premium = ShadowDialog.getLatestDialog();
		premium.findViewById(R.id.premium_button_activate).performClick();
		Intent upsell = shadowOf(screen).getNextStartedActivity();
		assertEquals(RegistrationActivity.class.getName(), upsell.getComponent().getClassName());
		assertTrue(upsell.getBooleanExtra("START_FOR_UPSELL", false));
		// The upsell intent is fed back into RegistrationActivity so that its dialog can be
		// checked. isShown needs the key option and all its parents to be visible.
		Robolectric.buildActivity(RegistrationActivity.class, upsell).setup();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.extend_license_have_key).isShown());

		((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		StandInApp.idle();
		TextView description = screen.findViewById(R.id.sms_controls_description);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sms_control_overlay).getVisibility());
		// This message follows from the absent SIM state set before the resume.
		assertEquals("Insert a working SIM card to use SMS commands.", description.getText().toString());
	}
}
