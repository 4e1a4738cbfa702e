/*
 * Connects a mount-time scan to BDScanOnMountService. It forwards progress, broadcasts the final
 * result list, and then stops the service, which makes its onDestroy call cancelScan with this
 * listener.
 */
package com.lantavia.scanner;

import java.util.ArrayList;

final class MountScanListener implements ScanCallback {
    final BDScanOnMountService service;

    MountScanListener(final BDScanOnMountService service) {
        this.service = service;
    }

    @Override
    public final void onProgress(final int progressType, final String packageName, final int progress) {
        service.broadcastProgress(progressType, packageName, progress);
    }

    @Override
    public final void onResult(final ArrayList<ResultInfo> alResult) {
        service.broadcastResult(alResult);
        service.stopSelf();
    }
}
