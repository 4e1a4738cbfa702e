/*
 * Dispatches on the alarm's action to one of the two licence singletons. It does nothing if that
 * singleton has not been created in this process.
 */
package com.bd.android.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the daily licence alarms that AppUtils.scheduleLicenseCheck sets and re-checks the
 * matching licence.
 */
public final class AlarmReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.bd.android.shared.action.SDK_LICENSE".equals(action)) {
			LicenseActivator activator = LicenseActivator.getInstance(context);
			if (activator != null) {
				// The instance already exists here, so the 0 for free components is ignored and
				// serialTail is passed back unchanged. A licence checked under 24 hours ago is
				// reused without a request.
				LicenseActivator.initWithSerial(context, LicenseActivator.serialTail, 0);
			}
		} else if ("com.bd.android.shared.action.PRODUCT_LICENSE".equals(action)) {
			LicenseProdActivator activator = LicenseProdActivator.getInstance();
			if (activator != null) {
				activator.refresh(null, LicenseAction.CHECK);
			}
		}
	}
}
