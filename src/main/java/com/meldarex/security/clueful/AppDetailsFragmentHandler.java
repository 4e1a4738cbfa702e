/*
 * Handler that toggles the details fragment's cover view from message codes. Code 1 hides the
 * cover and refills the clues, code 2 shows it, and other codes are ignored.
 */
package com.meldarex.security.clueful;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.meldarex.security.R;

final class AppDetailsFragmentHandler extends Handler
{
	final AppDetailsFragment fragment;

	AppDetailsFragmentHandler(AppDetailsFragment appdetailsfragment)
	{
		fragment = appdetailsfragment;
	}

	public final void handleMessage(Message message)
	{
		switch(message.what)
		{
			default:
				break;

			case 1:
				// rootView is null before the fragment's view exists, so the cover step is skipped
				// then; populateClues still runs.
				if(fragment.rootView != null)
				{
					fragment.rootView.findViewById(R.id.appdetails_cover).setVisibility(View.GONE);
				}
				fragment.populateClues();
				break;

			case 2:
				if(fragment.rootView != null)
				{
					fragment.rootView.findViewById(R.id.appdetails_cover).setVisibility(View.VISIBLE);
				}
		}
	}
}
