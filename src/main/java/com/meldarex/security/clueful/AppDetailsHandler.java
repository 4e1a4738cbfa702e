/*
 * Handler that drives the update banner of AppDetailsActivity from message codes. Code 1 asks the
 * activity to refresh the banner, code 2 shows it with the wait text and starts its loading
 * animation, and code 3 hides it.
 */
package com.meldarex.security.clueful;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.meldarex.security.R;

final class AppDetailsHandler extends Handler
{
	final AppDetailsActivity activity;

	AppDetailsHandler(AppDetailsActivity appDetailsActivity)
	{
		activity = appDetailsActivity;
	}

	public final void handleMessage(Message message)
	{
		switch(message.what)
		{
			default:
				break;

			case 1:
				activity.refreshUpdateBanner();
				break;

			case 2:
			{
				// Assumes the activity's current layout contains the banner and its child views;
				// findViewById returns null otherwise.
				View view = activity.findViewById(R.id.appdetails_update);
				TextView textView = (TextView)view.findViewById(R.id.update_message);
				view.setVisibility(View.VISIBLE);
				// The update_loading background must be an AnimationDrawable for the cast that
				// follows.
				textView.setText(R.string.cloud_wait);
				((AnimationDrawable)view.findViewById(R.id.update_loading).getBackground()).start();
				break;
			}

			case 3:
			{
				activity.findViewById(R.id.appdetails_update).setVisibility(View.GONE);
				break;
			}
		}
	}
}
