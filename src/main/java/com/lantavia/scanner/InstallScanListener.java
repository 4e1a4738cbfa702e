/*
 * Connects an install-time scan to BDScanOnInstallService. Each progress update becomes a progress
 * broadcast, and the final result list is broadcast with the replacing flag the listener was built
 * with. The service is then stopped.
 */
package com.lantavia.scanner;

import java.util.ArrayList;

final class InstallScanListener implements ScanCallback {
    final BDScanOnInstallService service;

    private boolean replacing = false;

    public InstallScanListener(final BDScanOnInstallService service, boolean replacing) {
        this.service = service;
        this.replacing = replacing;
    }

    @Override
    public final void onProgress(final int progressType, final String packageName, final int progress) {
        service.broadcastProgress(progressType, packageName, progress);
    }

    @Override
    public final void onResult(final ArrayList<ResultInfo> alResult) {
        service.broadcastResult(alResult, replacing);
        // Stopping here ends the service once the single result has been broadcast.
        service.stopSelf();
    }
}
