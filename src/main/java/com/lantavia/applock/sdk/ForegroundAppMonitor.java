/*
 * Polls the foreground task on a Timer every 200 ms, using ForegroundPollTask, and keeps the
 * ForegroundListener objects that are told of changes. Listeners can be added and removed at any
 * time under the list's own lock. start and stop control the timer. The fields recording the last
 * package and components start empty; getLastBaseComponent exposes one of them.
 */
package com.lantavia.applock.sdk;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

final class ForegroundAppMonitor implements Runnable {
    List listeners;
    ActivityManager activityManager;
    private Context context;
    String lastPackageName = "";
    ComponentName lastRunningComponent = null;
    ComponentName lastBaseComponent = null;
    private Timer timer = null;

    public ForegroundAppMonitor(Context context, ForegroundListener foregroundListener) {
        this.context = context;
        // The list is always null at this point in the constructor, so a new list is created
        // before the first listener is added.
        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }
        addListener(foregroundListener);
        this.activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public final void addListener(ForegroundListener foregroundListener) {
        // Adding and removing synchronize on the list object itself.
        synchronized (this.listeners) {
            this.listeners.add(foregroundListener);
        }
    }

    public final void removeListener(ForegroundListener foregroundListener) {
        synchronized (this.listeners) {
            this.listeners.remove(foregroundListener);
        }
    }

    /**
     * Cancels any running timer, then executes run, which creates and schedules a fresh Timer, so
     * repeated start calls leave one active timer.
     */
    public final void start() {
        stop();
        new Thread(this).run();
    }

    public final void stop() {
        // The field is not nulled. A cancelled Timer cannot be scheduled again, which is why run
        // always creates a new one.
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    public final ComponentName getLastBaseComponent() {
        return this.lastBaseComponent;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.timer = new Timer();
        // The first poll runs immediately, then polls repeat every 200 ms with fixed delay.
        this.timer.schedule(new ForegroundPollTask(this), 0L, 200L);
    }
}
