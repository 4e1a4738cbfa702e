/*
 * Drives the app-lock overlay end to end. setUp installs a Mail app and reports its process as the
 * only running one, which the polling service checks. licensedWithPin starts a licensed SDK with
 * PIN 1234, and service creates PollingService and starts it with a given action. Tests wait for
 * LockScreen.isShowing, type on the overlay keypad, and check the static flags, the failed-attempt
 * count and the activities started. LockScreen.launchLock is also called directly with the action
 * codes 101 to 105, each with its own outcome.
 */
package com.lantavia.applock.sdk;

import static com.lantavia.applock.sdk.AppLockFixture.await;
import static com.lantavia.applock.sdk.AppLockFixture.overlay;
import static com.lantavia.applock.sdk.AppLockFixture.press;
import static com.lantavia.applock.sdk.AppLockFixture.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	/**
	 * One day in milliseconds, used as the time left on the licence.
	 */
	private static final long DAY = 86400000L;
	private Application app;
	private AppLockSdk sdk;
	private ComponentName mail;

	@Before
	public void setUp() throws Exception {
		AppLockFixture.reset();
		app = RuntimeEnvironment.getApplication();
		mail = AppLockFixture.install(app, "com.example.mail", "Mail", Intent.CATEGORY_LAUNCHER);
		ActivityManager.RunningAppProcessInfo top = new ActivityManager.RunningAppProcessInfo();
		top.processName = "com.example.mail";
		// The shadowed process list makes Mail the only running app.
		shadowOf((ActivityManager) app.getSystemService("activity")).setProcesses(Collections.singletonList(top));
	}

	@After
	public void stopMonitor() throws Exception {
		AppLockFixture.reset();
	}

	private void licensedWithPin() {
		// setPin goes through the SDK, so it is called after init returns.
		sdk = AppLockFixture.init(app, ",144,102,", DAY);
		sdk.setPin("1234");
	}

	private PollingService service(String action) {
		// Creates the service, runs one start command with start id 1 and returns the live
		// instance, so tests can call its handlers again.
		return Robolectric.buildService(PollingService.class, new Intent(action)).create().startCommand(0, 1).get();
	}

	private String pinText() {
		return ((EditText) overlay(app).findViewById(ViewIds.pinField)).getText().toString();
	}

	@Test
	public void lockedAppInForegroundIsCoveredUntilTheRightPin() throws Exception {
		licensedWithPin();
		sdk.getManager().setLocked("com.example.mail", true);
		service("restart");

		assertTrue(await(() -> LockScreen.isShowing));
		assertNotNull(overlay(app).findViewById(ViewIds.keypad));
		assertEquals(com.meldarex.security.R.layout.applock_lock_screen, ResourceIds.layoutId);
		// Eight digits that are not the PIN clear the field and count one failed attempt while the
		// overlay stays; the right PIN then hides it and resets the count to 0.
		type(app, "99999999");
		assertEquals("", pinText());
		assertEquals(1, AppLockSettings.getInstance(app).getFailedAttempts());
		assertTrue(LockScreen.isShowing);
		type(app, "1234");
		assertFalse(LockScreen.isShowing);
		assertEquals(0, AppLockSettings.getInstance(app).getFailedAttempts());
	}

	@Test
	public void unlockHoldsForTheShortOrLongDelay() throws Exception {
		licensedWithPin();
		sdk.getManager().setLocked("com.example.mail", true);
		// The last unlock was 5 s ago: with the long delay on, the app stays open; with it off, a
		// task change to Mail locks again, so the short delay has already passed.
		LockScreen.lastUnlockTime = System.currentTimeMillis() - 5000L;
		sdk.setLongDelayEnabled(true);
		PollingService service = service("restart");
		AppLockFixture.settle();
		assertFalse(LockScreen.isShowing);
		sdk.setLongDelayEnabled(false);
		service.onTaskChanged(mail);
		assertTrue(await(() -> LockScreen.isShowing));
	}

	@Test
	public void backGoesHomeAndRotationKeepsTheTypedDigits() throws Exception {
		AppLockFixture.install(app, "com.example.home", "Home", Intent.CATEGORY_HOME);
		licensedWithPin();
		sdk.getManager().setLocked("com.example.mail", true);
		service("restart");
		assertTrue(await(() -> LockScreen.isShowing));
		AppLockFixture.settle();
		type(app, "12");
		View before = overlay(app);
		// A configuration change rebuilds the overlay; waiting for a different top view and then
		// finding "12" shows the typed digits carry over.
		app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		assertTrue(await(() -> overlay(app) != before));
		assertEquals("12", pinText());

		// Back starts a home activity and disables the keypad at once, but the overlay hides
		// later, hence await.
		press(app, KeypadIds.keyBack);
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(overlay(app).findViewById(KeypadIds.key1).isEnabled());
		assertTrue(await(() -> !LockScreen.isShowing));
	}

	@Test
	public void screenAndUserBroadcastsReachThePollingService() throws Exception {
		licensedWithPin();
		// Cleared so the only started service is the one the screen-off broadcast causes.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		await(() -> shadowOf(app).peekNextStartedService() != null);
		Intent command = shadowOf(app).getNextStartedService();
		assertEquals(Intent.ACTION_SCREEN_OFF, command.getAction());
		LockScreen.lastUnlockTime = System.currentTimeMillis();
		// Handing the screen-off intent to a running service (start id 2) resets lastUnlockTime to
		// 0.
		service("restart").onStartCommand(command, 0, 2);
		assertEquals(0L, LockScreen.lastUnlockTime);
	}

	@Test
	public void antiTheftUninstallLockStartsTheUninstallAfterTheRightPin() throws Exception {
		licensedWithPin();
		// Code 101: after the right PIN, ACTION_DELETE is started for this app's own package and
		// the overlay hides.
		LockScreen.launchLock(app, 101);
		assertTrue(await(() -> LockScreen.isShowing));
		type(app, "1234");
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + app.getPackageName(), delete.getDataString());
		assertFalse(LockScreen.isShowing);
	}

	@Test
	public void deviceAdminLockSendsBackToSettings() throws Exception {
		licensedWithPin();
		// Code 103: back sends the user to system settings with the new-task and clear-task flags.
		LockScreen.launchLock(app, 103);
		assertTrue(await(() -> LockScreen.isShowing));
		press(app, KeypadIds.keyBack);
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals("android.settings.SETTINGS", settings.getAction());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, settings.getFlags());
	}

	@Test
	public void action104UninstallsWithoutLockAnd105DoesNothing() throws Exception {
		licensedWithPin();
		// 104 starts the uninstall at once with no overlay; 105 starts nothing, so the next queued
		// activity is null.
		LockScreen.launchLock(app, 104);
		LockScreen.launchLock(app, 105);
		AppLockFixture.settle();
		assertEquals(Intent.ACTION_DELETE, shadowOf(app).getNextStartedActivity().getAction());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(LockScreen.isShowing);
	}

	@Test
	public void noLockWithoutPinOrWithoutLicence() throws Exception {
		// Licensed but with no PIN set, no overlay appears.
		sdk = AppLockFixture.init(app, ",144,", DAY);
		LockScreen.launchLock(app, 102);
		AppLockFixture.settle();
		assertFalse(LockScreen.isShowing);

		AppLockFixture.reset();
		// 0 ms left: setting the PIN now stops PollingService, and code 102 still shows nothing.
		sdk = AppLockFixture.init(app, ",144,", 0L);
		sdk.setPin("1234");
		Intent stop = shadowOf(app).getNextStoppedService();
		assertEquals(PollingService.class.getName(), stop.getComponent().getClassName());
		LockScreen.launchLock(app, 102);
		AppLockFixture.settle();
		assertFalse(LockScreen.isShowing);
	}
}
