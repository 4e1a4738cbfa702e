// Stand-in for the Play Services availability check (obfuscated name h_2): available (0) when the framework's LocationManager is there, else 1 (missing).
package com.google.android.gms.common;

import android.content.Context;

public final class h_2 {
    private h_2() {
    }

    public static int a(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null ? 0 : 1;
    }
}
