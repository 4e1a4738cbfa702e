/*
 * Click listener that closes the privacy dialog without opening the app's details.
 */
package com.meldarex.security.clueful;

import android.view.View;

final class PrivacyCancelListener implements View.OnClickListener
{
	final PrivacyDialog dialog;

	PrivacyCancelListener(PrivacyDialog privacydialog)
	{
		dialog = privacydialog;
	}

	public final void onClick(View view)
	{
		dialog.finish();
	}
}
