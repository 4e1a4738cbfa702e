/*
 * Starts the main screen with first run done, a ten-day trial and no network. It checks that the
 * trial banner shows 10 days and that grid position 2 opens the web security screen. It then
 * checks that the options menu has two items, the first opening the about screen, and that tapping
 * the banner starts a screen with START_FOR_EXTEND set.
 */
package com.meldarex.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.TextView;

import com.meldarex.security.websecurity.WebSecurityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
@Config(application = CloudApp.class)
public class LicensedDashboardTest {

	@Test
	public void licensedDashboardOpensItsFeaturesShowsTheTrialBannerAndTheMenu() throws Exception {
		CloudApp.pastFirstRun();
		CloudApp.licensed(10, "trial");
		// offline, so the launch-time re-check answers at once and leaves the licence as it is
		shadowOf((ConnectivityManager) BDApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
		BDMain main = Robolectric.setupActivity(BDMain.class);

		assertEquals(main.getString(R.string.dashboard_notification_trial_2_3_4_x_days, 10),
				((TextView) main.findViewById(R.id.orange_notification_text)).getText().toString());
		((GridView) main.findViewById(R.id.gridViewMainDashboard)).performItemClick(null, 2, 2);
		assertEquals(WebSecurityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		RoboMenu menu = new RoboMenu(main);
		// A licensed start creates the menu, whereas the unlicensed dashboard's
		// onCreateOptionsMenu returns false.
		assertTrue(main.onCreateOptionsMenu(menu));
		assertEquals(2, menu.size());
		main.onOptionsItemSelected(menu.getItem(0));
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.orange_notification_textcontainer).performClick();
		// This extra marks the extend path; the unlicensed upsell instead sets START_FOR_UPSELL.
		assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("START_FOR_EXTEND", false));
	}
}
