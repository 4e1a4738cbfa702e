/*
 * Checks that an app the install scanner reports as clean gets a notification offering to lock it,
 * and that pressing Lock in that notification locks the package, withdraws the notification and
 * starts no activity. The static helpers are shared by package: cleanInstall sends the scanner's
 * result broadcast, notifications reads what was posted, and press clicks a button of the
 * notification's expanded layout. Each helper that sends something idles the main looper
 * afterwards, so receivers and click handlers have finished before the next assertion. The test
 * first needs a licence with a PIN and a stored user token, and only then the install and the scan
 * result.
 */
package com.meldarex.security.applock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.bd.android.shared.BDHashing;
import com.lantavia.applock.sdk.AppLockSdk;
import com.lantavia.scanner.ResultInfo;
import com.meldarex.security.CloudApp;
import com.meldarex.security.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = CloudApp.class)
public class AppLockOfferTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The scanner's broadcast for a clean install. */
	static void cleanInstall(Application app, String pkg) {
		ResultInfo result = new ResultInfo();
		result.packageName = pkg;
		ArrayList<ResultInfo> results = new ArrayList<>();
		results.add(result);
		// The result list holds one ResultInfo with only its package name set, and setPackage
		// keeps the broadcast inside this app.
		app.sendBroadcast(new Intent("com.lantavia.scanner.ON_INSTALL_SCAN_RESULT").setPackage(app.getPackageName()).putExtra("RESULT_LIST", results));
		// Idling runs the queued receiver now, so a caller can look for the notification on its
		// next line.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ShadowNotificationManager notifications(Application app) {
		return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
	}

	/** Taps a button of the offer's expanded view. */
	static void press(Application app, Notification offer, int button) {
		// apply inflates the RemoteViews into a throwaway parent, so the button can be found and
		// clicked as the user would click it.
		offer.bigContentView.apply(app, new FrameLayout(app)).findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cleanInstallIsOfferedAndLockLocksIt() throws Exception {
		AppLockSdk sdk = Steps.licensedWithPin(app);
		app.getSharedPreferences("BDAntitheftSDK_PREFERENCES", 0).edit().putString("PREF_BD_USER_TOKEN", "token").commit();
		Steps.install(app, "com.example.chat", "Chat");
		cleanInstall(app, "com.example.chat");

		// The offer's id is the hash of "lock" plus the package name, so every package has its own
		// offer id and a later lookup must build it the same way.
		int id = BDHashing.javaHash("lockcom.example.chat");
		Notification offer = notifications(app).getNotification(id);
		assertNotNull(offer);
		assertFalse(sdk.isLocked("com.example.chat"));
		press(app, offer, R.id.btnLock);
		assertTrue(sdk.isLocked("com.example.chat"));
		assertNull(notifications(app).getNotification(id));
		// The lock is applied in place: no screen is opened.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
