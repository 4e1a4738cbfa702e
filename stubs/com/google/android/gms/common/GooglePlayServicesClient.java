// Stand-in for the Play Services client callbacks: connection and connection failure.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {
    /** Told of connecting and disconnecting. */
    interface ConnectionCallbacks {
        /** Connected. */
        void onConnected(Bundle connectionHint);

        /** Disconnected. */
        void onDisconnected();
    }

    /** Told of a failed connection. */
    interface OnConnectionFailedListener {
        /** The connection failed. */
        void onConnectionFailed(ConnectionResult result);
    }
}
