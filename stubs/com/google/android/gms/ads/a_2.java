// Stand-in for the Play Services ads listener base class (obfuscated name a_2); no ads service here.
package com.google.android.gms.ads;

public abstract class a_2 {
    /** Ad closed. */
    public void a() {
    }

    /** Ad failed to load with the given error code. */
    public void a(int errorCode) {
    }

    /** Ad opened. */
    public void b() {
    }

    /** Ad loaded. */
    public void c() {
    }

    /** User left the application. */
    public void d() {
    }
}
