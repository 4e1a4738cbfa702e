// Stand-in for the Play Services connection-failed listener (obfuscated name e_2).
package com.google.android.gms.common;

public interface e_2 {
    /** The connection failed. */
    void a(b_2 result);
}
