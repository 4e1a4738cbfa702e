/*
 * Refreshes the trial banner and the dashboard list whenever a licence check reports back.
 */
package com.meldarex.security;

import com.bd.android.shared.LicenseListener;

/**
 * The licence re-check of a licensed start: the dashboard and the trial banner follow its result.
 */
final class UiCallback implements LicenseListener {
	final BDMain activity;

	UiCallback(BDMain activity) {
		this.activity = activity;
	}

	@Override
	public final void onLicenseResult(int result) {
		activity.updateTrialNotification();
		// The refresh runs for any result code, and the adapter may not exist yet, so it is
		// checked for null first.
		if (activity.dashboardAdapter != null) {
			activity.dashboardAdapter.notifyDataSetChanged();
		}
	}
}
