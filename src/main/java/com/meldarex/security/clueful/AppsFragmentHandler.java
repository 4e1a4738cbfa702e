/*
 * Handler that toggles the apps fragment's cover view. Code 1 refreshes the score and then hides
 * the cover, code 2 shows the cover, and other codes are ignored.
 */
package com.meldarex.security.clueful;

import android.os.Handler;
import android.os.Message;
import android.view.View;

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

			case 1:
				fragment.refreshScore();

				// refreshScore runs even while rootView is still null; only the cover step needs
				// the view.
				if(fragment.rootView != null)
				{
					fragment.rootView.findViewById(R.id.appsfragment_cover).setVisibility(View.GONE);
				}
				break;

			case 2:
				if(fragment.rootView != null)
				{
					fragment.rootView.findViewById(R.id.appsfragment_cover).setVisibility(View.VISIBLE);
				}
				break;
		}
	}
}
