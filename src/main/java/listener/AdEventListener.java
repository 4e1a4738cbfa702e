/*
 * Callback interface for ad load, open, close and leave-application events.
 */
package listener;

public interface AdEventListener {
    void onAdClosed();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdLoaded();

    void onAdLeftApplication();
}
