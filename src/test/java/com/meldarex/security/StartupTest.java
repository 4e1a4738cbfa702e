/*
 * Starts the app with CloudApp as its application and checks what start-up leaves behind. Every
 * SDK singleton exists, and the SDK licence check reached /license/activate and came back refused.
 * A repeating alarm carries the licence-status action, the app database exists, and crash reports
 * have a form address. The licence status is waited for through CloudApp.await before the recorded
 * requests are read.
 */
package com.meldarex.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.bd.android.shared.LicenseActivator;
import com.lantavia.antitheft.sdk.AntiTheftManager;
import com.lantavia.scanner.ApkScanner;
import com.lantavia.websecurity.WebSecurityManager;
import com.meldarex.security.antimalware.MalwareDatabase;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = CloudApp.class)
public class StartupTest {

	@Test
	public void startUpReadiesEverySdkAsksTheLicenceServerAndSchedulesTheDailyCheck() throws Exception {
		final BDApplication app = BDApplication.instance;
		assertNotNull(WebSecurityManager.getInstance());
		assertNotNull(ApkScanner.getInstance());
		assertNotNull(AntiTheftManager.requireInstance());
		assertNotNull(MalwareDatabase.getExistingInstance());
		// the SDK licence check goes to the stand-in, which refuses it
		assertTrue(CloudApp.await(() -> LicenseActivator.getInstance(app).getModuleStatus(101) == 201));
		// The recorded requests are read only after the await above has succeeded, so the
		// activation request is already there.
		assertFalse(CloudApp.cloud.received("/license/activate").isEmpty());
		assertFalse(LicenseManager.getExistingInstance().isFeatureAllowed(14));

		boolean daily = false;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// 86400000 ms is 24 hours. A match needs a pending intent, that exact interval and the
			// licence-status action together, and |= keeps any earlier match.
			daily |= alarm.operation != null && alarm.interval == 86400000L
					&& "com.meldarex.security.action.LICENSE_STATUS".equals(shadowOf(alarm.operation).getSavedIntent().getAction());
		}
		assertTrue(daily);
		assertTrue(app.getDatabasePath("bdapp.db").exists());
		assertEquals("https://crashreports.example/errors", ACRA.getConfig().formUri());
	}
}
