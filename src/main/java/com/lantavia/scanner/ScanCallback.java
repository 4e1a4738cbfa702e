/*
 * Receives scan progress updates and then one final list of results.
 */
package com.lantavia.scanner;

import java.util.ArrayList;

public interface ScanCallback {
    void onProgress(final int progressType, final String packageName, final int progress);
    void onResult(final ArrayList<ResultInfo> alResult);
}
