// Stand-in for the Play Services ConnectionResult: the reason a connection failed.
package com.google.android.gms.common;

/**
 * The library's class also defines the failure codes, such as SERVICE_MISSING (1), which this stub
 * leaves out.
 */
public final class ConnectionResult {
    /** The services are available. */
    public static final int SUCCESS = 0;
}
