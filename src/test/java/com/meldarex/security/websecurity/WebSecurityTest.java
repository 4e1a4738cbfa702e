/*
 * Checks the web-security screen and its alert under Robolectric. Without a licence the switch
 * shows off. After CloudApp.licensed the screen is built again; the switch then turns the module
 * on in WebSecurityManager, and the help button opens a popup titled with the module's name. Scan
 * results then arrive as URL_SCAN_RESULT broadcasts. Threat type 1 starts nothing, while threat
 * type 5 starts WebSecurityAlert, which names the reporting browser. Choosing to proceed opens the
 * URL, finishes the alert and stores the URL in the WHITELIST_SDK table; going back only finishes
 * the alert.
 */
package com.meldarex.security.websecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lantavia.websecurity.UrlScanResult;
import com.lantavia.websecurity.WebSecurityManager;
import com.meldarex.security.BDApplication;
import com.meldarex.security.CloudApp;
import com.meldarex.security.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = CloudApp.class)
public class WebSecurityTest {

	@Test
	public void switchFollowsTheLicenceAndADangerousPageIsBlockedOrWhitelisted() throws Exception {
		Application app = BDApplication.instance;
		WebSecurityActivity screen = Robolectric.setupActivity(WebSecurityActivity.class);
		assertFalse(((ToggleButton) screen.findViewById(R.id.web_security_onOff)).isChecked());
		assertEquals(screen.getString(R.string.web_security_activity_module_status, screen.getString(R.string.OFF_log)),
				((TextView) screen.findViewById(R.id.web_security_text_view_module)).getText().toString());

		CloudApp.licensed(100, "paid");
		// Built anew so the screen reads the licence just granted; the first instance was created
		// before the licence existed.
		screen = Robolectric.setupActivity(WebSecurityActivity.class);
		screen.findViewById(R.id.web_security_onOff).performClick();
		assertTrue(WebSecurityManager.getInstance().isEnabled());
		assertTrue(((ToggleButton) screen.findViewById(R.id.web_security_onOff)).isChecked());
		screen.findViewById(R.id.header_help_button).performClick();
		assertEquals(screen.getString(R.string.web_security_title),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_header_text)).getText().toString());

		UrlScanResult clean = result("http://good.example/", 1);
		app.sendBroadcast(new Intent("com.lantavia.websecurity.URL_SCAN_RESULT").putExtra("URL_RESULT", clean));
		// Each broadcast is followed by CloudApp.idle before the started-activity queue is read,
		// so that any activity the receiver starts has been recorded by then.
		CloudApp.idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		app.sendBroadcast(new Intent("com.lantavia.websecurity.URL_SCAN_RESULT").putExtra("URL_RESULT", result("http://bad.example/", 5)));
		CloudApp.idle();
		Intent alertIntent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.browser", alertIntent.getStringExtra("browser"));
		WebSecurityAlert alert = Robolectric.buildActivity(WebSecurityAlert.class, alertIntent).setup().get();
		// For threat type 5 the description is filled with the phishing string.
		assertEquals(alert.getString(R.string.web_security_alert_description, alert.getString(R.string.web_security_phishing)),
				((TextView) alert.findViewById(R.id.textViewWebSecurityAlertDescription)).getText().toString());

		alert.findViewById(R.id.textViewWebSecurityAlertProceedToSite).performClick();
		Intent proceed = shadowOf(alert).getNextStartedActivity();
		assertEquals("http://bad.example/", proceed.getDataString());
		assertTrue(alert.isFinishing());
		// Opens the database file itself, read-only, so the check covers what actually reached
		// disk.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("BDWebSecurity").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "WHITELIST_SDK", "URL = ?", new String[] { "http://bad.example/" }));
		db.close();

		// A fresh alert built from the same intent, because the first one has already finished.
		WebSecurityAlert again = Robolectric.buildActivity(WebSecurityAlert.class, alertIntent).setup().get();
		again.findViewById(R.id.ImgBtnGoBackSafety).performClick();
		assertTrue(again.isFinishing());
	}

	/**
	 * Builds the result a scanner would broadcast: status 200, the browser package that the alert
	 * later hands on, and a single threat type. The result travels as an intent extra, so
	 * UrlScanResult must be Parcelable or Serializable.
	 */
	private static UrlScanResult result(String url, int threat) {
		UrlScanResult result = new UrlScanResult();
		result.url = url;
		result.browserPackage = "com.android.browser";
		result.status = 200;
		result.threatTypes = new ArrayList<Integer>(Arrays.asList(threat));
		return result;
	}
}
