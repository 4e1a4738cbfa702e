/*
 * Captures a context, text and duration flag so a toast can be shown later as a Runnable; run uses
 * LENGTH_LONG when longDuration is true and LENGTH_SHORT otherwise.
 */
package com.meldarex.security;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
	private final Context context;
	private final String text;
	private final boolean longDuration;

	ToastRunnable(Context context, String text, boolean longDuration) {
		this.context = context;
		this.text = text;
		this.longDuration = longDuration;
	}

	@Override
	public final void run() {
		Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
