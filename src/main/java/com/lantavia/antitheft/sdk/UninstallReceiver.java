/*
 * Handles the uninstall broadcast sent by UninstallWatcher. With an app-lock secret it shows the
 * lock screen with code 101 for a market removal or 102 otherwise. Without a secret it disables
 * device admin and shows code 104 or 105 instead.
 */
package com.lantavia.antitheft.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bd.android.shared.AppUtils;
import com.lantavia.applock.sdk.LockScreen;

public class UninstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (context == null || intent == null) {
			return;
		}
		
		if (AppUtils.debugEnabled) {
			Log.d("BDAPP", "antitheft.UninstallReceiver onReceive");
		}

		final String action = intent.getAction();
		if (action == null) {
			return;
		}

		final InternalSettingsManager settings = InternalSettingsManager
				.getInstance(context);
		if (settings == null
				|| !action.equals(ConstantsHolder.ACTION_UNINSTALL_COMMAND)) {
			return;
		}

		// A missing extra counts as true and is treated as a market removal.
		final boolean byMarket = intent.getBooleanExtra(
				ConstantsHolder.EXTRA_FROM_MARKET, true);

		if (settings.getAppLockSecret().length() > 0) {
			if (byMarket) {
				LockScreen.launchLock(context, 101);
			} else {
				LockScreen.launchLock(context, 102);
			}
		} else {
			InternalSettingsManager.getInstance(context)
					.disableDeviceAdmin();

			if (byMarket) {
				LockScreen.launchLock(context, 104);
			} else {
				LockScreen.launchLock(context, 105);
			}
		}
	}
}
