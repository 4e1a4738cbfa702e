package com.meldarex.security;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the saved event file on a worker thread and publishes each line as one EventItem. Each
 * item is added at the front, so the last line in the file ends up first in the list.
 */
final class EventLoadTask extends AsyncTask<Object, EventItem, Void> {
	final EventViewerActivity activity;
	
	EventLoadTask(EventViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Void doInBackground(Object... params)
	{
		return loadEvents();
	}

	@Override
	protected final void onProgressUpdate(EventItem... items)
	{
		super.onProgressUpdate(items);
		// This runs on the UI thread, and the list and the adapter may each still be null, so they
		// are checked separately.
		if(activity.events != null)
			activity.events.addFirst(items[0]);
		if(activity.adapter != null)
			activity.adapter.notifyDataSetChanged();
	}

	private Void loadEvents()
	{
		try
		{
			FileInputStream fileinputstream = activity.openFileInput("bdevents.txt");
			InputStreamReader inputstreamreader = new InputStreamReader(fileinputstream, "UTF-8");
			BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
			String s;
			String date;
			String message;
			for(s = bufferedreader.readLine(); s != null; s = bufferedreader.readLine())
			{
				if(isCancelled())
				{
					Log.w("BDAPP", "cancelled");
					break;
				}
				// lines without a '#' separator are split at a fixed width, or kept whole if shorter
				int i = s.indexOf("#");
				int j = 0;
				int k;
				if(i < 0)
					k = Math.min(20, s.length());
				else
					k = i;
				// Skips the '#' itself so it is in neither part: "ab#cd" gives "ab" and "cd".
				if(i >= 0)
					j = 1;
				date = s.substring(0, k);
				message = s.substring(j + k);
				EventItem items[] = new EventItem[1];
				EventItem eventitem = new EventItem(activity, date, message);
				items[0] = eventitem;
				publishProgress(items);
			}

		}
		catch(FileNotFoundException filenotfoundexception) { }
		catch(IOException ioexception) { }
		// A missing file or a read error ends loading quietly. Lines already published stay in the
		// list.
		return null;
	}

}
