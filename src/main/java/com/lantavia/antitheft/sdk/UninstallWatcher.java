/*
 * On devices older than Jelly Bean, clears logcat and then follows it on a background thread,
 * looking for lines that show this package being removed, and turns each one into an
 * ACTION_UNINSTALL_COMMAND broadcast for UninstallReceiver. On Jelly Bean or newer every entry
 * point stops the service at once. On older devices, destroying the service while device admin is
 * active starts it again. The service thread and the reader thread share logProcess and
 * watcherThread.
 */
package com.lantavia.antitheft.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import com.bd.android.shared.AppUtils;

public class UninstallWatcher extends Service {
	static final String clearLogCommand[] = new String[] { "logcat", "-c" };
	/**
	 * Selects ActivityManager messages at info level and PackageManager messages at warning level,
	 * silencing all other tags.
	 */
	static final String watchLogCommand[] = new String[] { "logcat",
			"ActivityManager:I PackageManager:W *:S" };

	Process logProcess = null;

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		if (AppUtils.isJellyBeanOrNewer()) {
			stopSelf();
		} else {
			startWatcher();
		}
	}

	@Override
	public void onDestroy() {
		if (AppUtils.debugEnabled) {
			Log.d("BDAPP", "uninstall destroy");
		}

		// On older devices an active admin makes the service start itself again right after
		// tearing down its watcher; without admin it simply ends.
		if (AppUtils.isJellyBeanOrNewer()) {
			stopWatcher();
			super.onDestroy();
		} else {
			final InternalSettingsManager settings = InternalSettingsManager
					.getInstance(UninstallWatcher.this);

			if (settings == null || !settings.isAdminActive()) {
				super.onDestroy();
				stopWatcher();
			} else {
				stopWatcher();
				startService(new Intent(this, UninstallWatcher.class));
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		int retCode = START_STICKY;
		if (AppUtils.isJellyBeanOrNewer()) {
			stopSelf();
			retCode = START_NOT_STICKY;
		}
		return retCode;
	}

	private volatile Thread watcherThread = null;

	/**
	 * Only one reader thread runs at a time; calling this while one exists does nothing.
	 */
	final void startWatcher() {
		if (watcherThread == null) {
			final ProcessOutputReader runner = new ProcessOutputReader();
			watcherThread = new Thread(runner);
			watcherThread.setName("UninstallService");
			watcherThread.start();
		}
	}

	/**
	 * Interrupting the thread does not wake a blocked readLine, so the logcat process is destroyed
	 * too, which ends its output stream and lets the reader loop see the interrupt.
	 */
	final void stopWatcher() {
		if (watcherThread != null) {
			watcherThread.interrupt();
			watcherThread = null;
		}
		if (logProcess != null) {
			logProcess.destroy();
			logProcess = null;
		}
	}

	private void restartWatcher() {
		stopWatcher();
		startWatcher();
	}

	// ProcessOutputReader hands its log lines and its failures back through these two.
	static void handleLogLine(final UninstallWatcher watcher, final String line) {
		watcher.checkLogLine(line);
	}

	static void handleReaderFailure(final UninstallWatcher watcher) {
		watcher.restartWatcher();
	}

	// A log line about removing this package means an uninstall attempt.
	private void checkLogLine(final String line) {
		// A DELETE intent for this package is reported as a non-market removal; the package
		// manager's refusal because of active device admin is reported as a market removal.
		if (line.contains("act=android.intent.action.DELETE dat=package:"
				+ getPackageName())) {
			sendUninstallBroadcast(false);
		} else if (line.contains("Not removing package " + getPackageName()
				+ ": has active device admin")) {
			sendUninstallBroadcast(true);
		}
	}

	final void sendUninstallBroadcast(final boolean fromMarket) {
		final Intent uninstallIntent = new Intent(
				ConstantsHolder.ACTION_UNINSTALL_COMMAND);
		uninstallIntent.putExtra(ConstantsHolder.EXTRA_FROM_MARKET, fromMarket);
		// Limits delivery to this app's own receivers.
		uninstallIntent.setPackage(getPackageName());
		sendBroadcast(uninstallIntent);
	}

	private class ProcessOutputReader implements Runnable {
		@Override
		public void run() {
			boolean success = false;
			BufferedReader reader = null;

			if (AppUtils.debugEnabled) {
				Log.d("BDAPP", "uninstall in run loop");
			}

			// Each pass starts logcat if needed, first clearing the old log and then following the
			// filtered stream, and reads lines until the stream ends. On any exception it cleans
			// up, waits 2 seconds and tries again.
			while (!Thread.interrupted()) {
				try {
					if (logProcess == null) {
						logProcess = Runtime.getRuntime().exec(
								clearLogCommand);
						logProcess.waitFor();
						logProcess = null;
						logProcess = Runtime.getRuntime().exec(
								watchLogCommand);
					}

					if (reader == null) {
						reader = new BufferedReader(new InputStreamReader(
								logProcess.getInputStream()));
					}

					String line = null;

					while ((line = reader.readLine()) != null) {
						checkLogLine(line);
					}// end of while((line = reader.readLine()) != null)

					// Reached only when the stream ended without an exception.
					success = true;

				} catch (final Exception ex) {
				}

				if (!success) {
					if (AppUtils.debugEnabled) {
						Log.d("BDAPP",
								"detected no process, rec. in 2 sec...");
					}

					if (logProcess != null) {
						logProcess.destroy();
						logProcess = null;
					}
					
					if (reader != null) {
						try {
							reader.close();
						} catch (final Exception e1) {
						}
						reader = null;
					}

					try {
						// An interrupt during the wait, as from stopWatcher, breaks out and ends
						// the thread.
						Thread.sleep(2000);
					} catch (final Exception ex) {
						break;
					}
					
					continue;
				}

				// the log stream ended, start watching again on a new thread,
				// unless stopWatcher ended it
				if (!Thread.currentThread().isInterrupted()) {
					restartWatcher();
				}
				return;
			}
		}
	}
}
