/*
 * Receives a license check result and, only when the result code is 200, has the stored
 * AlarmReceiver show its license notification using the stored context.
 */
package com.meldarex.security;

import android.content.Context;

import com.bd.android.shared.LicenseListener;

final class AlarmCallback implements LicenseListener
{
	final AlarmReceiver receiver;
	private Context context;

	public AlarmCallback(AlarmReceiver alarmReceiver, Context context)
	{
		this.receiver = alarmReceiver;
		this.context = context;
	}

	@Override
	public final void onLicenseResult(int result)
	{
		if (result == 200)
		{
			receiver.showLicenseNotification(context);
		}
	}
}
