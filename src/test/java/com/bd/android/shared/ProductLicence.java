/*
 * Lets tests in other packages switch the SDK gate's offline mode. True opens it for every module,
 * as a product licence with time left would.
 */
package com.bd.android.shared;

/**
 * For tests in other packages: what a product licence with time left (or an expired one) leaves in
 * the SDK licence gate.
 */
public final class ProductLicence {
    private ProductLicence() {
    }

    public static void timeLeft(boolean timeLeft) {
        LicenseActivator.getInstance(null).setOffline(timeLeft);
    }
}
