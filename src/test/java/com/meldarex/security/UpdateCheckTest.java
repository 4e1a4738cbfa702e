/*
 * Drives the update check from start to finish. With the cloud reporting version 5 and promotions
 * off, a broadcast to UpdateChecker must post notification 8, which opens the store page, after
 * one MOBILE_CHECK_VERSION request to /jose/lithium. A second broadcast must send no new request.
 * RemoteService is then asked to answer CHECK_LICENSE through a ResultReceiver, and must report
 * scanning as off.
 */
package com.meldarex.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = CloudApp.class)
public class UpdateCheckTest {

	@Test
	public void newerVersionIsNotifiedAndCompanionAppsGetTheLicenceAnswer() throws Exception {
		final BDApplication app = BDApplication.instance;
		final ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The cloud answers the next version check with these values. Setting promo to FALSE is
		// what leaves the promo-notification setting off at the assertion below.
		CloudApp.cloud.versions.latest = 5;
		CloudApp.cloud.versions.promo = Boolean.FALSE;
		app.sendBroadcast(new Intent(app, UpdateChecker.class));
		assertTrue(CloudApp.await(() -> notes.getNotification(8) != null));
		JSONObject sent = new JSONObject(CloudApp.cloud.received("/jose/lithium").get(0));
		assertEquals("MOBILE_CHECK_VERSION", sent.getString("action"));
		assertEquals("com.meldarex.security", sent.getString("PACKAGE"));
		assertEquals("market://details?id=com.meldarex.security",
				shadowOf(notes.getNotification(8).contentIntent).getSavedIntent().getDataString());
		assertFalse(AppSettings.getExistingInstance().isStatusPromoNotification());
		// one check a day
		app.sendBroadcast(new Intent(app, UpdateChecker.class));
		// The condition never holds, so the result is ignored. The call only gives a second
		// request time to be recorded before the count is checked.
		CloudApp.await(() -> false);
		assertEquals(1, CloudApp.cloud.received("/jose/lithium").size());

		PackageInfo antivirus = new PackageInfo();
		antivirus.packageName = "com.lantavia.antivirus";
		shadowOf(app.getPackageManager()).installPackage(antivirus);
		final List<Bundle> answers = new ArrayList<Bundle>();
		// With a null Handler, send() calls onReceiveResult on the sending thread, so answers fill
		// during onHandleIntent and can be counted right after it.
		ResultReceiver receiver = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				answers.add(resultData);
			}
		};
		Intent ask = new Intent("com.meldarex.security.CHECK_LICENSE").putExtra("receiver", receiver);
		Robolectric.buildService(RemoteService.class, ask).create().get().onHandleIntent(ask);
		assertEquals(1, answers.size());
		assertFalse(answers.get(0).getBoolean("scan_enabled", true));
	}
}
