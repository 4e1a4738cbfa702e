package com.meldarex.security.clueful;

import android.view.View;

final class AppsRefreshListener implements View.OnClickListener
{
	final AppsFragment fragment;

	AppsRefreshListener(AppsFragment appsfragment)
	{
		fragment = appsfragment;
	}

	public final void onClick(View view)
	{
		// The fragment's listener must be set before this click.
		fragment.listener.refresh();
	}
}
