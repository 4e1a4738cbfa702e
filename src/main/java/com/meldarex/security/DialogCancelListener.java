/*
 * On cancel, asks the dashboard adapter to rebind, which re-reads each cell's licence state; it
 * does nothing before the adapter exists.
 */
package com.meldarex.security;

import android.content.DialogInterface;

/**
 * A cancelled upsell dialog leaves the grid as the licence has it.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final BDMain activity;

	DialogCancelListener(BDMain activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.dashboardAdapter != null) {
			activity.dashboardAdapter.notifyDataSetChanged();
		}
	}
}
