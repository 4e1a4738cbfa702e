/*
 * Answers license queries from another package on a background thread. For the
 * CHECK_CLUEFUL_LICENSE action it replies through the caller's ResultReceiver with code 2 and an
 * enabled flag read from LicenseManager. Any exception, including a missing package, is logged and
 * the request is dropped without a reply.
 */
package com.meldarex.security;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.AppUtils;

public class CluefulRemoteService extends IntentService {

	public CluefulRemoteService() {
		// IntentService uses this name for its worker thread.
		super("CluefulRemoteService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent == null) {
			return;
		}

		AppUtils.logError("CluefulRemoteService", "AM INTRAT IN CLUEFUL_REMOTE_SERVICE ! ");

		final String action = intent.getAction();
		
		if (action == null) {
			return;
		}

		try {

			if (action.equals("com.meldarex.security.CHECK_CLUEFUL_LICENSE")) {
				/*
				 * The caller passes a ResultReceiver from its own package, so
				 * the extras are read with that package's class loader. The
				 * reply tells whether the Clueful feature is allowed.
				 */

				Context cluefulContext = createPackageContext(
						"com.lantavia.clueful",
						Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
				// When the package is not installed, createPackageContext throws, and the catch
				// below logs it.
				if (cluefulContext == null) {
					return;
				}
				ClassLoader cl = cluefulContext.getClassLoader();

				Bundle data = intent.getExtras();
				data.setClassLoader(cl);
				ResultReceiver receiver = data
						.getParcelable("receiver");

				// No reply is sent when the caller left no receiver.
				if (receiver != null) {
					data = new Bundle();
					data.putBoolean(
							"enabled",
							LicenseManager.getExistingInstance()
									.isFeatureAllowed(32));
					receiver.send(2, data);
				}
			}

		} catch (Exception e) {
			ErrorReporter.logError("Error in CluefulRemoteService : " + e.toString());
		}

	}

}
