/*
 * Starts a fresh scan through the CluefulScanManager singleton, then posts message 2 so the intro
 * handler shows the loading view.
 */
package com.meldarex.security.clueful;

import android.view.View;

final class IntroStartClickListener implements View.OnClickListener
{
	final CluefulIntroActivity activity;

	IntroStartClickListener(final CluefulIntroActivity activity)
	{
		this.activity = activity;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public final void onClick(final View v)
	{
		CluefulScanManager.getInstance().refreshScan();
		activity.handler.sendEmptyMessage(2);
	}
}
