package com.lantavia.clueful.sdk;

import java.util.List;

/**
 * CluefulSdk calls onMessage and onAppChanged only after initialization and logs any exception
 * they throw.
 */
public interface CluefulListener {

    void onDataCached();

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

    /**
     * @param modifiedPackages scanned packages
     */
    void onScanFinished(List modifiedPackages);

    /**
     * @param appRecord record to evaluate
     * @return threat level for the app
     */
    int evaluateApp(AppRecord appRecord);

}
