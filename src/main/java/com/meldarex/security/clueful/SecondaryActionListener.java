/*
 * Click listener that sends the click to the details fragment's host as its secondary action.
 */
package com.meldarex.security.clueful;

import android.view.View;

final class SecondaryActionListener implements View.OnClickListener
{
	final AppDetailsFragment fragment;

	SecondaryActionListener(AppDetailsFragment appdetailsfragment)
	{
		fragment = appdetailsfragment;
	}

	public final void onClick(View view)
	{
		fragment.host.onSecondaryAction();
	}
}
