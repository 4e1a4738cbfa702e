/*
 * Clears the new-app mark of every app in the scan results for the activity's current filter. It
 * looks up resultsByRisk with that filter and passes each app's appName to
 * CluefulScanManager.forgetNewApp.
 */
package com.meldarex.security.clueful;

import java.util.List;

import com.lantavia.clueful.sdk.AppRecord;

final class AppsUpdateRunnable implements Runnable
{
	final AppsActivity activity;

	AppsUpdateRunnable(AppsActivity appsActivity)
	{
		activity = appsActivity;
	}

	public final void run()
	{
		@SuppressWarnings("unchecked")
		List<AppRecord> results = ((List<AppRecord>)CluefulScanManager.getInstance().resultsByRisk.get(activity.filter));
		
		if((results != null))
		{
			for(int n = 0; n < results.size(); n++)
			{
				AppRecord app = null;
				
				// An exception from get leaves app null, so that index is skipped rather than
				// ending the loop.
				try
				{
					app = results.get(n);
				}
				catch(Exception e)
				{
				}
				
				if(app != null)
				{
					CluefulScanManager.forgetNewApp(app.appName);
				}
			}
		}
	}
}
