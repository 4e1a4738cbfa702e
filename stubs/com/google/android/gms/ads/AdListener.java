// Stand-in for the Play Services ads listener base class; no ads service here.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Ad closed. */
    public void onAdClosed() {
    }

    /** Ad failed to load with the given error code. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** Ad opened. */
    public void onAdOpened() {
    }

    /** Ad loaded. */
    public void onAdLoaded() {
    }

    /** User left the application. */
    public void onAdLeftApplication() {
    }
}
