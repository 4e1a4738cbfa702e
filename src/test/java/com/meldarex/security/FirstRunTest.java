/*
 * One test follows the first launch. The main screen shows the bundled EULA; refusing finishes it
 * and leaves the app unlicensed. Accepting with the checkbox ticked enables ACRA reports, finishes
 * the screen and starts the main screen again for a result. That restarted screen starts the
 * splash screen for a result, whose welcome button returns RESULT_OK and marks the splash as past.
 * Delivering that result makes the main screen start once more, now with the dashboard grid.
 */
package com.meldarex.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = CloudApp.class)
public class FirstRunTest {

	@Test
	public void eulaThenSetupThenDashboard() throws Exception {
		// Each launch is a separate activity instance. The refused one leaves the EULA unaccepted,
		// so the next launch shows it again.
		BDMain refused = Robolectric.setupActivity(BDMain.class);
		assertEquals("file:///android_asset/eula.html",
				shadowOf((WebView) refused.findViewById(R.id.eula_webView2)).getLastLoadedUrl());
		refused.findViewById(R.id.btn_refuseEula).performClick();
		assertTrue(refused.isFinishing());
		assertFalse(LicenseManager.getExistingInstance().isLicensed());

		BDMain eula = Robolectric.setupActivity(BDMain.class);
		((CheckBox) eula.findViewById(R.id.eula_first_accept_checkbox)).setChecked(true);
		eula.findViewById(R.id.btn_acceptEula).performClick();
		assertTrue(eula.isFinishing());
		assertTrue(ACRA.getACRASharedPreferences().getBoolean(ACRA.PREF_ENABLE_ACRA, false));
		assertTrue(AppSettings.getExistingInstance().hasConnection());

		// the restarted main screen sends the user to the setup screen first
		BDMain restarted = Robolectric.buildActivity(BDMain.class, shadowOf(eula).getNextStartedActivityForResult().intent).setup().get();
		ShadowActivity.IntentForResult setup = shadowOf(restarted).getNextStartedActivityForResult();
		assertEquals(SplashScreenActivity.class.getName(), setup.intent.getComponent().getClassName());
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, setup.intent).setup().get();
		splash.findViewById(R.id.welcome_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
		assertTrue(AppSettings.getExistingInstance().isSplashScreenPast());

		// The splash result is handed back to the restarted screen with the same intent it
		// started, which triggers its next for-result start.
		shadowOf(restarted).receiveResult(setup.intent, Activity.RESULT_OK, new Intent());
		Intent again = shadowOf(restarted).getNextStartedActivityForResult().intent;
		BDMain dashboard = Robolectric.buildActivity(BDMain.class, again).setup().get();
		assertNotNull(dashboard.findViewById(R.id.gridViewMainDashboard));
	}
}
