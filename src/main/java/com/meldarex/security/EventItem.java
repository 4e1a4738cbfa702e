/*
 * Plain holder of one event's displayed date and message text, with a reference to its owning
 * activity.
 */
package com.meldarex.security;

final class EventItem
{
	final EventViewerActivity activity;
	public String date;
	public String message;

	public EventItem(EventViewerActivity activity, String date, String message)
	{
		this.activity = activity;
		this.date = date;
		this.message = message;
	}
}
