/*
 * Handles presses on the new-app notification's buttons. Each press closes the notification shade
 * and cancels the notification by the id carried in the extras. DISABLE then opens the
 * confirmation dialog for turning notifications off, LOCK locks the package directly, and
 * SHOW_DIALOG opens the lock dialog for it. Intents without an action or extras are ignored.
 */
package com.meldarex.security.applock;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bd.android.shared.ConfigException;
import com.bd.android.shared.LicenseActivator;
import com.lantavia.applock.sdk.AppLockManager;
import com.lantavia.applock.sdk.AppLockSdk;

public class NotificationButtonClickReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null)
		{
			return;
		}

		String action = intent.getAction();
		if(action == null)
		{
			return;
		}
		
		Bundle extras = intent.getExtras();
		if(extras == null)
		{
			return;
		}

		// When the key is missing, getInt yields 0, so cancel targets id 0.
		int notificationId = extras.getInt("NOTIFICATION_ID");
		NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(nManager == null)
		{
			return;
		}

		// Collapse system dialogs such as the notification shade
		context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		// Close notification
		nManager.cancel(notificationId);

		// DISABLE needs no package name, so it is handled before the package_name check that the
		// other two actions depend on.
		if(action.equals("com.lantavia.antitheft.sdk.applock.DISABLE"))
		{
			// start dialog for confirmation to disable applock notifications
			Intent showNotifications = new Intent(context, DialogAppLock.class);
			// A receiver's context is not an activity, so a new task is required to start one.
			showNotifications.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			showNotifications.setAction("show_disable_dialog");
			context.startActivity(showNotifications);
			return;
		}

		if(!extras.containsKey("package_name"))
		{
			return;
		}

		String packageName = extras.getString("package_name");


		if(action.equals("com.lantavia.antitheft.sdk.applock.LOCK"))
		{
			AppLockSdk appLockSdk;
			try
			{
				appLockSdk = AppLockSdk.getInstance();
			}
			catch(ConfigException ex)
			{
				// Same fallback as AppLockScanReceiver: a ConfigException from getInstance leads
				// to init with the license activator.
				appLockSdk = AppLockSdk.init(context, LicenseActivator.getInstance(context));
			}

			AppLockManager appLockManager = appLockSdk.getManager();
			appLockManager.setLocked(packageName, true);

			try
			{
				// As in DialogAppLock, when app lock is not enabled the list screen opens to set a
				// PIN; a failure to start it is only printed.
				if (!appLockSdk.isEnabled())
				{
					Intent pinIntent = new Intent(context, ApplockListActivity.class);
					pinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					pinIntent.putExtra("set_pin", true);
					context.startActivity(pinIntent);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(action.equals("com.lantavia.antitheft.sdk.applock.SHOW_DIALOG"))
		{
			// start dialog for confirmation of lock on new app
			Intent lockIntent = new Intent(context, DialogAppLock.class);
			lockIntent.setAction("show_lock_dialog");
			lockIntent.putExtra("package_name", packageName);
			lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(lockIntent);
		}
	}
}
