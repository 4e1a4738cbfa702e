/*
 * Click listener that sends a click to the fragment's listener as a primary action, but only when
 * that listener implements AppDetailsHost.
 */
package com.meldarex.security.clueful;

import android.view.View;

final class AppsHostPrimaryListener implements View.OnClickListener
{
	final AppsFragment fragment;

	AppsHostPrimaryListener(AppsFragment appsfragment)
	{
		fragment = appsfragment;
	}

	public final void onClick(View view)
	{
		AppDetailsHost host = null;
		
		try
		{
			host = (AppDetailsHost)fragment.listener;
		}
		catch(ClassCastException e)
		{
		}
		
		// host is null both when the listener is null and when the cast failed; either way the
		// click is dropped.
		if(host != null)
		{
			host.onPrimaryAction();
		}
	}
}
