/*
 * A single test starts the main screen past first run, with no product licence and an anti-theft
 * session preset. It first checks that the key check's progress dialog closes. The server must
 * have received an activation request carrying the MD5 digest of the default key with partner id
 * 0, the stored API version must move from 7 to 8, and a feeder report must be sent. Finally, the
 * grid's first tile must open an upsell leading to registration and its last tile the event log.
 */
package com.meldarex.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.bd.android.shared.BDHashing;
import com.bd.android.shared.HashAlgorithm;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = CloudApp.class)
public class DashboardTest {

	@Test
	public void unlicensedStartChecksTheKeyReportsTheApiVersionAndOffersTheUpsell() throws Exception {
		CloudApp.pastFirstRun();
		// an anti-theft account signed in, with the API version an older release reported
		BDApplication.instance.getSharedPreferences("BDAntitheftSDK_PREFERENCES", 0).edit()
				.putString("PREF_BD_USER_TOKEN", "session")
				.putString("PREF_BD_USER_NAME", "user@example.com").commit();
		// Preset below the version the app reports, so finding 8 afterwards shows the launch wrote
		// a new value.
		BDApplication.instance.getSharedPreferences("LANTAVIA_SETTINGS", 0).edit().putInt("API_VERSION", 7).commit();

		BDMain main = Robolectric.setupActivity(BDMain.class);
		// the "validating" progress closes when the stand-in's refusal arrives
		final Dialog validating = ShadowDialog.getLatestDialog();
		assertTrue(validating instanceof ProgressDialog);
		assertTrue(CloudApp.await(() -> !validating.isShowing()));
		// The digest is searched for inside the serialized serials array, so it matches at any
		// position in that array.
		String key = BDHashing.digest(HashAlgorithm.MD5, "YOUR_LICENSE_KEY", true);
		boolean asked = false;
		// Every activation request received so far is scanned; a single one with the digest and
		// partner id 0 is enough to pass.
		for (String body : CloudApp.cloud.received("/license/activate")) {
			JSONObject request = new JSONObject(body);
			asked |= request.getJSONArray("serials").toString().contains(key) && request.getInt("partner_id") == 0;
		}
		assertTrue(asked);
		assertEquals(8, AppSettings.getExistingInstance().getApiVersion());
		// The feeder request may arrive after the licence answer, so it is awaited on its own.
		assertTrue(CloudApp.await(() -> CloudApp.cloud.received("/antitheft/feeder").toString().contains("mobile_feeder")));

		GridView grid = (GridView) main.findViewById(R.id.gridViewMainDashboard);
		// Six tiles. Without a licence, clicking position 0 shows the upsell dialog instead of
		// starting a screen.
		assertEquals(6, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Dialog upsell = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.alert_premium_feature_malware_scanner),
				((TextView) upsell.findViewById(R.id.premium_content)).getText().toString());
		upsell.findViewById(R.id.premium_button_activate).performClick();
		Intent activate = shadowOf(main).getNextStartedActivity();
		assertEquals(RegistrationActivity.class.getName(), activate.getComponent().getClassName());
		assertTrue(activate.getBooleanExtra("START_FOR_UPSELL", false));

		grid.performItemClick(null, 5, 5);
		assertEquals(EventViewerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Without a licence the options menu is not created, unlike the licensed dashboard, which
		// shows two items.
		assertFalse(main.onCreateOptionsMenu(new RoboMenu(main)));
	}
}
