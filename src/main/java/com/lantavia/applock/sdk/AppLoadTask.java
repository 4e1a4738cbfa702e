/*
 * Lists launchable applications in the background and reports each package to the manager on the
 * main thread. The loading is bracketed by onLoadStarted and onLoadFinished calls to every
 * registered listener.
 */
package com.lantavia.applock.sdk;

import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;

import com.bd.android.shared.AppUtils;

import java.util.List;

final class AppLoadTask extends AsyncTask {
	final AppLockManager manager;

	AppLoadTask(AppLockManager m) {
		manager = m;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		final List apps = AppUtils.getLaunchableApps(manager.context);
		for (Object obj : apps) {
			ApplicationInfo info = (ApplicationInfo) obj;

			final AppEntry entry = new AppEntry();
			entry.packageName = info.packageName;
			entry.locked = manager.isPackageLocked(info.packageName);
			entry.label = info.loadLabel(manager.packageManager).toString();

			// Each entry is published on its own, so the list grows one package at a time as
			// onProgressUpdate runs.
			publishProgress(new AppEntry[]{entry});
		}

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		for (Object listener : manager.listeners) {
			if (listener != null) {
				((AppLockListener) listener).onLoadFinished();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		final AppEntry entry = ((AppEntry[]) values)[0];
		if (entry != null) {
			// Only the package name is passed on; onPackageAdded queries the package manager again
			// and builds its own entries.
			manager.onPackageAdded(entry.packageName);
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		for (Object listener : manager.listeners) {
			if (listener != null) {
				((AppLockListener) listener).onLoadStarted();
			}
		}
	}

}
