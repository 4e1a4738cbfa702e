// Stand-in for the Play Services connection callbacks (obfuscated name d_2).
package com.google.android.gms.common;

public interface d_2 {
    /** Connected. */
    void d();

    /** Disconnected. */
    void e();
}
