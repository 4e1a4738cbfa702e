/*
 * Runs a full privacy scan over two installed apps, the tracker with two clues and notes with
 * none, and follows the list it opens. It checks the score drawn as digit images, the row order
 * and clue texts, and the category filter dialog with its result passed back by hand. It opens the
 * details screen, whose clue rows expand on tap, and then uninstalls from there. After the
 * uninstall the score must rise and the list empty. Pressing back must stop the SDK and clear the
 * results. The field found carries intents out of await lambdas, because a lambda cannot assign a
 * local.
 */
package com.meldarex.security.clueful;

import static com.meldarex.security.clueful.Advisor.CAMERA;
import static com.meldarex.security.clueful.Advisor.CONTACTS;
import static com.meldarex.security.clueful.Advisor.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.lantavia.clueful.sdk.CluefulSdk;
import com.meldarex.security.R;
import com.meldarex.security.antitheft.StandInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class PrivacyListTest {
	private Intent found;

	/** The score as the digit drawables show it. */
	private static String score(Activity list) {
		// Each child of the score layout is an ImageView showing one digit drawable.
		ViewGroup digits = list.findViewById(R.id.apps_fragment_score_layout);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < digits.getChildCount(); i++) {
			int res = shadowOf(((ImageView) digits.getChildAt(i)).getDrawable()).getCreatedFromResId();
			// Drops the first character of each drawable's resource entry name and appends the
			// rest, so the digits join into the shown score.
			shown.append(list.getResources().getResourceEntryName(res).substring(1));
		}
		return shown.toString();
	}

	private static View row(ListView apps, int position) {
		// A null convertView makes the adapter build a new row each call. Rows read twice are
		// separate views.
		return apps.getAdapter().getView(position, null, apps);
	}

	@Test
	public void scanListsScoreFiltersShowsCluesAndUninstallRaisesScore() throws Exception {
		Advisor.clueTable(StandInApp.cloud.privacyClues);
		StandInApp.licensed();
		Advisor.install("com.example.tracker", "Tracker", CONTACTS, CAMERA);
		Advisor.install("com.example.notes", "Notes");
		Advisor advisor = new Advisor();

		Robolectric.buildActivity(CluefulIntroActivity.class).setup();
		advisor.runService();
		assertTrue(Advisor.await(() -> (found = Advisor.started(AppsActivity.class)) != null));
		AppsActivity list = Robolectric.buildActivity(AppsActivity.class, found).setup().get();
		ListView apps = list.findViewById(R.id.apps_list);
		// With one high-risk app among two, the score is 20. Removing that app later makes it 100,
		// the 80-point rise the dialog reports.
		assertEquals("20", score(list));
		assertEquals(list.getString(R.string.low_score_description), text(list, R.id.privacy_description));
		assertEquals(2, apps.getAdapter().getCount());
		// The risky app comes first and the clean one second.
		View risky = row(apps, 0);
		assertEquals("Tracker", text(risky, R.id.app_row_name));
		assertEquals("Sends your contacts to ads.example and stats.example (+1 more)", text(risky, R.id.app_row_clue_desc));
		assertEquals(R.drawable.app_high, shadowOf(((ImageView) risky.findViewById(R.id.app_row_dot)).getDrawable()).getCreatedFromResId());
		assertEquals("Notes", text(row(apps, 1), R.id.app_row_name));
		// Notes has no clues, so its clue line is hidden.
		assertEquals(View.GONE, row(apps, 1).findViewById(R.id.app_row_clue_desc).getVisibility());

		list.findViewById(R.id.header_filter).performClick();
		IntentForResult filter = shadowOf(list).getNextStartedActivityForResult();
		FilterDialog dialog = Robolectric.buildActivity(FilterDialog.class, filter.intent).setup().get();
		ViewGroup rows = dialog.findViewById(R.id.filter_dialog_list);
		// Row 0 is the contacts category with its one app, row 1 is camera, and row 2 shows all
		// apps.
		assertEquals("Apps that read contacts (1 app)", text(rows.getChildAt(0), R.id.filter_dialog_item_text));
		assertEquals(list.getString(R.string.show_all_apps), text(rows.getChildAt(2), R.id.filter_dialog_item_text));
		// Picks the camera category.
		rows.getChildAt(1).performClick();
		// Robolectric does not return a result between activities built separately, so the
		// dialog's result code and intent are handed to the list here.
		shadowOf(list).receiveResult(filter.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertEquals(1, apps.getAdapter().getCount());
		assertEquals("takes pictures", text(list, R.id.filter_item_text));
		// Under the camera filter, clue 15's text leads and "(+1 more)" counts the tracker's other
		// clue.
		assertEquals("Can take pictures (+1 more)", text(row(apps, 0), R.id.app_row_clue_desc));

		apps.performItemClick(row(apps, 0), 0, 0);
		Activity details = Robolectric.buildActivity(AppDetailsActivity.class, shadowOf(list).getNextStartedActivityForResult().intent)
				.setup().get();
		ViewGroup clues = details.findViewById(R.id.clues_list);
		// The details screen lists both clues, and the contacts clue comes first even under the
		// camera filter.
		assertEquals(2, clues.getChildCount());
		assertEquals("Reads contacts", text(clues.getChildAt(0), R.id.clueText));
		View description = clues.getChildAt(0).findViewById(R.id.clue_description);
		assertEquals(View.GONE, description.getVisibility());
		clues.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, description.getVisibility());
		// The expanded description fills in the hosts and has no "(+1 more)" suffix.
		assertEquals("Sends your contacts to ads.example and stats.example", text(description, R.id.clue_description));
		assertEquals("Tracker", text(details, R.id.app_details_name));
		assertEquals(details.getString(R.string.high_privacy_app), text(details, R.id.app_details_app_description));

		details.findViewById(R.id.appdetails_unistall).performClick();
		IntentForResult uninstall = shadowOf(details).getNextStartedActivityForResult();
		assertEquals("package:com.example.tracker", uninstall.intent.getDataString());
		// The package is removed before the uninstall result arrives, as happens on a device.
		Advisor.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.tracker");
		shadowOf(details).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
		// A RESULT_OK from the uninstall closes the details screen.
		assertTrue(details.isFinishing());
		assertTrue(Advisor.await(() -> (found = Advisor.started(ScoreIncreasedDlg.class)) != null));
		Activity raised = Robolectric.buildActivity(ScoreIncreasedDlg.class, found).setup().get();
		assertEquals("Your privacy score rose by 80 points.", text(raised, R.id.notif_dlg_text1));
		assertEquals("100", score(list));
		assertEquals(0, apps.getAdapter().getCount());

		list.onBackPressed();
		// Leaving the list stops the SDK and empties the scan manager's results.
		assertFalse(CluefulSdk.getInstance().isRunning());
		assertTrue(CluefulScanManager.getInstance().results.isEmpty());
	}
}
