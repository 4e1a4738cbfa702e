/*
 * Click listener that ignores every click; the fragment it holds is never read.
 */
package com.meldarex.security.clueful;

import android.view.View;

final class NoOpAppsListener implements View.OnClickListener
{
	final AppsFragment fragment;

	NoOpAppsListener(AppsFragment appsfragment)
	{
		fragment = appsfragment;
	}

	public final void onClick(View view)
	{
	}
}
