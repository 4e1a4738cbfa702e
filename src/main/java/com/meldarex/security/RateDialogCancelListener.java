/*
 * Click listener that closes the rating dialog without recording any choice.
 */
package com.meldarex.security;

import android.view.View;

final class RateDialogCancelListener implements android.view.View.OnClickListener
{

	final RateDlg dialog;

	RateDialogCancelListener(RateDlg rateApp)
	{
		dialog = rateApp;
	}

	@Override
	public final void onClick(View view)
	{
		dialog.finish();
	}
}
