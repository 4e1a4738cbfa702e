/*
 * Checks the alerts for an app that installs with risky clues. The clue table and licence are set
 * up first, then the package is installed and the ADDED broadcast is sent. The advisor's service
 * runs, and a clean scanner result follows. The test then expects notification 1 with a high-risk
 * text that opens AppsActivity, a PrivacyDialog for the package that leads to the app's details,
 * and a list holding just that app. Removing the package must withdraw the notification and raise
 * no score dialog. A second test puts a record with an empty detail array straight into
 * CluefulScanManager's results and checks that the dialog still shows it. It resets the singleton
 * at the end.
 */
package com.meldarex.security.clueful;

import static com.meldarex.security.clueful.Advisor.CAMERA;
import static com.meldarex.security.clueful.Advisor.CONTACTS;
import static com.meldarex.security.clueful.Advisor.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lantavia.clueful.sdk.AppDetail;
import com.lantavia.clueful.sdk.AppRecord;
import com.lantavia.scanner.ResultInfo;
import com.meldarex.security.BDApplication;
import com.meldarex.security.R;
import com.meldarex.security.antitheft.StandInApp;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class InstallAlertTest {
	private Intent found;

	@Test
	public void riskyInstallPostsItsNotificationAndDialogAndItsRemovalWithdrawsThem() throws Exception {
		// The clue table must be filled before licensing, so the cloud already knows the tracker's
		// clues when the scan starts.
		Advisor.clueTable(StandInApp.cloud.privacyClues);
		StandInApp.licensed();
		Context app = BDApplication.instance;
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Advisor.install("com.example.tracker", "Tracker", CONTACTS, CAMERA);
		// The ADDED broadcast queues a CluefulService start, and runService hands that start over.
		Advisor.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.tracker");
		new Advisor().runService();
		// the scanner's verdict on the same install: clean
		ResultInfo clean = new ResultInfo();
		clean.packageName = "com.example.tracker";
		ArrayList<ResultInfo> results = new ArrayList<>();
		results.add(clean);
		// The scanner reports the same package clean. The privacy notification is still expected,
		// since it comes from the clue table and not from the scan.
		app.sendBroadcast(new Intent("com.lantavia.scanner.ON_INSTALL_SCAN_RESULT").setPackage(app.getPackageName())
				.putExtra("RESULT_LIST", results));

		assertTrue(Advisor.await(() -> notifications.getNotification(1) != null));
		Notification high = notifications.getNotification(1);
		// Reads the notification's collapsed layout, inflated into a throwaway parent.
		assertEquals("Tracker puts your privacy at high risk",
				text(high.contentView.apply(app, new FrameLayout(app)), R.id.notification_app_desc));
		Intent open = shadowOf(high.contentIntent).getSavedIntent();
		assertEquals(AppsActivity.class.getName(), open.getComponent().getClassName());

		Intent alert = Advisor.started(PrivacyDialog.class);
		assertEquals("com.example.tracker", alert.getStringExtra("PACKAGE"));
		Activity dialog = Robolectric.buildActivity(PrivacyDialog.class, alert).setup().get();
		assertEquals("Tracker", text(dialog, R.id.app_row_name));
		// Clue 12's %1 becomes its two hosts, joined by "and". "(+1 more)" counts the app's one
		// other clue, 15.
		assertEquals("Sends your contacts to ads.example and stats.example (+1 more)", text(dialog, R.id.clueText));
		dialog.findViewById(R.id.privacy_details_bttn).performClick();
		// The details button starts AppDetailsActivity, and started finds that start and skips any
		// others.
		Activity details = Robolectric.buildActivity(AppDetailsActivity.class, Advisor.started(AppDetailsActivity.class)).setup().get();
		assertEquals("Tracker", text(details, R.id.app_details_name));

		Activity list = Robolectric.buildActivity(AppsActivity.class, open).setup().get();
		assertEquals(1, ((ListView) list.findViewById(R.id.apps_list)).getAdapter().getCount());
		// One high-risk app gives the high_risk_many header.
		assertEquals(list.getString(R.string.high_risk_many), text(list.findViewById(R.id.apps_fragment_header), R.id.header_text));

		Advisor.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.tracker");
		// Withdrawing the notification happens after the broadcast, so this polls for it.
		assertTrue(Advisor.await(() -> notifications.getNotification(1) == null));
		// A removal on this path opens no score-increased dialog.
		assertNull(Advisor.started(ScoreIncreasedDlg.class));
	}

	@Test
	public void alertForAppWithEmptyClueListShowsTheApp() throws Exception {
		// what the SDK hands over when the cloud's clue list for the app names no id, e.g. ","
		AppRecord blank = new AppRecord();
		// appName holds the package id and packageName the label. The dialog is found by appName
		// and shows packageName.
		blank.appName = "com.example.blank";
		blank.packageName = "Blank";
		blank.status = 2;
		blank.details = new AppDetail[0];
		// Adds to the singleton's results without any scan.
		CluefulScanManager.getInstance().results.add(blank);
		Activity dialog = Robolectric.buildActivity(PrivacyDialog.class, new Intent().putExtra("PACKAGE", blank.appName)).setup().get();
		assertEquals("Blank", text(dialog, R.id.app_row_name));
		// Drops the singleton so the hand-made record does not leak into later tests.
		CluefulScanManager.instance = null;
	}
}
