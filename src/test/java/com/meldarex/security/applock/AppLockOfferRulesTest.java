/*
 * Checks when app-lock offers appear as notifications. An installed app gets an offer only once an
 * anti-theft user token exists, and the offer is withdrawn when the package is removed. Pressing
 * Never opens DialogAppLock with show_disable_dialog. Confirming yes turns app-lock notifications
 * off, after which new installs get no offer. Steps and AppLockOfferTest supply the setup, install
 * and press helpers.
 */
package com.meldarex.security.applock;

import static com.meldarex.security.applock.AppLockOfferTest.cleanInstall;
import static com.meldarex.security.applock.AppLockOfferTest.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.bd.android.shared.BDHashing;
import com.lantavia.applock.sdk.AppLockSdk;
import com.meldarex.security.CloudApp;
import com.meldarex.security.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CloudApp.class)
public class AppLockOfferRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void offersNeedSignInAreWithdrawnOnRemovalAndNeverTurnsThemOff() throws Exception {
		AppLockSdk sdk = Steps.licensedWithPin(app);
		Steps.install(app, "com.example.chat", "Chat");
		Steps.install(app, "com.example.maps", "Maps");
		// The offer's notification id is javaHash of "lock" plus the package name, computed here
		// for the lookups below.
		int chat = BDHashing.javaHash("lockcom.example.chat");
		cleanInstall(app, "com.example.chat");
		// With no token in the anti-theft preferences, no offer is posted.
		assertNull(notifications(app).getNotification(chat));

		app.getSharedPreferences("BDAntitheftSDK_PREFERENCES", 0).edit().putString("PREF_BD_USER_TOKEN", "token").commit();
		cleanInstall(app, "com.example.chat");
		assertNotNull(notifications(app).getNotification(chat));
		// Robolectric hands manifest receivers only data-less broadcasts, so the removal goes to the receiver itself.
		new AppLockScanReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat")));
		assertNull(notifications(app).getNotification(chat));

		cleanInstall(app, "com.example.maps");
		AppLockOfferTest.press(app, notifications(app).getNotification(BDHashing.javaHash("lockcom.example.maps")), R.id.btnNever);
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals("show_disable_dialog", ask.getAction());
		DialogAppLock dialog = Robolectric.buildActivity(DialogAppLock.class, ask).setup().get();
		dialog.findViewById(R.id.applock_btn_yes).performClick();
		assertFalse(sdk.areNotificationsEnabled());
		// With notifications turned off, even a fresh install of chat gets no offer.
		cleanInstall(app, "com.example.chat");
		assertNull(notifications(app).getNotification(chat));
	}
}
