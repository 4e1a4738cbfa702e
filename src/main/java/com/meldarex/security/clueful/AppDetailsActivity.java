/*
 * Shows the privacy details of one scanned app and hosts the details fragment through
 * AppDetailsHost. The app is picked from the scan manager, either by matching the intent's action
 * against the scan results or by taking the current result; with no app it starts the intro screen
 * and finishes. While alive it is registered as a scan listener, whose callbacks post messages to
 * a handler, and refreshUpdateBanner reflects scan progress or failure. The fragment's primary
 * action starts an uninstall whose result is checked in onActivityResult, and a confirmed
 * uninstall sends analytics keyed on the fragment's privacy level.
 */
package com.meldarex.security.clueful;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.AppUtils;
import com.lantavia.clueful.sdk.AppRecord;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.meldarex.security.BDApplication;
import com.meldarex.security.R;
import com.meldarex.security.ui.HelpDialog;

import java.util.List;

public class AppDetailsActivity extends FragmentActivity implements
		AppDetailsHost, StatusListener {

	private AppRecord selectedApp;

	Handler handler = new AppDetailsHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			if (!AppUtils.isTablet(this))
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			Intent intent = getIntent();
			// MODE defaults to 1, so an intent without it takes the internal path and uses the
			// scan manager's current result.
			int mode = intent.getIntExtra("MODE", 1);

			if (mode == 2) { // external

				// In external mode the intent action carries the name compared with each record's
				// appName; the first match wins, and no match leaves selectedApp null.
				String packageName = intent.getAction();
				if (packageName != null) {
					List<AppRecord> resultsList = CluefulScanManager.instance.results;
					for (AppRecord app : resultsList) {
						if (app.appName.equals(packageName)) {
							selectedApp = app;
							break;
						}
					}
				}

			} else { // internal

				selectedApp = CluefulScanManager.instance.currentResult;

			}

			// finish() does not return from onCreate, so the layout below is still inflated after
			// the intro screen is started.
			if (selectedApp == null) {
				startActivity(new Intent(getApplicationContext(),
						CluefulIntroActivity.class));
				finish();
			}

			setContentView(R.layout.appdetailsactivity);
			View header = findViewById(R.id.header);
			ImageView iv = ((ImageView) header.findViewById(R.id.header_icon));
			iv.setImageResource(R.drawable.icon_privacyadvisor_titlebar);
			TextView textView = (TextView) header.findViewById(R.id.header_text);
			textView.setText(R.string.privacy_advisor_title);
			View help_button = header.findViewById(R.id.header_help_button);
			help_button.setOnClickListener(new AppDetailsDialogListener(this));

		} catch (Exception e) {
			ErrorReporter.logError(e.toString());
		}

		// Registration sits outside the try, so it happens even when setup throws; onDestroy
		// removes it again.
		CluefulScanManager.instance.addListener(this);
		// update screen when one update starts/stops
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUpdateBanner();
		// The banner is refreshed before refreshIfExpired, so it reflects the scan state on entry.
		CluefulScanManager.instance.refreshIfExpired();
	}

	/**
	 * With no scan running, status -2 shows the connect-to-internet text and any other nonzero
	 * status the server-down text, each posting message 3 after 3000 ms; status 0 on Android 4.0
	 * or 4.0.3 posts message 3 after 100 ms instead of hiding the banner. While a scan runs, the
	 * banner shows the wait text and starts the loading animation.
	 */
	final void refreshUpdateBanner() {
		CluefulScanManager cluefulscanmanager = CluefulScanManager.instance;
		View update_view = findViewById(R.id.appdetails_update);
		TextView update_message = (TextView) update_view
				.findViewById(R.id.update_message);
		if (!CluefulScanManager.scanInProgress) {
			if (cluefulscanmanager.scanStatus == -2) {
				update_view.setVisibility(View.VISIBLE);
				update_message.setText(R.string.connect_internet);
				handler.sendEmptyMessageDelayed(3, 3000L);
			} else if (cluefulscanmanager.scanStatus != 0) {
				update_view.setVisibility(View.VISIBLE);
				update_message.setText(R.string.server_down);
				handler.sendEmptyMessageDelayed(3, 3000L);
			} else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH
					|| android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				handler.sendEmptyMessageDelayed(3, 100L);
			} else {
				update_view.setVisibility(View.GONE);
			}
			// Resetting the status once it has been shown means a later call does not show the
			// same failure again unless the status is set anew.
			cluefulscanmanager.scanStatus = 0;
		} else {
			update_view.setVisibility(View.VISIBLE);
			update_message.setText(R.string.cloud_wait);
			View loadingView = update_view
					.findViewById(R.id.update_loading);
			((AnimationDrawable) loadingView.getBackground()).start();
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the listener first stops scan callbacks from posting to this activity's handler
		// once it is being destroyed.
		CluefulScanManager.instance.removeListener(this);
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		BDApplication bdaapplication = BDApplication.instance;
		switch (reqCode) {
		// Request 0 is the delete request from onPrimaryAction; the result code is ignored and the
		// package manager decides. A null package info or NameNotFoundException counts as
		// uninstalled: the activity returns RESULT_OK, sends analytics and finishes.
		case 0:
			boolean uninstalled = true;
			PackageManager packageManager = getPackageManager();

			try {
				PackageInfo packageinfo = packageManager.getPackageInfo(
						selectedApp.appName, 0);
				if (packageinfo != null) {
					uninstalled = false;
				} else {
					setResult(RESULT_OK);
					sendUninstallAnalytics();
					finish();
				}
			} catch (PackageManager.NameNotFoundException namenotfoundexception) {
				setResult(RESULT_OK);
				sendUninstallAnalytics();
				finish();
			}

			// If the package is still installed, the pendingScoreNotify flag set by
			// onPrimaryAction is cleared again.
			if (!uninstalled)
				CluefulScanManager.instance.pendingScoreNotify = false;

			break;

		case 1:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(bdaapplication, AppsActivity.class);
				// A missing FILTER extra becomes Integer.MAX_VALUE, which is passed on as
				// APPS_FILTER to the apps list that replaces this activity.
				int filter = data.getIntExtra("FILTER", Integer.MAX_VALUE);
				intent.putExtra("APPS_FILTER", filter);
				startActivity(intent);
				finish();
			}
			break;
		}
	}

	/**
	 * The scan callbacks do no UI work themselves; they post message 2 on start and message 1 on
	 * finish to the handler.
	 */
	public final void onScanStarted() {
		handler.sendEmptyMessage(2);
	}

	public final void onScanFinished() {
		handler.sendEmptyMessage(1);
	}

	/**
	 * The details fragment reads the app through this method in populateClues; it returns null
	 * when no app was found.
	 */
	public final AppRecord getApp() {
		return selectedApp;
	}

	/**
	 * The flag is set before the delete intent starts, and the outcome returns as request 0; if
	 * starting the intent throws, the error is ignored and the flag stays set.
	 */
	public final void onPrimaryAction() {
		CluefulScanManager.instance.pendingScoreNotify = true;
		Uri uri = Uri.fromParts("package", selectedApp.appName, null);
		Intent intent = new Intent("android.intent.action.DELETE", uri);
		try {
			startActivityForResult(intent, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Id 2 builds an alert with a single OK button; id 3 opens the help dialog through HelpDialog
	 * and returns null, as any other id does.
	 */
	protected Dialog onCreateDialog(int dialogId) {
		AlertDialog dialog = null;
		switch (dialogId) {
		default:
			break;

		case 2:
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					this);
			builder.setTitle(R.string.share);
			builder.setMessage("This will let you share this info on social networks, but it's not implemented in this beta version.");
			builder.setPositiveButton(android.R.string.ok,
					new NoOpDialogListener(this));
			dialog = builder.create();
			break;

		case 3:
			HelpDialog.showHelpDialog(this, getString(R.string.privacy_advisor_title), getString(R.string.help_app_clues));
			break;
		}

		return dialog;
	}

	public final void onSecondaryAction() {
		ShareHelper.share(0, selectedApp, this);
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    // Report the activity start to analytics
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    // Stop the analytics tracking
	    EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Uses the fragment's privacy level to set the screen name, then sends an app view. A first
	 * clue scoring 5000 gives level 1 and the orange name, 3000 gives 2 and half orange, 8000
	 * gives 3 and red. Other levels send the view without setting a name, and nothing is sent when
	 * the fragment is not found.
	 */
	private void sendUninstallAnalytics() {
		AppDetailsFragment detailsFragment = (AppDetailsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.apps_details_fragment);
		if (detailsFragment != null) {
			EasyTracker instance = EasyTracker.getInstance(this);
			switch (detailsFragment.getPrivacyLevel()) {
			case 1:
				instance.set("&cd", "clueful/uninstall_orange_app");
				break;
			case 2:
				instance.set("&cd", "clueful/uninstall_half_orange_app");
				break;
			case 3:
				instance.set("&cd", "clueful/uninstall_red_app");
				break;
			default:
				break;
			}
			instance.send(MapBuilder.createAppView().build());
		}
	}
}
