/*
 * Checks licence rules in one sequence. A licence written to settings counts only after the device
 * cache is cleared, and feature 14 is allowed only once the splash screen is past.
 * PromoNotification's state then follows the type and days left written by CloudApp.licensed. An
 * ended trial posts its expired notice once, a repeat after cancelling is suppressed, and result
 * 201 posts nothing.
 */
package com.meldarex.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.bd.android.shared.LicenseProdActivator;

import license.PromoNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = CloudApp.class)
public class LicenceRulesTest {

	@Test
	public void licenceNeedsTheEulaFeaturesNeedTheSetupAndNoticesFollowTheDaysLeft() throws Exception {
		BDApplication app = BDApplication.instance;
		LicenseManager licence = LicenseManager.getExistingInstance();
		CloudApp.licensed(3, "trial");
		// The settings alone do not make isLicensed true. clearDeviceCache, which
		// CloudApp.pastFirstRun uses for the accepted EULA, is what makes the same settings count.
		assertFalse(licence.isLicensed());
		AppSettings.getExistingInstance().clearDeviceCache();
		assertTrue(licence.isLicensed());
		assertFalse(licence.isFeatureAllowed(14));
		AppSettings.getExistingInstance().setPastSplashScreen();
		assertTrue(licence.isFeatureAllowed(14));

		// Expected states for a trial with 3 days, then paid with 1 day and paid with 40 days;
		// after the last one no check is due.
		assertEquals(6, PromoNotification.getCurrentState());
		CloudApp.licensed(1, "paid");
		assertEquals(20, PromoNotification.getCurrentState());
		CloudApp.licensed(40, "paid");
		assertEquals(-6546, PromoNotification.getCurrentState());
		assertFalse(PromoNotification.isCheckDue());

		// an ended trial is told at most once a week
		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		CloudApp.licensed(0, "trial");
		assertEquals(9, PromoNotification.getCurrentState());
		AlarmReceiver receiver = new AlarmReceiver();
		receiver.licenseInfo = LicenseProdActivator.getInstance();
		new AlarmCallback(receiver, app).onLicenseResult(200);
		assertEquals(app.getString(R.string.promo_trial_notif_expired), notes.getNotification(397473).tickerText.toString());
		// After cancelling, a second granted result in the same run posts nothing, which is the
		// weekly limit at work.
		AppUtils.cancelNotification(397473);
		new AlarmCallback(receiver, app).onLicenseResult(200);
		assertNull(notes.getNotification(397473));
		// A result other than 200 posts no notice either.
		new AlarmCallback(receiver, app).onLicenseResult(201);
		assertNull(notes.getNotification(397473));
	}
}
