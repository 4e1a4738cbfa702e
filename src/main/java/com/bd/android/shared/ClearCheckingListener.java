/*
 * Resets the owner's checking flag on any license result, so verifyLicense may start another
 * request.
 */
package com.bd.android.shared;

final class ClearCheckingListener implements LicenseListener {
	final LicenseProdActivator owner;

	ClearCheckingListener(LicenseProdActivator owner) {
		this.owner = owner;
	}

	@Override
	public final void onLicenseResult(int result) {
		this.owner.checking = false;
	}
}
