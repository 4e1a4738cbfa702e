/*
 * Builds the event list screen and attaches the adapter before EventLoadTask starts. The events
 * list and adapter are package-visible fields on this activity, which both helper classes receive.
 */
package com.meldarex.security;

import android.os.Bundle;
import android.widget.ListView;

import java.util.LinkedList;

/**
 * The event log, newest event first.
 */
public class EventViewerActivity extends BaseHelpActivity {
	LinkedList<EventItem> events = new LinkedList<EventItem>();
	EventAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_viewer);
		setupHeader(false, 0, R.string.dashboard_events);
		adapter = new EventAdapter(this);
		((ListView) findViewById(R.id.event_list)).setAdapter(adapter);
		new EventLoadTask(this).execute();
	}
}
