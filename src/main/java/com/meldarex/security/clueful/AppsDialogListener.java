/*
 * Click listener that asks its AppsActivity to show managed dialog id 3 through
 * Activity.showDialog.
 */
package com.meldarex.security.clueful;

import android.view.View;

final class AppsDialogListener implements View.OnClickListener
{
	final AppsActivity activity;

	AppsDialogListener(AppsActivity appsActivity)
	{
		activity = appsActivity;
	}

	public final void onClick(View view)
	{
		activity.showDialog(3);
	}
}
