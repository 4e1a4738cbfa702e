/*
 * Dialog button listener that does nothing, so pressing the button only has the dialog's default
 * effect.
 */
package com.meldarex.security.clueful;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener
{
	final AppDetailsActivity activity;

	NoOpDialogListener(AppDetailsActivity appDetailsActivity)
	{
		activity = appDetailsActivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i)
	{
	}
}
