package com.meldarex.security.clueful;

import android.view.View;

final class AppsRetryListener implements View.OnClickListener
{
	final AppsFragment fragment;

	AppsRetryListener(AppsFragment appsfragment)
	{
		fragment = appsfragment;
	}

	public final void onClick(View view)
	{
		// Retry behaves like refresh: it asks the fragment's listener to refresh.
		fragment.listener.refresh();
	}
}
