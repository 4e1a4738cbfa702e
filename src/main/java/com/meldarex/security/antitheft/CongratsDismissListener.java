/*
 * Marks the congratulations as shown through the activity's licenseManager whenever dialog 3663 is
 * dismissed, whether by OK button, back key or outside touch.
 */
package com.meldarex.security.antitheft;

import android.content.DialogInterface;

final class CongratsDismissListener implements DialogInterface.OnDismissListener {
	
	final AntitheftActivityNew activity;
	
	CongratsDismissListener(final AntitheftActivityNew activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		activity.licenseManager.setCongratsShown(true);
	}

}
