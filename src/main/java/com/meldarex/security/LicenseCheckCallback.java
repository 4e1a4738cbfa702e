/*
 * Receives the licence result code and always calls cancelValidation first. Only result 200 then
 * calls restartActivity; any other code leaves the dashboard as it is.
 */
package com.meldarex.security;

import com.bd.android.shared.LicenseListener;

/**
 * The licence check of an unlicensed start: it closes the progress dialog, and a granted licence
 * restarts the dashboard on its licensed path.
 */
final class LicenseCheckCallback implements LicenseListener {
	final BDMain activity;

	LicenseCheckCallback(BDMain activity) {
		this.activity = activity;
	}

	@Override
	public final void onLicenseResult(int result) {
		activity.cancelValidation();
		if (result == 200) {
			activity.restartActivity();
		}
	}
}
