/*
 * Handles device-admin callbacks. It shows the app lock screen when someone asks to disable admin
 * while an app-lock secret is set. It counts failed system unlocks and reports the count after the
 * next successful unlock, and it passes admin status codes to the listeners kept by settings. A
 * receiver has no context at construction, so each callback fetches settings on first use.
 */
package com.lantavia.antitheft.sdk;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.bd.android.shared.AnalyticsTracker;
import com.lantavia.applock.sdk.LockScreen;

public class DeviceAdminStatusReceiver extends DeviceAdminReceiver {
	private InternalSettingsManager settings = null;

	@Override
	public CharSequence onDisableRequested(final Context context,
			final Intent intent) {
		if (settings == null) {
			settings = InternalSettingsManager.getInstance(context);
		}

		// The lock screen appears only when a secret is set, but the warning text is returned in
		// both cases.
		if (settings.getAppLockSecret().length() > 0) {
			LockScreen.launchLock(context, 103);
		}

		return context.getString(StringIds.disableAdminWarning);
	}

	@Override
	public void onPasswordSucceeded(final Context context, final Intent intent) {
		if (settings == null) {
			settings = InternalSettingsManager.getInstance(context);
		}

		// Sent straight to listeners, so it does not pass through AntiTheftManager.onStatus, which
		// would turn 800 into unlockDevice.
		settings.notifyListeners(800);

		super.onPasswordSucceeded(context, intent);

		// The count is sent and reset only when the analytics tracker exists; otherwise it keeps
		// growing and is reported after a later success.
		if (settings.getUnlockFailures() != 0) {
			final AnalyticsTracker analytics = AnalyticsTracker.getInstance();
			if (analytics != null) {
				analytics.sendEvent("wrong_pin",
						"check",
						"system_unlock",
						settings.getUnlockFailures());
				settings.resetUnlockFailures();
			}
		}
	}

	@Override
	public void onPasswordFailed(final Context context, final Intent intent) {
		super.onPasswordFailed(context, intent);

		if (settings == null) {
			settings = InternalSettingsManager.getInstance(context);
		}

		// One increment per failed attempt; onPasswordSucceeded reads the total and clears it.
		settings.incrementUnlockFailures();
	}

	@Override
	public void onEnabled(final Context context, final Intent intent) {
		if (context == null || intent == null) {
			return;
		}
		super.onEnabled(context, intent);
		if (settings == null) {
			settings = InternalSettingsManager.getInstance(context);
		}
		// Enabling and disabling are reported as 713 and 714 through the same listener channel.
		settings.notifyListeners(713);
	}

	@Override
	public void onDisabled(final Context context, final Intent intent) {
		if (context == null || intent == null) {
			return;
		}
		super.onDisabled(context, intent);
		if (settings == null) {
			settings = InternalSettingsManager.getInstance(context);
		}
		settings.notifyListeners(714);
	}
}
