/*
 * Dismisses BDMain's antitheftWarningDialog on click, so that field must be set before the click
 * can happen.
 */
package com.meldarex.security;

import android.view.View;

/**
 * OK on the anti-theft warning closes it.
 */
final class DialogCloseClickListener implements View.OnClickListener {
	final BDMain activity;

	DialogCloseClickListener(BDMain activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.antitheftWarningDialog.dismiss();
	}
}
