/*
 * Answers license queries from another app on the IntentService worker thread. For the
 * CHECK_LICENSE action it reads a ResultReceiver from the intent extras and sends back whether a
 * licensed feature is allowed. Every exception is caught and logged, so a failing request sends
 * nothing back to the caller.
 */
package com.meldarex.security;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.AppUtils;

public class RemoteService extends IntentService
{

	public RemoteService()
	{
		super("RemoteService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			AppUtils.logError("RemoteService", "LOG_GEO : AM INTRAT IN REMOTE_SERVICE ! ");
			final String action = intent.getAction();

			if (action != null)
			{
				try
				{
					if (action.equals("com.meldarex.security.CHECK_LICENSE"))
					{
						// The other package's context supplies the class loader that the extras
						// need to unparcel its ResultReceiver.
						Context mc = createPackageContext("com.lantavia.antivirus",
								Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
						if (mc != null)
						{
							ClassLoader cl = mc.getClassLoader();
							Bundle extras = intent.getExtras();
							extras.setClassLoader(cl);

							ResultReceiver rec = (ResultReceiver) extras.getParcelable("receiver");
							if (rec != null)
							{
								LicenseManager licenseManager2 = LicenseManager.getExistingInstance();
								boolean free_ok = licenseManager2.isFeatureAllowed(14);
								Bundle b = new Bundle();
								b.putBoolean("scan_enabled", free_ok);
								// Result code 1 with the key scan_enabled carries the answer; a
								// missing receiver means no reply at all.
								rec.send(1, b);
								AppUtils.logError("RemoteService", "LOG_GEO : AM TRIMIS IN AV_FREE STATUS : "
										+ free_ok);
							}
						}

					}
				}
				catch (Exception e)
				{
					ErrorReporter.logError("Error in RemoteService : " + e.toString());
				}

			}
		}
	}

}
