/*
 * Starts an update check from a broadcast: onReceive posts UpdateCheckRunnable onto the main
 * thread, and startUpdateCheck fills the checker's shared context, settings and installed
 * versionCode before running UpdateCheckTask.
 */
package com.meldarex.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.bd.android.shared.AppUtils;

public class UpdateChecker extends BroadcastReceiver
{

	Context context = null;
	int versionCode = 0;
	AppSettings settings = null;

	static void startUpdateCheck(UpdateChecker checker, Context context)
	{
		// A null context or no network skips the check entirely and leaves the fields unchanged.
		if (context != null)
		{
			checker.context = context;
			checker.settings = AppSettings.getExistingInstance();
			if (AppUtils.isNetworkAvailable(context))
			{
				try
				{
					checker.versionCode = checker.context.getPackageManager()
							.getPackageInfo(checker.context.getPackageName(), 0).versionCode;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					// An unknown package leaves versionCode at 0, and the task still runs.
					checker.versionCode = 0;
				}
				new UpdateCheckTask(checker).execute(new Void[0]);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppUtils.logError("BDAPP", "main.UpdateChecker onReceive");
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new UpdateCheckRunnable(this, context));
	}

}
