/*
 * Closes congratulations dialog 3663 from its OK button, which in turn fires its dismiss listener.
 */
package com.meldarex.security.antitheft;

import android.view.View;

final class CongratsOkListener implements View.OnClickListener {

	final AntitheftActivityNew activity;
	
	CongratsOkListener(final AntitheftActivityNew activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		activity.dismissDialogSafely(3663);
	}

}
