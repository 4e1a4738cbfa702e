/*
 * One Robolectric test walks three secondary screens in order. It checks the about screen's
 * version label, then that its EULA link starts a viewer loading the bundled eula.html asset. It
 * then checks that the event log lists a line already in the file plus two logged events, newest
 * first. Last, the rating dialog's OK button must open the store listing and finish the dialog.
 */
package com.meldarex.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CloudApp.class)
public class AboutEventsTest {

	@Test
	public void aboutOpensTheEulaTheEventLogShowsNewestFirstAndRatingOpensTheStore() throws Exception {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals(about.getString(R.string.about_activity_title, "1.0"),
				((TextView) about.findViewById(R.id.about_version)).getText().toString());
		about.findViewById(R.id.about_activity_eula_text).performClick();
		Intent eula = shadowOf(about).getNextStartedActivity();
		EulaActivity viewer = Robolectric.buildActivity(EulaActivity.class, eula).setup().get();
		assertEquals("file:///android_asset/eula.html", shadowOf((WebView) viewer.findViewById(R.id.eula_webView)).getLastLoadedUrl());

		// The old line goes straight into the app's private bdevents.txt, where mode 0 replaces
		// any earlier content. The viewer must therefore also list lines that logEvent did not
		// write, and the expected count of three depends on it.
		try (java.io.OutputStream old = about.openFileOutput("bdevents.txt", 0)) {
			old.write("old event\n".getBytes("UTF-8")); // a short line without '#'
		}
		AppUtils.logEvent("Web security turned ON");
		AppUtils.logEvent("Blocked phishing page: http://bad.example/");
		final EventViewerActivity events = Robolectric.setupActivity(EventViewerActivity.class);
		// The check polls through CloudApp.await because the entries may arrive after setup
		// returns; a false result after the time limit fails the assertion.
		assertTrue(CloudApp.await(() -> events.events.size() == 3));
		assertEquals("Blocked phishing page: http://bad.example/", events.events.get(0).message);
		// Only the date's length is compared with the shared timestamp format, since the exact
		// time differs between the logging call and this check.
		assertEquals(com.bd.android.shared.AppUtils.getTimestamp().length(), events.events.get(0).date.length());
		assertEquals(3, ((ListView) events.findViewById(R.id.event_list)).getAdapter().getCount());

		RateDlg rate = Robolectric.setupActivity(RateDlg.class);
		rate.findViewById(R.id.rate_ok).performClick();
		assertEquals("market://details?id=com.meldarex.security", shadowOf(rate).getNextStartedActivity().getDataString());
		assertTrue(rate.isFinishing());
	}
}
