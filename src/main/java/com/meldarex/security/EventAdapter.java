/*
 * Adapts the activity's events list to a list view, inflating a row per EventItem and reusing
 * recycled rows through an EventViewHolder kept in each row's tag. The list is read live on every
 * call, so code that changes it must call notifyDataSetChanged.
 */
package com.meldarex.security;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public final class EventAdapter extends BaseAdapter
{
	final EventViewerActivity activity;

	public EventAdapter(EventViewerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final int getCount()
	{
		return activity.events.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return activity.events.get(position);
	}

	@Override
	public final long getItemId(int location)
	{
		// The position doubles as the id, so ids are not stable when the list changes.
		return location;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		EventItem eventItem = (EventItem) getItem(position);
		EventViewHolder eventViewHolder;

		if (convertView == null)
		{
			// Inflated without a parent, so the list view attaches the row and the layout root's
			// own params are not applied.
			convertView = LayoutInflater.from(activity).inflate(R.layout.eventviewlistitem, null);
			eventViewHolder = new EventViewHolder(this);
			eventViewHolder.date = (TextView) convertView.findViewById(R.id.TextViewDate);
			eventViewHolder.message = (TextView) convertView.findViewById(R.id.TextViewEventMessage);
			convertView.setTag(eventViewHolder);
		}
		else
		{
			eventViewHolder = (EventViewHolder) convertView.getTag();
		}
		eventViewHolder.message.setText(eventItem.message);
		eventViewHolder.date.setText(eventItem.date);
		return convertView;
	}

}
