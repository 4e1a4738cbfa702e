/*
 * A lazily created singleton that appends one line per log call to an app-private file, opening
 * and closing the stream each time. Only the first Context passed is kept. getInstance and log are
 * synchronized, so lines written from different threads do not interleave.
 */
package com.meldarex.security;

import android.content.Context;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.ErrorReporter;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the event log, the private file bdevents.txt: one "timestamp#text" line per event.
 */
public final class EventLogger {
	private static EventLogger instance = null;

	private final Context context;

	private EventLogger(Context context) {
		this.context = context;
	}

	public static synchronized EventLogger getInstance(Context context) {
		if (instance == null) {
			instance = new EventLogger(context);
		}
		return instance;
	}

	public final synchronized void log(String text) {
		try {
			FileOutputStream out = context.openFileOutput("bdevents.txt", Context.MODE_APPEND);
			// Newlines become spaces so each event stays on one line: "a\nb" is written as
			// "<timestamp>#a b".
			out.write((AppUtils.getTimestamp() + "#" + text.replace('\n', ' ') + "\n").getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			// A write failure is reported and not thrown to the caller.
			ErrorReporter.logError("EventLogger: " + e.toString());
		}
	}
}
