/*
 * Shows a short toast when the view is clicked. The text comes from a string resource, formatted
 * with the package name of the app the fragment's host currently reports.
 */
package com.meldarex.security.clueful;

import android.view.View;
import android.widget.Toast;

import com.lantavia.clueful.sdk.AppRecord;
import com.meldarex.security.BDApplication;
import com.meldarex.security.R;

final class AnalyzeToastListener implements View.OnClickListener
{
	final AppDetailsFragment fragment;

	AnalyzeToastListener(AppDetailsFragment appdetailsfragment)
	{
		fragment = appdetailsfragment;
	}

	public final void onClick(View view)
	{
		AppRecord record = fragment.host.getApp();
		String text = fragment.getString(R.string.analyze_toast_message);
		
		// With no app the resource text is shown as is, and String.format is skipped.
		if(record != null)
		{
			text = String.format(text, record.packageName);
		}
			
		Toast toast = Toast.makeText(BDApplication.instance, text, Toast.LENGTH_SHORT);
		toast.show();
	}
}
