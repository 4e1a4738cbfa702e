/*
 * Runs a static ForegroundAppMonitor while the device user is in the foreground and the screen is
 * on. When a locked package comes to the foreground, or the screen turns on over one, it posts a
 * lock check to the front of the main thread queue. The user foreground flag is saved in
 * userstate.xml so it survives the service being recreated. START_STICKY asks the system to
 * recreate the service after it is killed.
 */
package com.lantavia.applock.sdk;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Service which monitors foreground applications
 * and controls active lock.
 */
public class PollingService extends Service implements ForegroundListener {

	/** Foreground monitor to observe task changes. */
	public static ForegroundAppMonitor monitor = null;

	/** Foreground state on user change. */
	private boolean userForeground = true;

	/**
	 * Binding is not supported.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Called on first time construction. Service monitoring
	 * starts here but will be paused if user is in background.
	 * Also allocates the foreground monitor.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Restores the saved flag, defaulting to true on the first start.
		userForeground = getSharedPreferences("userstate.xml",
				Context.MODE_PRIVATE).getBoolean("state", true);
		if (monitor == null) {
			monitor = new ForegroundAppMonitor(getApplicationContext(), this);
		}
	}

	/**
	 * Called on every command sent to polling service.
	 * Handles operations as user change and/or turning screen
	 * off/on.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onDestroy sets the monitor to null, so a command arriving after a recreate builds it
		// again here.
		if (monitor == null) {
			monitor = new ForegroundAppMonitor(getApplicationContext(), this);
		}
		
		// A null intent is handled like an explicit restart.
		final String action =
				(intent != null ? intent.getAction() : "restart");

		if (Intent.ACTION_USER_FOREGROUND.equals(action)) {
			userForeground = true;
			getSharedPreferences("userstate.xml", Context.MODE_PRIVATE).edit().putBoolean("state", userForeground).commit();
			monitor.start();
		} else if (Intent.ACTION_USER_BACKGROUND.equals(action)) {
			userForeground = false;
			getSharedPreferences("userstate.xml", Context.MODE_PRIVATE).edit().putBoolean("state", userForeground).commit();
			monitor.stop();
		} else if (Intent.ACTION_SCREEN_ON.equals(action) && userForeground) {
			/* would only occur while user is in foreground */
			final ComponentName component = monitor.getLastBaseComponent();
			if (component != null) {
				if (AppLockManager.getInstance(this).isLocked(
						component.getPackageName())) {
					// Posting at the front of the queue runs the check before other pending main
					// thread work.
					new Handler(getMainLooper()).postAtFrontOfQueue(
							new ForegroundCheckTask(this, component));
				}
			}
			monitor.start();
		} else if (Intent.ACTION_SCREEN_OFF.equals(action) && userForeground) {
			// Screen events are ignored while the user is in the background, so the monitor stays
			// stopped then.
			LockScreen.resetLastUnlock();
			monitor.stop();
		} else if ("restart".equals(action)) {
			monitor.start();
		} else if (Intent.ACTION_TIME_CHANGED.equals(action)
				|| "android.intent.action.ACTION_TIME_CHANGED".equals(action)) {
			// Both the framework constant and the literal action string are accepted; either one
			// restarts the monitor and resets the last unlock.
			monitor.start();
			LockScreen.resetLastUnlock();
		}

		/* restart service if terminated */
		return Service.START_STICKY;
	}

	/**
	 * Stops monitoring and persists user state.
	 * If applications are locked, tries to restart the
	 * polling service.
	 */
	@Override
	public void onDestroy() {
		getSharedPreferences("userstate.xml", Context.MODE_PRIVATE).edit().putBoolean("state", userForeground).commit();
		if (monitor != null) {
			monitor.stop();
			monitor = null;
		}

		/* restart service if terminated and Locker is running */
		if (AppLockManager.getInstance(this).hasLockedApps()) {
			// The service restarts itself only while at least one app is locked, using the restart
			// action handled in onStartCommand.
			final Intent rebootIntent = new Intent(getApplicationContext(),
					PollingService.class);
			rebootIntent.setAction("restart");
			startService(rebootIntent);
		}

		super.onDestroy();
	}

	/** 
	 * Called by monitor when foreground application changes.
	 * If application is locked, triggers lock verification task.
	 */
	@Override
	public final void onTaskChanged(final ComponentName c) {
		// Foreground changes post ForegroundRecheckTask, while the screen-on path posts
		// ForegroundCheckTask.
		if (AppLockManager.getInstance(this).isLocked(c.getPackageName())) {
			new Handler(getMainLooper()).postAtFrontOfQueue(
					new ForegroundRecheckTask(this, c));
		}
	}

	@Override
	public final void onTaskNameChanged(String task) {
	}

	@Override
	public final void onBaseTaskChanged(String task) {
	}

}
