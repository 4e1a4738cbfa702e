/*
 * Test application that starts a local CloudServer once and points the SERVER_URL setting in
 * GLOBAL_SHARED_SETTINGS at it. It then runs the normal BDApplication start-up. Static helpers let
 * tests preset licence and first-run state and drive the Robolectric main looper. Tests reach the
 * server through the static cloud field to inspect the requests it received.
 */
package com.meldarex.security;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cloud.CloudServer;

import com.bd.android.shared.ProductLicence;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * The app as Android starts it, on a device whose SERVER_URL setting names the stand-in cloud:
 * the setting is written before BDApplication.onCreate creates the shared preferences.
 */
public class CloudApp extends BDApplication {
	public static CloudServer cloud;

	@Override
	public void onCreate() {
		try {
			// Kept in a static field, so the server is created only once per JVM even though
			// Robolectric builds a new application for each test.
			if (cloud == null) {
				cloud = new CloudServer();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// commit writes synchronously, so the URL is already stored when super.onCreate reads the
		// settings.
		getSharedPreferences("GLOBAL_SHARED_SETTINGS", 0).edit().putString("SERVER_URL", cloud.url()).commit();
		super.onCreate();
	}

	/**
	 * What a granted product licence with the days left leaves (the shared library's PLIC_*
	 * settings), and the SDK licence gate offline, as a product licence with time left sets it.
	 */
	public static void licensed(int days, String type) throws Exception {
		instance.getSharedPreferences("GLOBAL_SHARED_SETTINGS", 0).edit().putString("PLIC_LICENSE_KEY", "K")
				.putString("PLIC_LICENSE_STATUS", "valid").putString("PLIC_LICENSE_TYPE", type)
				.putLong("PLIC_LICENSE_DAYS_LEFT", days * 86400000L)
				.putLong("PLIC_LICENSE_LAST_CHECK", System.currentTimeMillis()).commit();
		ProductLicence.timeLeft(true);
	}

	/** The EULA accepted and the trial started, as the first-run screens leave them. */
	public static void pastFirstRun() {
		AppSettings.getExistingInstance().clearDeviceCache();
		AppSettings.getExistingInstance().setPastSplashScreen();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (at most 5 s). */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		// 200 rounds with a 25 ms sleep give the 5 s ceiling. The condition is checked right after
		// each idle, so one that already holds returns after a single idle without sleeping.
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(25);
		}
		return false;
	}
}
