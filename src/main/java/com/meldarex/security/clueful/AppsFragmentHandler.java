package com.meldarex.security.clueful;

import android.os.Handler;
import android.os.Message;

import com.meldarex.security.R;

final class AppsFragmentHandler extends Handler
{
	final AppsFragment fragment;

	AppsFragmentHandler(AppsFragment appsfragment)
	{
		fragment = appsfragment;
	}

	public final void handleMessage(Message message)
	{
		switch(message.what)
		{
			default:
				break;

			// The score is recomputed before the cover is removed, even when there is no rootView.
			case 1:
				fragment.refreshScore();

				if(fragment.rootView != null)
				{
					fragment.rootView.findViewById(R.id.appsfragment_cover).setVisibility(8);
				}
				break;

			case 2:
				// Shows the cover again. Nothing happens when rootView is null.
				if(fragment.rootView != null)
				{
					fragment.rootView.findViewById(R.id.appsfragment_cover).setVisibility(0);
				}
				break;
		}
	}
}
