/*
 * Click listener that asks its AppDetailsActivity to show managed dialog id 3 through
 * Activity.showDialog.
 */
package com.meldarex.security.clueful;

import android.view.View;

final class AppDetailsDialogListener implements View.OnClickListener
{
	final AppDetailsActivity activity;

	AppDetailsDialogListener(AppDetailsActivity appDetailsActivity)
	{
		activity = appDetailsActivity;
	}

	public final void onClick(View view)
	{
		activity.showDialog(3);
	}
}
