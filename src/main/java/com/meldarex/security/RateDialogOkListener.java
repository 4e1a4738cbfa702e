/*
 * Click listener that records an accepted rating through the dialog's static handler, then closes
 * the dialog.
 */
package com.meldarex.security;

import android.view.View;

final class RateDialogOkListener implements android.view.View.OnClickListener
{

	final RateDlg dialog;

	RateDialogOkListener(RateDlg rateApp)
	{
		dialog = rateApp;
	}

	@Override
	public final void onClick(View view)
	{
		RateDlg.handleRateAccepted(dialog);
		dialog.finish();
	}
}
