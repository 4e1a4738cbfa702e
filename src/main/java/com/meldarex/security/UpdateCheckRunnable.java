/*
 * Runnable that starts an update check on the given checker, passing the application context
 * instead of the context it was built with.
 */
package com.meldarex.security;

import android.content.Context;

final class UpdateCheckRunnable implements Runnable
{
	final UpdateChecker checker;
	final Context context;
	
	UpdateCheckRunnable(UpdateChecker checker, Context context) {
		this.checker = checker;
		this.context = context;
	}

	@Override
	public final void run()
	{
		UpdateChecker.startUpdateCheck(checker, context.getApplicationContext());
	}
}
