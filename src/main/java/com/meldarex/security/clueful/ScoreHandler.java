package com.meldarex.security.clueful;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.meldarex.security.BDApplication;

final class ScoreHandler extends Handler
{
	final CluefulScanManager owner;

	ScoreHandler(final CluefulScanManager owner)
	{
		this.owner = owner;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public final void handleMessage(final Message msg)
	{
		final BDApplication app = BDApplication.instance;
		switch (msg.what)
		{
			case 1:
				// Message 1 drops the connectivity receiver; unregisterReceiver throws if the
				// receiver is not registered on the application. The field is cleared so that the
				// next outage registers a new one.
				app.unregisterReceiver(CluefulScanManager.connectivityReceiver);
				CluefulScanManager.connectivityReceiver = null;
				break;
			case 2:
				final Intent i = new Intent(app, ScoreIncreasedDlg.class);
				// POINTS carries the gain, e.g. a score of 70 after 55 sends 15.
				i.putExtra("POINTS", owner.score - owner.previousScore);
				// NEW_TASK is required because the dialog starts from the application context, not
				// from an activity.
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				app.startActivity(i);
				break;
		}
	}
}
