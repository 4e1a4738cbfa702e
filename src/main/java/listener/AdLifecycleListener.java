/*
 * Ad event callbacks like AdEventListener, with a click event added.
 */
package listener;

public interface AdLifecycleListener {
    void onAdClicked();

    void onAdClosed();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdLoaded();

    void onAdLeftApplication();
}
