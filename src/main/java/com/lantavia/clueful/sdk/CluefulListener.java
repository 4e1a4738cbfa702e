package com.lantavia.clueful.sdk;

import java.util.List;

/**
 * CluefulSdk calls onMessage and onAppChanged only after initialization and logs any exception
 * they throw.
 */
public interface CluefulListener {

    /**
     * @param categories the privacy categories (Category) from the cloud or the cache
     */
    void onAppsUpdated(List categories);

    /**
     * @param message
     *            message text
     */
    void onMessage(String message);

    /**
     * @param record updated record
     */
    void onAppChanged(AppRecord record);

    /**
     * @param code error code
     */
    void onError(int code);

    // called when a scan starts
    void onScanFinished();

    /**
     * @param appRecord record to evaluate
     * @return threat level for the app
     */
    int evaluateApp(AppRecord appRecord);

}
