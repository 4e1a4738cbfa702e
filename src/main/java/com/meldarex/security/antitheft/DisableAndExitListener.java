/*
 * Button handler for BuddyActivity that drops the buddy number and closes the activity.
 */
package com.meldarex.security.antitheft;

import android.content.DialogInterface;

final class DisableAndExitListener implements DialogInterface.OnClickListener {

	final BuddyActivity activity;
	
	DisableAndExitListener(BuddyActivity owner) {
		activity = owner;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
        // The number is set to null in the SDK before finish, so it is cleared even though the
        // screen goes away.
        activity.antiTheftSdk.setBuddyNumber(null);
        activity.finish();
    }
}
