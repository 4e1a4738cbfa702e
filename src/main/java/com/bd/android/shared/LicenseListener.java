/*
 * Callback that receives the integer result code of a license operation.
 */
package com.bd.android.shared;

public abstract interface LicenseListener
{
	public abstract void onLicenseResult(int paramInt);
}
