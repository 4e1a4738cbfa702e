package com.meldarex.security;

import android.view.View;

final class EulaLongClickListener implements View.OnLongClickListener
{
	final EulaActivity activity;

	EulaLongClickListener(EulaActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(View view)
	{
		return true;
	}

}
