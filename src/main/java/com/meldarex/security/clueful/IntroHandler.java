/*
 * Drives the intro screen from messages posted to this handler. Message 2 switches to the loading
 * view and starts its animation. Message 1 reads the scan status from the CluefulScanManager
 * singleton and then either moves on to the apps list or shows an error.
 */
package com.meldarex.security.clueful;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.meldarex.security.R;

final class IntroHandler extends Handler
{
	final CluefulIntroActivity activity;

	IntroHandler(final CluefulIntroActivity activity)
	{
		this.activity = activity;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public final void handleMessage(final Message msg)
	{
		switch (msg.what)
		{
			// Status 0 means the scan succeeded, so AppsActivity opens and the intro finishes; -2
			// shows the internet-connection text and any other value shows the server-down text.
			case 1:
				final CluefulScanManager singleton = CluefulScanManager.getInstance();
				if (singleton.scanStatus == 0)
				{
					final Intent i = new Intent(activity.getApplicationContext(), AppsActivity.class);
					activity.startActivity(i);
					activity.finish();
				}
				else
				{
					final TextView tv = (TextView) activity.findViewById(R.id.main_error_text);
					if (singleton.scanStatus == -2)
						tv.setText(R.string.connect_internet);
					else
						tv.setText(R.string.server_down);
					activity.findViewById(R.id.main_progress_layout).setVisibility(View.GONE);
					activity.findViewById(R.id.main_error_layout).setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				activity.findViewById(R.id.main_progress_layout).setVisibility(View.VISIBLE);
				final AnimationDrawable anim = (AnimationDrawable) activity.findViewById(R.id.main_loading).getBackground();
				anim.start();
				activity.findViewById(R.id.main_error_layout).setVisibility(View.GONE);
				break;
		}
	}
}
