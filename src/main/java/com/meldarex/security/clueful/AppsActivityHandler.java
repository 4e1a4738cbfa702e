/*
 * Handler that drives the update layout of AppsActivity from message codes. Code 1 asks the
 * activity to refresh the layout, code 2 shows it with the wait text and starts its loading
 * animation, and code 3 hides it.
 */
package com.meldarex.security.clueful;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.meldarex.security.R;

final class AppsActivityHandler extends Handler
{
	final AppsActivity activity;

	AppsActivityHandler(AppsActivity appsActivity)
	{
		activity = appsActivity;
	}

	public final void handleMessage(@SuppressWarnings("hiding") Message msg)
	{
		switch(msg.what)
		{
			default:
				break;

			case 1:
				activity.refreshUpdateLayout();
				break;

			case 2:
			{
				// Assumes the activity's layout contains this view, its message text and its
				// loading view; the update_loading background must be an AnimationDrawable.
				View view = activity.findViewById(R.id.apps_activity_update_layout);
				TextView message = (TextView)view.findViewById(R.id.update_message);
				view.setVisibility(View.VISIBLE);
				message.setText(R.string.cloud_wait);
				((AnimationDrawable)view.findViewById(R.id.update_loading).getBackground()).start();
				break;
			}

			case 3:
				activity.findViewById(R.id.apps_activity_update_layout).setVisibility(View.GONE);
				break;
		}
	}
}
