/*
 * Operations a license request can perform; some are sent under another event name.
 */
package com.bd.android.shared;

public enum LicenseAction {
	CHECK, NEW_SERIAL, LINK, UNLINK, LOGIN, LOGOUT;
}
