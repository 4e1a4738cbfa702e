/*
 * Checks AppLockManager's list of launchable apps. setUp installs three fake apps, marks zeta as
 * locked in the locked.xml preferences, starts the SDK and waits until three entries are listed.
 * Tests then read entries by index and drive lock changes, package broadcasts and the new-app
 * offer settings.
 */
package com.lantavia.applock.sdk;

import static com.lantavia.applock.sdk.AppLockFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLockManagerTest {
	private Application app;
	private AppLockManager manager;

	@Before
	public void loadList() throws Exception {
		AppLockFixture.reset();
		app = RuntimeEnvironment.getApplication();
		AppLockFixture.install(app, "com.example.zeta", "Zeta", Intent.CATEGORY_LAUNCHER);
		AppLockFixture.install(app, "com.example.alpha", "alpha", Intent.CATEGORY_LAUNCHER);
		// the app's own launcher screen is listed too
		AppLockFixture.install(app, "com.example.home", "Home", Intent.CATEGORY_HOME);
		// A stored true under a package name is what the manager loads as locked.
		app.getSharedPreferences("locked.xml", 0).edit().putBoolean("com.example.zeta", true).commit();
		// A module list and one day left in milliseconds.
		manager = AppLockFixture.init(app, ",144,", 86400000L).getManager();
		// await keeps the looper running until all three apps are listed, the home-category one
		// included.
		assertTrue(await(() -> manager.getAppCount() == 3));
	}

	@After
	public void tearDown() throws Exception {
		AppLockFixture.reset();
	}

	@Test
	public void launchableAppsAreListedByLabelAndLockingIsKept() {
		assertEquals("alpha", manager.getApp(0).label);
		assertEquals("com.example.zeta/com.example.zeta.Main", manager.getApp(2).component);
		assertFalse(manager.getApp(0).locked);
		assertTrue(manager.getApp(2).locked);

		// Changes are written through: locking adds a package key and unlocking removes one, so
		// only alpha remains in the file.
		manager.setLocked("com.example.alpha", true);
		manager.setLocked("com.example.zeta", false);
		assertTrue(manager.getApp(0).locked && manager.isLocked("com.example.alpha"));
		assertFalse(manager.getApp(2).locked || manager.isLocked("com.example.zeta"));
		assertEquals("[com.example.alpha]", app.getSharedPreferences("locked.xml", 0).getAll().keySet().toString());
	}

	@Test
	public void installsAndRemovalsKeepTheListInStep() {
		AppLockFixture.install(app, "com.example.mail", "Mail", Intent.CATEGORY_LAUNCHER);
		PackageChanges receiver = new PackageChanges();
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail")));
		// The second ADDED carries EXTRA_REPLACING; the count of 4 shows it adds no duplicate
		// entry.
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail"))
				.putExtra(Intent.EXTRA_REPLACING, true));
		assertEquals(4, manager.getAppCount());
		assertEquals("Mail", manager.getApp(1).label);

		// Removing a locked package drops it from the list and clears its lock entry, which leaves
		// the file empty.
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.zeta")));
		assertEquals(3, manager.getAppCount());
		assertFalse(manager.isPackageLocked("com.example.zeta"));
		assertTrue(app.getSharedPreferences("locked.xml", 0).getAll().isEmpty());
	}

	@Test
	public void newAppOffersNeedTheLicenceAndAnAccountAndCanBeTurnedOff() throws Exception {
		AppLockSdk sdk = AppLockSdk.getInstance();
		// With a licence alone it is not ready; the stored user token makes it ready, and
		// notifications start enabled.
		assertFalse(sdk.isReady());
		app.getSharedPreferences("BDAntitheftSDK_PREFERENCES", 0).edit().putString("PREF_BD_USER_TOKEN", "t").commit();
		assertTrue(sdk.isReady() && sdk.areNotificationsEnabled());
		sdk.setNotificationsEnabled(false);
		assertFalse(sdk.areNotificationsEnabled());
	}
}
