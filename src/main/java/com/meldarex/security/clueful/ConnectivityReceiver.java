/*
 * Waits for connectivity to return after an offline scan error, then hands control back to the
 * CluefulScanManager singleton once.
 */
package com.meldarex.security.clueful;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bd.android.shared.AppUtils;

/**
 * Registered by CluefulScanManager.onError(-2) while offline. When the network is back it asks the
 * manager's handler to unregister it (message 1) and runs the scan again.
 */
final class ConnectivityReceiver extends BroadcastReceiver
{
	private boolean reconnected = false;

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// Only the first change that finds the network acts; later ones arrive before message 1
		// has unregistered this receiver.
		if (reconnected == false && AppUtils.isNetworkAvailable(context))
		{
			// The flag is set before the work starts, so a broadcast handled after this one
			// returns at once.
			reconnected = true;
			CluefulScanManager manager = CluefulScanManager.getInstance();
			manager.handler.sendEmptyMessage(1);
			// The rescan is requested right after the unregister message is queued, without
			// waiting for it.
			manager.refreshScan();
		}
	}
}
