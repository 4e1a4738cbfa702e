/*
 * Shared helpers for the app-lock tests, which call reset before and after each case. reset clears
 * the static singletons and the polling monitor. init writes licence preferences and starts
 * AppLockSdk. install registers a fake app with one launchable activity. await and settle advance
 * Robolectric's main looper together with real time, while overlay, type and press find the
 * topmost window view and click keypad keys on it.
 */
package com.lantavia.applock.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.bd.android.shared.LicenseActivator;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Test helpers: fresh singletons, a licence state, installed apps, the overlay window. */
final class AppLockFixture {

	/** Statics outlive Robolectric's per-test application, so each test drops the ones it made. */
	static void reset() throws Exception {
		// Stopped before being dropped, so its poll timer does not keep posting into the next
		// test.
		if (PollingService.monitor != null) {
			PollingService.monitor.stop();
		}
		PollingService.monitor = null;
		LockScreen.instance = null;
		LockScreen.isShowing = false;
		LockScreen.lastUnlockTime = 0L;
		clear(LicenseActivator.class);
		clear(Class.forName("com.bd.android.shared.Preferences"));
		clear(AppLockSettings.class);
		clear(AppLockManager.class);
		clear(AppLockSdk.class);
	}

	/**
	 * Nulls a private static field named instance by reflection; a class without one throws
	 * NoSuchFieldException and fails the reset.
	 */
	private static void clear(Class<?> c) throws Exception {
		Field f = c.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Writes what a licence check leaves (modules, time left, checked now) and starts the SDK as the app does. */
	static AppLockSdk init(Context ctx, String modules, long millisLeft) {
		// commit writes synchronously, so the values are in place before init reads them;
		// millisLeft goes under the days-left key unchanged (a day in milliseconds in the tests,
		// or 0 for an expired licence).
		ctx.getSharedPreferences("GLOBAL_SHARED_SETTINGS", 0).edit().putString("SDK_LICENSE_KEY", "0f").putString("SDK_LICENSE_MODULES_ID", modules)
				.putLong("SDK_LICENSE_DAYS_LEFT", millisLeft).putLong("SDK_LICENSE_LAST_CHECK", System.currentTimeMillis()).commit();
		return AppLockSdk.init(ctx, LicenseActivator.initWithSerial(ctx, "serial", 0));
	}

	/**
	 * The single activity, pkg plus ".Main", answers ACTION_MAIN with the given category and
	 * DEFAULT, so launcher or home queries find it; its component is returned.
	 */
	static ComponentName install(Context ctx, String pkg, String label, String category) {
		ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		pm.installPackage(info);
		ComponentName component = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(component).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(category);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(component, filter);
		return component;
	}

	/** Runs the main looper (clock included) until the condition holds or 5 s pass. */
	static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Each of at most 100 rounds advances the looper clock 100 ms and sleeps 20 ms so work on
		// other threads can post back.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// Checked once more so a condition met in the last round still returns true.
		return condition.getAsBoolean();
	}

	/** Lets the poll timer tick, then runs what it posted and 1 s of delayed work. */
	static void settle() throws InterruptedException {
		// A real sleep lets the timer thread fire before the looper is advanced.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** The overlay on top, or null. */
	static View overlay(Context ctx) {
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(ctx.getSystemService(Context.WINDOW_SERVICE))).getViews();
		// Views come back in the order they were added, so the last one is the topmost.
		return views.isEmpty() ? null : views.get(views.size() - 1);
	}

	/**
	 * Each character must be a digit: c minus '0' indexes the key array, so '7' gives
	 * KeypadIds.key7, and any other character gives an index outside 0 to 9 and throws.
	 */
	static void type(Context ctx, String digits) {
		int[] keys = {KeypadIds.key0, KeypadIds.key1, KeypadIds.key2, KeypadIds.key3, KeypadIds.key4, KeypadIds.key5, KeypadIds.key6,
				KeypadIds.key7, KeypadIds.key8, KeypadIds.key9};
		for (char c : digits.toCharArray()) {
			press(ctx, keys[c - '0']);
		}
	}

	static void press(Context ctx, int... keys) {
		for (int key : keys) {
			// The overlay is looked up afresh for each key, so each press reaches the current
			// topmost view; with no overlay this throws NullPointerException.
			overlay(ctx).findViewById(key).performClick();
		}
	}
}
