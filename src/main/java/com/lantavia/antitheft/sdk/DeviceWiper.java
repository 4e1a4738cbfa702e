/*
 * Wipes the device's data and external storage through the device policy manager. It does so only
 * when the manager was obtained, which needs API level Froyo or later, and device admin is active.
 * The settings singleton supplies all three.
 */
package com.lantavia.antitheft.sdk;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;

final class DeviceWiper {
	DevicePolicyManager devicePolicyManager = null;
	InternalSettingsManager settings = null;
	Context context = null;

	public DeviceWiper(){
		settings = InternalSettingsManager.getInstance(null);
		context = settings.getContext();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			devicePolicyManager = settings.getDevicePolicyManager();
		}

	}

	public final boolean isAdminActive() {
		return settings.isAdminActive();
	}

	public final boolean wipeData() {
		boolean ret = false;
		if((devicePolicyManager != null) && settings.isAdminActive()) {
			devicePolicyManager.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
			ret = true;
		}
		// False means no wipe was requested; true only says wipeData was called.
		return ret;
	}
}
