/*
 * Opens the filter dialog when the list header is tapped.
 */
package com.meldarex.security.clueful;

import android.view.View;

final class FilterHeaderListener implements View.OnClickListener
{
	final AppsFragment fragment;

	FilterHeaderListener(AppsFragment appsfragment)
	{
		fragment = appsfragment;
	}

	public final void onClick(View view)
	{
		// The fragment's listener must be set before this click.
		fragment.listener.showFilterDialog();
	}
}
