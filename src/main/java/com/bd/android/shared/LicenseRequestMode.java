/*
 * Modes a SerialCheckTask passes to LicenseActivator.buildRequest.
 */
package com.bd.android.shared;

enum LicenseRequestMode {
	CHECK,
	NEW_SERIAL;
}
