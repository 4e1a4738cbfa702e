/*
 * Click listener that sends the click to the details fragment's host as its primary action.
 */
package com.meldarex.security.clueful;

import android.view.View;

final class PrimaryActionListener implements View.OnClickListener
{
	final AppDetailsFragment fragment;

	PrimaryActionListener(AppDetailsFragment appdetailsfragment)
	{
		fragment = appdetailsfragment;
	}

	public final void onClick(View view)
	{
		fragment.host.onPrimaryAction();
	}
}
