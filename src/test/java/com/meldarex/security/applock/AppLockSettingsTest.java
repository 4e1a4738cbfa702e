/*
 * Checks that the long lock-screen delay can only be switched on through the PIN prompt. A tap on
 * the toggle leaves it unchecked, a wrong PIN changes neither the SDK nor the toggle, and only
 * "1234", the PIN that Steps.licensedWithPin sets, saves the setting and checks the toggle.
 */
package com.meldarex.security.applock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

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
public class AppLockSettingsTest {

	@Test
	public void longDelayIsSavedOnlyAfterTheRightPin() throws Exception {
		AppLockSdk sdk = Steps.licensedWithPin(RuntimeEnvironment.getApplication());
		AppLockSettingsActivity screen = Robolectric.buildActivity(AppLockSettingsActivity.class).setup().get();
		ToggleButton delay = screen.findViewById(R.id.lockscreen_delay_button);
		assertFalse(delay.isChecked());

		delay.performClick();
		// The click opens the PIN prompt instead of flipping the toggle.
		assertFalse(delay.isChecked());
		Steps.enterPin("9999");
		assertFalse(sdk.isLongDelayEnabled());
		assertFalse(delay.isChecked());
		Steps.enterPin("1234");
		assertTrue(sdk.isLongDelayEnabled());
		assertTrue(delay.isChecked());
	}
}
