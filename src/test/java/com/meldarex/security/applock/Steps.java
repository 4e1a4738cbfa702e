/*
 * Helpers the app lock tests share. They reach the SDK's AppLockFixture by reflection to set up a
 * licence, a PIN and installed apps, and they drive the app's PIN dialog. Calls must come in
 * order: licensed (or licensedWithPin) comes before any step that needs a running SDK. enterPin
 * needs a prompt already on screen.
 */
package com.meldarex.security.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bd.android.shared.LicenseActivator;
import com.lantavia.applock.sdk.AppLockSdk;
import com.meldarex.security.CloudApp;
import com.meldarex.security.R;

import java.lang.reflect.Method;

import org.robolectric.shadows.ShadowDialog;

/** The app lock SDK's own test fixture (package-private, reached by name) and the app's PIN prompt. */
final class Steps {

	static Object fixture(String name, Object... args) throws Exception {
		// Takes the first declared method whose name and parameter count match. If two overloads
		// share a name and an arity, which one runs depends on reflection order.
		for (Method m : Class.forName("com.lantavia.applock.sdk.AppLockFixture").getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				// The receiver is null, so only static fixture methods can be called.
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** What a granted app lock licence leaves, written once the launch-time check (refused) is over. */
	static AppLockSdk licensed(Application app) throws Exception {
		// Waits until module 144 no longer reports -203. The await result is not checked, so a
		// timeout still goes on to init.
		CloudApp.await(() -> LicenseActivator.getInstance(app).getModuleStatus(144) != -203);
		return (AppLockSdk) fixture("init", app, ",144,102,", 86400000L);
	}

	static AppLockSdk licensedWithPin(Application app) throws Exception {
		AppLockSdk sdk = licensed(app);
		sdk.setPin("1234");
		return sdk;
	}

	static void install(Application app, String pkg, String label) throws Exception {
		fixture("install", app, pkg, label, Intent.CATEGORY_LAUNCHER);
	}

	/** Types a PIN into the open PIN prompt and submits it. */
	static void enterPin(String pin) {
		// Uses the most recent dialog, so a prompt must already be open or findViewById fails on a
		// null dialog.
		Dialog prompt = ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.password_field)).setText(pin);
		prompt.findViewById(R.id.password_submit).performClick();
		// Idling lets the submit handler finish before the caller checks what the PIN changed.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
