/*
 * Swallows every long click: returning true marks the event handled, so the view's default
 * long-press behavior never runs.
 */
package com.meldarex.security;

import android.app.Activity;
import android.view.View;

final class EulaLongClickListener implements View.OnLongClickListener
{
	final Activity activity;

	EulaLongClickListener(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(View view)
	{
		return true;
	}

}
