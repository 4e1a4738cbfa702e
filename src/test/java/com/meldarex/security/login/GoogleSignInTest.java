/*
 * Drives the Google choice on the device-link screen from click to activation under Robolectric.
 * The click must start a picker for result with request code 1. The test answers that picker with
 * an OK result naming an account, then waits until the anti-theft manager reports activation.
 * Finally it checks that the first body the cloud recorded on /jose/lithium carries that account
 * as USER_NAME with ACCOUNT_TYPE google.
 */
package com.meldarex.security.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lantavia.antitheft.sdk.AntiTheftManager;
import com.meldarex.security.R;
import com.meldarex.security.antitheft.StandInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class GoogleSignInTest {

	@Test
	public void pickedGoogleAccountSignsInWithItsToken() throws Exception {
		Activity link = Robolectric.buildActivity(LinkDeviceActivity.class).setup().get();
		link.findViewById(R.id.login_google).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(link).getNextStartedActivityForResult();
		assertEquals(1, picker.requestCode);
		// "authAccount" is the extra key Android's AccountManager uses for an account name.
		// receiveResult hands this intent to the screen's onActivityResult, just as the real
		// picker's reply would arrive.
		shadowOf(link).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", "owner@gmail.com"));
		assertTrue(StandInApp.await(() -> AntiTheftManager.requireInstance().isActivated()));
		String login = StandInApp.cloud.received("/jose/lithium").get(0);
		assertTrue(login.contains("\"USER_NAME\":\"owner@gmail.com\"") && login.contains("\"ACCOUNT_TYPE\":\"google\""));
	}
}
