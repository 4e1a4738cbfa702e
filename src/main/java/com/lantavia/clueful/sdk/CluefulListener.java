package com.lantavia.clueful.sdk;

import java.util.List;

/**
 * CluefulSdk calls onAppInstalled and onAppRemoved only after initialization and logs any exception
 * they throw.
 */
public interface CluefulListener {

    /**
     * @param categories the privacy categories (Category) from the cloud or the cache
     */
    void onCategoriesUpdated(List categories);

    /**
     * @param packageName
     *            package name of the added app
     */
    void onAppInstalled(String packageName);

    /**
     * @param record record of the removed app
     */
    void onAppRemoved(AppRecord record);

    /**
     * @param code error code
     */
    void onError(int code);

    // called when a scan starts
    void onScanStarted();

    /**
     * @param appRecord record to evaluate
     * @return threat level for the app
     */
    int evaluateApp(AppRecord appRecord);

}
