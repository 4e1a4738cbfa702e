/*
 * Click listener for the details fragment that ignores every click; its fragment field is never
 * read.
 */
package com.meldarex.security.clueful;

import android.view.View;

final class NoOpFragmentListener implements View.OnClickListener
{
	final AppDetailsFragment fragment;

	NoOpFragmentListener(AppDetailsFragment appdetailsfragment)
	{
		fragment = appdetailsfragment;
	}

	public final void onClick(View view)
	{
	}
}
