/*
 * Two license states computed by LicenseManager: expired or active.
 */
package com.meldarex.security;

public enum LicenseStatus {
	BD_LICENSE_EXPIRED,
	BD_LICENSE_ACTIVE;
}
