/*
 * Click listener that returns the clicked view's Integer tag as the FILTER extra with RESULT_OK
 * and closes the filter dialog.
 */
package com.meldarex.security.clueful;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class FilterClickListener implements View.OnClickListener
{
	final FilterDialog dialog;

	FilterClickListener(FilterDialog filterdialog)
	{
		dialog = filterdialog;
	}

	public final void onClick(View view)
	{
		Intent intent = new Intent();
		// The tag must be a non-null Integer, or the cast or the unboxing throws.
		intent.putExtra("FILTER", ((Integer)view.getTag()).intValue());
		dialog.setResult(Activity.RESULT_OK, intent);
		dialog.finish();
	}
}
