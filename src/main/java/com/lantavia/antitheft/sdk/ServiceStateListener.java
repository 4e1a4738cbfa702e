/*
 * Singleton phone-state listener that broadcasts SERVICE_STATE_CHANGED each time the radio reports
 * being in service. It reaches a context through the existing InternalSettingsManager, because the
 * listener holds none itself.
 */
package com.lantavia.antitheft.sdk;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

final public class ServiceStateListener extends PhoneStateListener {
    private static ServiceStateListener instance = null;

    public static PhoneStateListener getInstance() {
        if (ServiceStateListener.instance == null) {
            instance = new ServiceStateListener();
        }
        return instance;
    }

    @Override
    public final void onCallStateChanged(final int state,
                                         final String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
    }

    @Override
    public final void onServiceStateChanged(final ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);

        if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
            final Intent intent = new Intent(
                    ConstantsHolder.SERVICE_STATE_CHANGED);
            // Called with a null context, so a broadcast goes out only when settings returns an
            // instance; a null result sends nothing.
            final InternalSettingsManager settings = InternalSettingsManager
                    .getInstance((Context) null);

            if (settings != null) {
                settings.getContext().sendBroadcast(intent);
            }
        }
    }

}
