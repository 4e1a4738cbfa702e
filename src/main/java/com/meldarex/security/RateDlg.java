/*
 * Shows the rating dialog layout and attaches a listener to each of its OK and cancel buttons. The
 * static handleRateAccepted sends the user to the store page of this app's own package.
 */
package com.meldarex.security;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Asks the user to rate the app; OK opens its store page.
 */
public class RateDlg extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate_dialog);
		findViewById(R.id.rate_ok).setOnClickListener(new RateDialogOkListener(this));
		findViewById(R.id.rate_cancel).setOnClickListener(new RateDialogCancelListener(this));
	}

	static void handleRateAccepted(RateDlg dialog) {
		Intent market = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + dialog.getPackageName()));
		market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dialog.startActivity(market);
	}
}
