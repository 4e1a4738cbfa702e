/*
 * Walks the app lock list from a state with no PIN to an app covered while it runs. With no PIN
 * the list sits under a gray overlay and is disabled, and the PIN button starts PasswordActivity
 * for result 6. After a PIN is set and the screen resumes, tapping a row's lock icon asks for the
 * PIN before locking. Menu item 1 opens the settings screen. Last, PollingService is started while
 * the locked package is the only running process, and it must put an overlay with a PIN field in
 * front. The list fills asynchronously, so row polls for the row, and the test resets the SDK
 * fixture at the end.
 */
package com.meldarex.security.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lantavia.applock.sdk.AppEntry;
import com.lantavia.applock.sdk.AppLockSdk;
import com.lantavia.applock.sdk.PollingService;
import com.meldarex.security.CloudApp;
import com.meldarex.security.R;
import com.meldarex.security.antitheft.PasswordActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = CloudApp.class)
public class ApplockListTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The row of a package once the list shows it. */
	private static View row(ListView list, String pkg) throws Exception {
		// A one-element array lets the lambda hand its find back, because a lambda can only
		// capture effectively final locals.
		View[] found = new View[1];
		assertTrue(CloudApp.await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				// A ListView only has children for its visible rows, so child i is adapter
				// position getFirstVisiblePosition() + i. With the first visible at 3, child 0 is
				// item 3.
				if (pkg.equals(((AppEntry) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).packageName)) {
					found[0] = list.getChildAt(i);
				}
			}
			return found[0] != null;
		}));
		// Never null here: if the await timed out, assertTrue has already thrown.
		return found[0];
	}

	private static void tap(View v) {
		// Sends a down and an up at (1, 1) with the same time, so the view receives a real touch
		// sequence rather than a direct performClick call.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void pinFirstThenAnAppLockedFromTheListIsCoveredInFront() throws Exception {
		Steps.install(app, "com.example.mail", "Mail");
		AppLockSdk sdk = Steps.licensed(app);
		ActivityController<ApplockListActivity> controller = Robolectric.buildActivity(ApplockListActivity.class).setup();
		ApplockListActivity screen = controller.get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.gray_overlay).getVisibility());
		assertFalse(screen.findViewById(R.id.list).isEnabled());
		screen.findViewById(R.id.pin).performClick();
		ShadowActivity.IntentForResult pinScreen = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(PasswordActivity.class.getName(), pinScreen.intent.getComponent().getClassName());
		assertEquals(6, pinScreen.requestCode);

		sdk.setPin("1234");
		// Pausing and resuming makes the screen run its resume path again after the PIN was set
		// from outside. After that the gray overlay must be gone.
		controller.pause().resume();
		assertEquals(View.GONE, screen.findViewById(R.id.gray_overlay).getVisibility());
		tap(row((ListView) screen.findViewById(R.id.list), "com.example.mail").findViewById(R.id.locked));
		// Tapping the lock icon only opens the PIN prompt, so nothing is locked yet.
		assertFalse(sdk.isLocked("com.example.mail"));
		Steps.enterPin("1234");
		assertTrue(sdk.isLocked("com.example.mail"));
		assertTrue(shadowOf(screen).clickMenuItem(1));
		assertEquals(AppLockSettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// This makes the locked package look like the running process, the state the polling
		// service is expected to react to.
		ActivityManager.RunningAppProcessInfo top = new ActivityManager.RunningAppProcessInfo();
		top.processName = "com.example.mail";
		shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(top));
		// Runs the service through create and one startCommand (flags 0, start id 1) with a
		// "restart" intent.
		Robolectric.buildService(PollingService.class, new Intent("restart")).create().startCommand(0, 1);
		// The overlay may appear later, so this polls until the fixture returns one that holds the
		// PIN field.
		assertTrue(CloudApp.await(() -> overlay() != null && overlay().findViewById(R.id.applock_pin_field) != null));
		// Clears the fixture's state so the overlay and lock do not carry into other tests.
		Steps.fixture("reset");
	}

	private View overlay() {
		try {
			// Reflection failures become an AssertionError, so callers such as the await lambda
			// need no checked exception.
			return (View) Steps.fixture("overlay", app);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
