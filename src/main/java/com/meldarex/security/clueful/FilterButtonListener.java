/*
 * Opens the filter dialog from the filter button.
 */
package com.meldarex.security.clueful;

import android.view.View;

final class FilterButtonListener implements View.OnClickListener
{
	final AppsFragment fragment;

	FilterButtonListener(AppsFragment appsfragment)
	{
		fragment = appsfragment;
	}

	/**
	 * Needs the fragment's listener to be non-null when the click arrives.
	 */
	public final void onClick(View view)
	{
		// Same as a click on the header: the fragment's listener opens the filter dialog.
		fragment.listener.showFilterDialog();
	}
}
