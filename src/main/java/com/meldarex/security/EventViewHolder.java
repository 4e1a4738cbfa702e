/*
 * Caches a list row's date and message TextViews so recycled rows skip findViewById.
 */
package com.meldarex.security;

import android.widget.TextView;

final class EventViewHolder
{
	public TextView date;
	public TextView message;
	final EventAdapter adapter;

	EventViewHolder(EventAdapter adapter)
	{
		this.adapter = adapter;
	}
}
