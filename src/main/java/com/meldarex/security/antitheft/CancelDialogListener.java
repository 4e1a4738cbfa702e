/*
 * Closing button for BuddyActivity dialogs that cancels the dialog it is attached to.
 */
package com.meldarex.security.antitheft;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

	final BuddyActivity activity;
	
	CancelDialogListener(BuddyActivity owner) {
		activity = owner;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		// cancel also fires any cancel listener set on the dialog.
		dialoginterface.cancel();
	}
}
