/*
 * Clears BDMain.premiumDialog only when it still holds the dismissed dialog, so a newer dialog
 * stored meanwhile is kept.
 */
package com.meldarex.security;

import android.content.DialogInterface;

/**
 * Forgets the upsell dialog once it is closed.
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {
	final BDMain activity;

	DialogDismissListener(BDMain activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (activity.premiumDialog == dialog) {
			activity.premiumDialog = null;
		}
	}
}
