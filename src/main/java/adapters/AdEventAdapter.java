/*
 * Relays each of the five Google Mobile Ads AdListener callbacks it overrides to the same-named
 * method of an AdEventListener, passing the error code through unchanged, so client code receives
 * ad lifecycle events without depending on the SDK listener type.
 */
package adapters;

import listener.AdEventListener;

// forwards the ad listener callbacks to the client's event listener
final class AdEventAdapter extends com.google.android.gms.ads.AdListener {
    private final AdHolder adHolder;
    private final AdEventListener adEventListener;

    /**
     * Neither argument is checked; with a null listener every callback throws NullPointerException
     * when the SDK invokes it.
     */
    public AdEventAdapter(AdHolder holderReference, AdEventListener aEventListener) {
        this.adHolder = holderReference;
        this.adEventListener = aEventListener;
    }

    @Override
    public final void onAdClosed() {
        this.adEventListener.onAdClosed();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        this.adEventListener.onAdFailedToLoad(errorCode);
    }

    @Override
    public final void onAdOpened() {
        this.adEventListener.onAdOpened();
    }

    @Override
    public final void onAdLoaded() {
        this.adEventListener.onAdLoaded();
    }

    @Override
    public final void onAdLeftApplication() {
        this.adEventListener.onAdLeftApplication();
    }
}
