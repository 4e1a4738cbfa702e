/*
 * Checks the licence alarm receiver and two broadcasts from the shared library. The LICENSE_STATUS
 * alarm sends a new activation request and, when the server refuses it, posts no notice. A
 * callback given result 200 by hand posts the trial notice with the upsell extra. A WRONG_LOGIN
 * broadcast posts a notification that opens the device-linking screen, removed by
 * cancelLoginNotification. A PENDING_ACCOUNT broadcast stores EMAIL_ACTIVATED as false.
 */
package com.meldarex.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meldarex.security.login.LinkDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = CloudApp.class)
public class LicenceAlarmTest {

	@Test
	public void dailyCheckWrongLoginAndPendingAccount() throws Exception {
		BDApplication app = BDApplication.instance;
		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		// the daily check re-activates the key; the stand-in refuses, so nothing is shown
		CloudApp.licensed(3, "trial");
		// The request count before the broadcast is noted, so the wait below succeeds only on a
		// new activation request, not on earlier start-up ones.
		int asked = CloudApp.cloud.received("/license/activate").size();
		app.sendBroadcast(new Intent(app, AlarmReceiver.class).setAction("com.meldarex.security.action.LICENSE_STATUS"));
		assertTrue(CloudApp.await(() -> CloudApp.cloud.received("/license/activate").size() > asked));
		// 397473 is the notification id every licence notice in these tests is read from.
		assertNull(notes.getNotification(397473));

		// a granted re-activation shows the notice for the licence state: three trial days left
		CloudApp.licensed(3, "trial");
		AlarmReceiver receiver = new AlarmReceiver();
		receiver.licenseInfo = com.bd.android.shared.LicenseProdActivator.getInstance();
		// The callback is built directly with result 200 to take the granted branch without going
		// through the server.
		new AlarmCallback(receiver, app).onLicenseResult(200);
		assertEquals(app.getString(R.string.promo_trial_notif_6), notes.getNotification(397473).tickerText.toString());
		assertTrue(shadowOf(notes.getNotification(397473).contentIntent).getSavedIntent().getBooleanExtra("UPSELL_FROM_NOTIFICATION", false));

		app.sendBroadcast(new Intent("com.bd.android.shared.WRONG_LOGIN").putExtra("username", "owner@example.com"));
		// Broadcast receivers run on the main looper, so it is idled before the notification is
		// read.
		CloudApp.idle();
		Notification expired = notes.getNotification(667277);
		assertEquals(LinkDeviceActivity.class.getName(), shadowOf(expired.contentIntent).getSavedIntent().getComponent().getClassName());
		AlarmReceiver.cancelLoginNotification();
		assertNull(notes.getNotification(667277));

		app.sendBroadcast(new Intent("com.bd.android.shared.PENDING_ACCOUNT").putExtra("pending", true));
		CloudApp.idle();
		// The default of true makes the assertion fail if the key was never written.
		assertFalse(app.getSharedPreferences("LANTAVIA_SETTINGS", 0).getBoolean("EMAIL_ACTIVATED", true));
	}
}
