/*
 * Runs a background loop that hands batches of queued PackageInfo objects to
 * CluefulSdk.updateApps. Producers call enqueue, enqueueAll or enqueueEnd (which adds a null
 * entry); each holds the thread's monitor and notifies it. run drains the queue into a local
 * buffer under the same lock and processes it outside the lock. When the queue stays empty through
 * a 20-second wait, the result of the service's stopSelfWithStartId decides whether the loop ends,
 * just as requestStop ends it.
 */
package com.lantavia.clueful.sdk;

import android.content.pm.PackageInfo;

import com.bd.android.shared.ConfigException;
import com.bd.android.shared.ErrorReporter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

final class PackageScanThread extends Thread {
    final CluefulService owner;
    CluefulService service;
    private List pending;
    private CluefulSdk processor;
    private volatile boolean stopped = false;

    public PackageScanThread(CluefulService owner,
                             CluefulService service,
                             CluefulSdk processor) {
        super();
        this.owner = owner;
        this.service = service;
        this.processor = processor;
        this.pending = new LinkedList();
    }

    public final synchronized void enqueue(PackageInfo pi) {
        try {
            pending.add(pi);
            this.notify();
        } catch (Throwable ex) {
            ErrorReporter.logError(ex.toString());
        }
    }

    public final synchronized void enqueueAll(List list) {
        try {
            pending.addAll(list);
            this.notify();
        } catch (Throwable ex) {
            ErrorReporter.logError(ex.toString());
        }
    }

    public final synchronized void enqueueEnd() {
        try {
            pending.add(null);
            this.notify();
        } catch (Throwable ex) {
            ErrorReporter.logError(ex.toString());
        }
    }

    public final synchronized void requestStop() {
        stopped = true;
        this.notify();
    }

    @Override
    public final void run() {
        List buffer = new ArrayList(64);
        while (!stopped) {
            synchronized (this) {
                // Only the copy happens under the lock, so producers are not blocked while
                // updateApps runs.
                buffer.addAll(pending);
                pending.clear();
            }

            try {
                if (buffer.size() > 0) {
                    processor.updateApps(buffer);
                    buffer.clear();
                }
            } catch (ConfigException ce) {
                // After a ConfigException the buffer is not cleared, so the same entries are
                // passed again together with the next batch.
                ErrorReporter.logError(ce.toString());
            }

            // sleep until new data arrives
            synchronized (this) {
                while (!stopped && pending.size() == 0) {
                    try {
                        // Wakes on notify, on interrupt or after 20 seconds.
                        this.wait(20 * 1000);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                    // still idle - let the service decide whether to stop
                    if (pending.size() == 0) {
                        // A true result ends both loops; otherwise the thread keeps waiting.
                        stopped = service.stopSelfWithStartId();
                    }
                }
            }
        }
    }
}
