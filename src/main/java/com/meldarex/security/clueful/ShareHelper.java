/*
 * Builds a share message and opens the system chooser for a plain-text ACTION_SEND. Code 0 expects
 * an AppRecord in param and picks its text by the priority of the first clue. Code 1 uses the
 * score-increase text, and any other code leaves the message empty. A fixed suffix is appended in
 * every case.
 */
package com.meldarex.security.clueful;

import android.content.Context;
import android.content.Intent;

import com.lantavia.clueful.sdk.AppRecord;
import com.meldarex.security.R;

public final class ShareHelper
{
	public static void share(int what, Object param, Context context)
	{
		String message = "";
		
		switch(what)
		{
			case 0:
			{
				AppRecord app = (AppRecord)param;
				
				// Without clues the message stays empty, and only the suffix is shared.
				if((app.details == null) || (app.details.length == 0))
				{
					break;
				}
				
				// Example: a first clue with priority 3800 selects share_evil_app, while 3799 or
				// lower selects share_inofensive_app.
				if(app.details[0].priority > 3799)
				{
					message = String.format(context.getString(R.string.share_evil_app), app.packageName); 
				}
				else
				{
					message = String.format(context.getString(R.string.share_inofensive_app), app.packageName);
				}
				
				break;
			}
			
			case 1:
			{
				message = context.getString(R.string.share_score_increase);
				break;
			}
		}

		message += " http://www.vendor.example/products";
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		intent.setType("text/plain");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// A failure to start the chooser is swallowed without notice.
		try
		{
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_title)));
		}
		catch(Exception e)
		{
		}
	}
}
