/*
 * Click listener that opens details for the dialog's selected app and then closes the dialog.
 * Tablets go to AppsActivity and other devices go to AppDetailsActivity.
 */
package com.meldarex.security.clueful;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bd.android.shared.AppUtils;

final class PrivacyDetailsListener implements View.OnClickListener
{
	final PrivacyDialog dialog;
	PrivacyDetailsListener(PrivacyDialog privacydialog)
	{
		dialog = privacydialog;
	}
	
	public final void onClick(View view)
	{
		Context context = dialog.getApplicationContext();
		@SuppressWarnings("rawtypes")
		Class intentClass;

		if(AppUtils.isTablet(context))
		{
			intentClass = com.meldarex.security.clueful.AppsActivity.class;
		}
		else
		{
			intentClass = com.meldarex.security.clueful.AppDetailsActivity.class;
		}

		Intent intent = new Intent(context, intentClass);

		// The app is identified by its appName, placed in the intent action, and MODE 2 goes along
		// as an extra.
		intent.setAction(dialog.selectedApp.appName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("MODE", 2);
		dialog.startActivity(intent);
		dialog.finish();
	}
}
