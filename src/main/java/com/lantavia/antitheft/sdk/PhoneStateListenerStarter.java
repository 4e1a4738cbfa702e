/*
 * Registers the single ServiceStateListener instance with the given telephony manager for
 * service-state changes. The registration happens only when this is run, on whichever thread runs
 * it.
 */
package com.lantavia.antitheft.sdk;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class PhoneStateListenerStarter implements Runnable {
	final BDIntentReceiver receiver;
	final TelephonyManager telephonyManager;

	PhoneStateListenerStarter(BDIntentReceiver owner,
			TelephonyManager localTelephonyManager) {
		this.receiver = owner;
		this.telephonyManager = localTelephonyManager;
	}

	public final void run() {
		telephonyManager.listen(
				ServiceStateListener.getInstance(),
				PhoneStateListener.LISTEN_SERVICE_STATE);
	}
}
