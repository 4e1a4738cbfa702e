// Stand-in for the Play Services ConnectionResult (obfuscated name b_2): the reason a connection failed.
package com.google.android.gms.common;

public final class b_2 {
}
