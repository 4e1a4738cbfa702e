/*
 * Relays Google Mobile Ads AdListener callbacks to an AdLifecycleListener, mostly one-for-one with
 * the error code passed through unchanged; the SDK's open event is reported as two client
 * callbacks.
 */
package adapters;

import listener.AdLifecycleListener;

// forwards the ad listener callbacks to the client's listener
final class AdListenerAdapter extends com.google.android.gms.ads.AdListener {
    private final AdHolder adHolder;
    private final AdLifecycleListener adListener;

    public AdListenerAdapter(AdHolder holderReference, AdLifecycleListener clientListener) {
        this.adHolder = holderReference;
        this.adListener = clientListener;
    }

    @Override
    public final void onAdClosed() {
        this.adListener.onAdClosed();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        this.adListener.onAdFailedToLoad(errorCode);
    }

    /**
     * Each open is reported as onAdClicked and then onAdOpened, always in that order, so a
     * listener that counts clicks gets one per opened ad.
     */
    @Override
    public final void onAdOpened() {
        this.adListener.onAdClicked();
        this.adListener.onAdOpened();
    }

    @Override
    public final void onAdLoaded() {
        this.adListener.onAdLoaded();
    }

    @Override
    public final void onAdLeftApplication() {
        this.adListener.onAdLeftApplication();
    }
}
