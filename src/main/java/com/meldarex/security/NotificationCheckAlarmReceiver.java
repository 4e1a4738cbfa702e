/*
 * On every delivery it ignores the intent's contents and hands the work to the static
 * NotificationQueue.processPending.
 */
package com.meldarex.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The NotificationQueue alarm: flushes the halves that waited too long for their pair.
 */
public class NotificationCheckAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationQueue.processPending();
	}
}
