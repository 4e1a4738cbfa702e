/*
 * Brings up the home screen from the AutoAnswerService, then clears the intercepted-call flag and
 * locks without a password. It first starts the resolved default home activity, but only if that
 * default is one of the listed home activities. Otherwise, or if that start throws, it starts the
 * first listed home activity that launches.
 */
package com.lantavia.antitheft.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

final class HomeLauncher implements Runnable {
	final AutoAnswerService service;

	HomeLauncher(AutoAnswerService owner) {
		this.service = owner;
	}

	public final void run() {
		Boolean defaultIsHome = false;
		ComponentName oldComponentName = null;
		Context context = this.service;
		PackageManager packageManager = context.getPackageManager();
		Intent startIntent = new Intent(Intent.ACTION_MAIN)
		.addCategory(Intent.CATEGORY_HOME)
		.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		ResolveInfo defaulthomeActivity = packageManager.resolveActivity(startIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if (defaulthomeActivity != null && defaulthomeActivity.activityInfo != null)
			oldComponentName = new ComponentName(defaulthomeActivity.activityInfo.packageName, defaulthomeActivity.activityInfo.name);

		Intent temp = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);

		List<ResolveInfo> homeActivities = packageManager.queryIntentActivities(temp, PackageManager.MATCH_DEFAULT_ONLY);
		// defaultIsHome is set only when the resolved default is itself one of the listed home
		// activities.
		for (ResolveInfo info : homeActivities) {
			if ((oldComponentName != null) && (oldComponentName.compareTo(new ComponentName(info.activityInfo.packageName, info.activityInfo.name)) == 0)) {
				defaultIsHome = true;
				break;
			}
		}
		boolean useFallback = false;
		if (defaultIsHome) {
			try {
				// Any exception here, for example no matching activity, switches to the fallback
				// instead of ending the run.
				context.startActivity(startIntent);
			} catch (Exception e) {
				useFallback = true;
			}
		}
		else
			useFallback = true;

		// Fall back to starting the first home activity that can be launched
		if (useFallback) {
			// Each candidate is started by its explicit component, in query order. One that throws
			// is skipped and the next is tried. If none start, nothing is shown.
			for (ResolveInfo info : homeActivities) {
				ComponentName tempComponentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
				Intent tempIntent = new Intent().setComponent(tempComponentName).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				try {
					context.startActivity(tempIntent);
					break;
				} catch (Exception e) {
				}
			}

		}
		// Runs whether or not any home activity was started.
		this.service.antiTheft.setLastCallIntercepted(false);
		LockManager.getInstance().lockWithoutPassword();
	}
}
