/*
 * Checks that a scan begun without a network shows the "connect to the internet" error and
 * registers a connectivity receiver. When the network comes back, that receiver unregisters
 * itself, clears CluefulScanManager.connectivityReceiver and rescans. A second outage during that
 * rescan makes a new receiver. The Offline application points the server URL at a host name that
 * cannot resolve, so requests fail even while the shadow network counts as active.
 */
package com.meldarex.security.clueful;

import static com.meldarex.security.clueful.Advisor.CONTACTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.meldarex.security.BDApplication;
import com.meldarex.security.R;
import com.meldarex.security.antitheft.StandInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectivityRecoveryTest.Offline.class)
public class ConnectivityRecoveryTest {

	/** The app on a device whose cloud host name does not resolve. */
	public static final class Offline extends BDApplication {
		@Override
		public void onCreate() {
			// a loopback address on an interface that does not exist: the name never resolves
			getSharedPreferences("GLOBAL_SHARED_SETTINGS", 0).edit().putString("SERVER_URL", "http://[::1%nohost]:1").commit();
			super.onCreate();
		}
	}

	@Test
	public void offlineScanShowsNoNetworkAndRescansOnceTheNetworkReturnsEachTime() throws Exception {
		StandInApp.licensed();
		Advisor.install("com.example.tracker", "Tracker", CONTACTS);
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) BDApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE));
		// The default network starts out inactive, so the first scan takes the no-network path.
		network.setDefaultNetworkActive(false);
		Advisor advisor = new Advisor();

		Activity intro = Robolectric.buildActivity(CluefulIntroActivity.class).setup().get();
		advisor.runService();
		assertTrue(Advisor.await(() -> intro.findViewById(R.id.main_error_layout).getVisibility() == View.VISIBLE));
		assertEquals(intro.getString(R.string.connect_internet), Advisor.text(intro, R.id.main_error_text));
		// Kept so the test can later check that this exact receiver was unregistered and then
		// replaced.
		ConnectivityReceiver first = CluefulScanManager.connectivityReceiver;
		assertNotNull(first);

		network.setDefaultNetworkActive(true);
		// The test sends CONNECTIVITY_ACTION itself after changing the shadow's network state.
		BDApplication.instance.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		StandInApp.idle();
		// Handling the broadcast clears the static field and unregisters the receiver.
		assertNull(CluefulScanManager.connectivityReceiver);
		assertFalse(shadowOf(BDApplication.instance).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).contains(first));

		// the rescan it started meets a second outage: a new receiver waits for that one
		network.setDefaultNetworkActive(false);
		// Hands the service the rescan start that the broadcast triggered. That rescan now finds
		// the network gone again.
		advisor.runService();
		assertTrue(Advisor.await(() -> CluefulScanManager.connectivityReceiver != null));
		assertNotSame(first, CluefulScanManager.connectivityReceiver);
	}
}
