/*
 * Sets up the privacy advisor tests and runs the advisor's service. The static helpers fill the
 * cloud's clue table, install packages into the shadow package manager, and send package
 * broadcasts to the app's manifest receivers. They also poll until a condition holds and read text
 * from views. Instance state belongs to runService alone: one CluefulService is created on first
 * use and given every later start with a rising start id. So one Advisor should serve one test,
 * and tests that want the service to see several starts reuse the same instance. started takes
 * intents off the app's started-activity queue, and skipped intents are lost.
 */
package com.meldarex.security.clueful;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lantavia.clueful.sdk.CluefulService;
import com.lantavia.clueful.sdk.Harness;
import com.meldarex.security.BDApplication;
import com.meldarex.security.antitheft.StandInApp;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** The privacy advisor's side of a test: the cloud's clue table, installed apps, and CluefulService run as Android runs it. */
final class Advisor {
	static final String CONTACTS = "android.permission.READ_CONTACTS";
	static final String CAMERA = "android.permission.CAMERA";
	/**
	 * The first CluefulService start creates this controller, and it lives for the Advisor's
	 * lifetime so later starts reach the same service object.
	 */
	private ServiceController<CluefulService> service;
	/**
	 * The last start id handed out. Each start gets the next value, 1, 2, and so on.
	 */
	private int startId;

	/** Two categories, a risky clue with a server list and a mild one; a tracker app and an app the cloud finds clean. */
	static void clueTable(cloud.PrivacyClues clues) throws Exception {
		// App "com.example.tracker" lists clues 12 and 15, and clue 12 carries the two hosts that
		// fill %1 in its text. "com.example.notes" lists no clues.
		clues.category(1, "Contacts", "Apps that read contacts", "reads contacts", "read contacts")
				.category(2, "Camera", "Apps that take pictures", "takes pictures", "take pictures")
				.clue(12, 8000, "Reads contacts", "Sends your contacts to %1", CONTACTS, 1)
				.clue(15, 1500, "Uses the camera", "Can take pictures", CAMERA, 2)
				.app("com.example.tracker", "12,15", "[{\"12\":{\"1\":[\"ads.example\",\"stats.example\"]}}]")
				.app("com.example.notes", "", "[]");
	}

	static void install(String pkg, String label, String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// Every install uses the same version code.
		info.versionCode = 3;
		info.requestedPermissions = permissions;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// The source path is built from the package name, such as
		// /data/app/com.example.notes/base.apk.
		info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
		shadowOf(BDApplication.instance.getPackageManager()).installPackage(info);
	}

	/** The package broadcast Android sends, delivered by the SDK tests' helper to each manifest receiver its filter (data scheme too) matches. */
	static void packageBroadcast(String action, String pkg) throws Exception {
		if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			// The package is deleted before the broadcast, so receivers already find it gone when
			// they handle the removal.
			shadowOf(BDApplication.instance.getPackageManager()).deletePackage(pkg);
		}
		// The "package:" URI gives the intent a data scheme. Receivers whose filter asks for that
		// scheme would not match an intent without it.
		Harness.broadcast(BDApplication.instance, new Intent(action, Uri.parse("package:" + pkg)));
	}

	/** Idles the main looper until the condition holds (at most 30 s: an unresolvable host is tried four times). */
	static boolean await(Callable<Boolean> condition) throws Exception {
		// 1200 rounds of 25 ms give the 30 s limit. Each round idles first, so work the condition
		// depends on gets to run before the first check.
		for (int i = 0; i < 1200; i++) {
			StandInApp.idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(25);
		}
		return false;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Hands CluefulService the starts the app sent it; other services' starts are dropped. */
	void runService() {
		Intent intent;
		// Drains every pending service start. Starts aimed at other services are dropped and
		// cannot be recovered.
		while ((intent = shadowOf(BDApplication.instance).getNextStartedService()) != null) {
			if (CluefulService.class.getName().equals(intent.getComponent().getClassName())) {
				if (service == null) {
					service = Robolectric.buildService(CluefulService.class, intent).create();
				}
				// withIntent swaps in this start's intent, so the one service sees each start in
				// the order it was sent.
				service.withIntent(intent).startCommand(0, ++startId);
			}
		}
	}

	/** The next activity started of the given class (earlier starts of other classes are passed over). */
	static Intent started(Class<?> screen) {
		Intent intent;
		while ((intent = shadowOf(BDApplication.instance).getNextStartedActivity()) != null) {
			// Intents with no component are skipped along with those for other classes. Every
			// skipped intent is gone from the queue.
			if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}
}
