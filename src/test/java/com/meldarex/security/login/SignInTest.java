/*
 * Walks a new user through first-run sign-in under Robolectric and checks each hand-off: naming
 * the device, linking an existing account, the cloud requests the sign-in sends, the refused
 * licence, the welcome screen and the setup wizard's steps. Robolectric only records the intents
 * that clicks start and builds no activity from them, so the helpers build the next screen by
 * hand. The step helper resumes the wizard again and reads which screen it started for result.
 * Between steps the test changes app state (admin, password, buddy number) directly, so that each
 * later resume finds one more step done.
 */
package com.meldarex.security.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bd.android.shared.AppUtils;
import com.lantavia.antitheft.sdk.AntiTheftManager;
import com.meldarex.security.R;
import com.meldarex.security.antitheft.BuddyActivity;
import com.meldarex.security.antitheft.InformationActivity;
import com.meldarex.security.antitheft.PasswordActivity;
import com.meldarex.security.antitheft.StandInApp;
import com.meldarex.security.antitheft.WizzardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SignInTest {

	/** Clicks the view and opens the screen the click started, as Android would. */
	private static Activity next(Activity screen, int view) {
		screen.findViewById(view).performClick();
		return open(shadowOf(screen).getNextStartedActivity());
	}

	private static Activity open(Intent intent) {
		try {
			// Loads the class named in the intent's component and runs it through setup with that
			// same intent, so the new screen's getIntent returns it and any extras the previous
			// screen put in are seen.
			return (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			// Turned into an assertion failure so the callers need not declare the checked
			// exception.
			throw new AssertionError(e);
		}
	}

	private static ShadowActivity.IntentForResult step(ActivityController<WizzardActivity> wizard, Class<?> expected) {
		// Pausing and resuming lets the wizard react to whatever state the test changed since its
		// last resume. The next intent started for result is then taken off the shadow's queue,
		// and it must name the expected screen.
		wizard.pause().resume();
		ShadowActivity.IntentForResult started = shadowOf(wizard.get()).getNextStartedActivityForResult();
		assertEquals(expected.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	@Test
	public void deviceNameLinkSignInWelcomeThenTheWizardAsksEachMissingStep() throws Exception {
		Activity name = open(new Intent(StandInApp.instance, DeviceNameActivity.class));
		((EditText) name.findViewById(R.id.login_edit_phone_name)).setText("Pixel");
		Activity link = next(name, R.id.link_btn);
		// The name typed on the first screen is what AppUtils.getUserKey returns once the link
		// button has been pressed.
		assertEquals("Pixel", AppUtils.getUserKey());
		// Two clicks in a row: first the login_lantavia choice on the link screen, then
		// link_existing_account on the screen that choice opens.
		Activity existing = next(next(link, R.id.login_lantavia), R.id.link_existing_account);
		((EditText) existing.findViewById(R.id.login_edit_user_name)).setText("Owner@Example.com");
		((EditText) existing.findViewById(R.id.login_edit_password)).setText("secret1");
		existing.findViewById(R.id.login_submit).performClick();
		assertTrue(StandInApp.await(() -> AntiTheftManager.requireInstance().isActivated()));
		// The e-mail was typed with capitals but arrives lower-cased in the login body, so the app
		// lower-cases it before sending.
		assertTrue(StandInApp.cloud.received("/jose/lithium").get(0).contains("\"USER_NAME\":\"owner@example.com\""));
		assertTrue(StandInApp.cloud.received("/antitheft/feeder").get(0).contains("\"logged_in\":true"));
		// the sign-in then activates the licence, which the stand-in licence server refuses
		assertTrue(StandInApp.await(() -> "Unknown error, try again.".equals(ShadowToast.getTextOfLatestToast())));
		// After the refusal no further screen is started, so the user stays on the
		// existing-account screen.
		assertEquals(null, shadowOf(existing).getNextStartedActivity());

		// with the licence granted the sign-in opens the welcome screen
		Activity welcome = open(new Intent(existing, WelcomeActivity.class));
		welcome.findViewById(R.id.welcome_btn).performClick();
		Intent wizardIntent = shadowOf(welcome).getNextStartedActivity();
		assertEquals(WizzardActivity.class.getName(), wizardIntent.getComponent().getClassName());
		ActivityController<WizzardActivity> wizard = Robolectric.buildActivity(WizzardActivity.class, wizardIntent).setup();
		ShadowActivity.IntentForResult info = shadowOf(wizard.get()).getNextStartedActivityForResult();
		assertEquals(102, info.intent.getIntExtra("INTENT_EXTRA_DISPLAY", 0));
		Activity admin = open(info.intent);
		assertEquals(InformationActivity.class, admin.getClass());
		assertEquals("Anti-Theft needs to be a device administrator to lock and wipe this device.",
				((TextView) admin.findViewById(R.id.information_text)).getText().toString());
		admin.findViewById(R.id.information_btn_ok).performClick();
		ShadowActivity.IntentForResult request = shadowOf(admin).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
		assertEquals(7172, request.requestCode);

		// Changes app state through StandInApp before the wizard's next resume. After that resume
		// the wizard must ask for the password screen.
		StandInApp.signedInWithAdmin();
		step(wizard, PasswordActivity.class);
		// Storing the password directly, without going through PasswordActivity, is enough for the
		// next resume to move on to the buddy screen.
		AntiTheftManager.requireInstance().setAppPassword("2468");
		Activity buddy = open(step(wizard, BuddyActivity.class).intent);
		// No buddy number is stored yet, so the clear button is hidden.
		assertEquals(View.GONE, buddy.findViewById(R.id.buddy_clear_number).getVisibility());
		AntiTheftManager.requireInstance().setBuddyNumber("5550100");
		// With every step now met, one more resume must make the wizard finish itself.
		wizard.pause().resume();
		assertTrue(wizard.get().isFinishing());
	}
}
