/*
 * Builds and posts the status-bar notification that offers to lock a newly installed app, and
 * looks up the app's display label for its text. The notification id comes from hashing "lock"
 * plus the package name. AppLockScanReceiver derives the same id to cancel the notification on
 * uninstall. The id also travels in each button intent, so NotificationButtonClickReceiver can
 * cancel the notification on a press. On Jelly Bean and later, the Lock and Never actions sit on
 * buttons in a custom expanded view; older versions get a plain notification whose tap sends the
 * show-dialog action.
 */
package com.meldarex.security.applock;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bd.android.shared.BDHashing;
import com.bd.android.shared.ErrorReporter;
import com.meldarex.security.R;

final class AppLockNotifier
{
	@SuppressLint("NewApi")
    public static void showNewAppNotification(Context context, String pkgName) {
		// Without a notification service nothing can be posted, so the method returns without
		// doing anything.
		NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nManager == null)
            return;

        // For "com.example.app" the hashed string is "lockcom.example.app"; the same package
        // always yields the same id, so posting again replaces the earlier notification instead of
        // adding a second one.
        int notif_id = BDHashing.javaHash("lock" + pkgName);

        Intent btnIntLock = new Intent(context, NotificationButtonClickReceiver.class);
        Intent btnIntNever = new Intent(context, NotificationButtonClickReceiver.class);
        Intent btnIntPush = new Intent(context, NotificationButtonClickReceiver.class);

        btnIntLock.setAction("com.lantavia.antitheft.sdk.applock.LOCK");
        btnIntLock.putExtra("package_name", pkgName);
        btnIntLock.putExtra("NOTIFICATION_ID", notif_id);

        btnIntNever.setAction("com.lantavia.antitheft.sdk.applock.DISABLE");
        btnIntNever.putExtra("package_name", pkgName);
        btnIntNever.putExtra("NOTIFICATION_ID", notif_id);

        btnIntPush.setAction("com.lantavia.antitheft.sdk.applock.SHOW_DIALOG");
        btnIntPush.putExtra("package_name", pkgName);
        btnIntPush.putExtra("NOTIFICATION_ID", notif_id);

        // The cast keeps the low 32 bits of the current time as the request code. The three
        // pending intents share it but stay distinct because their actions differ, and
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent already held.
        int reqCode = (int) System.currentTimeMillis();

        PendingIntent pIntLock = PendingIntent.getBroadcast(context, reqCode, btnIntLock, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pIntNever = PendingIntent.getBroadcast(context, reqCode, btnIntNever, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pIntPush = PendingIntent.getBroadcast(context, reqCode, btnIntPush, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setContentTitle(context.getString(R.string.applock_alert_new_app_installed))
			.setSmallIcon(R.drawable.icon_status)
			.setOngoing(false)
			.setWhen(System.currentTimeMillis())
			.setTicker(context.getString(R.string.applock_alert_new_app_installed))
			.setContentText(context.getString(R.string.applock_alert_new_app_description, getAppPrettyName(context, pkgName)));

		// Custom expanded views need Jelly Bean; on this path only the two buttons carry intents,
		// and pIntPush is not attached to anything.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.applock_notification);
            remoteView.setTextViewText(R.id.tvLock, "  " + context.getString(R.string.applock_button_lock));
            remoteView.setOnClickPendingIntent(R.id.btnLock, pIntLock);
            remoteView.setTextViewText(R.id.tvNever, "  " + context.getString(R.string.applock_button_never));
            remoteView.setOnClickPendingIntent(R.id.btnNever, pIntNever);
            remoteView.setTextViewText(R.id.tvTitle, context.getString(R.string.applock_alert_new_app_installed));
            remoteView.setTextViewText(R.id.tvContent, context.getString(R.string.applock_alert_new_app_description, getAppPrettyName(context, pkgName)));
            remoteView.setImageViewResource(R.id.imgIcon, R.drawable.icon_status);
            // The black container background is applied only from KitKat Watch on; earlier
            // versions keep the layout's own background.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
                remoteView.setInt(R.id.appLockNotificationContainer, "setBackgroundResource", android.R.color.black);
			builder.getExtras();
			notification = builder.getNotification();
            notification.bigContentView = remoteView;
		} else {
			// Older versions get the launcher icon, and the whole notification becomes a tap
			// target that sends the show-dialog action.
			builder.setSmallIcon(R.drawable.icon_launcher);
			builder.setContentIntent(pIntPush);
			notification = builder.build();
		}

        // Hide the notification after its selected
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        nManager.notify(notif_id, notification);
    }


    /**
     * Returns the installed app's label as loaded by the package manager, and the raw package name
     * only when no package manager is available. A missing package, a null ApplicationInfo or any
     * other exception yields null; only the last two are logged.
     */
    private static String getAppPrettyName(Context context, String packageName)
    {
        String prettyName = packageName;

        PackageManager pm = context.getPackageManager();
        if(pm != null)
        {
            try
            {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);

                if (appInfo == null)
                {
                    ErrorReporter.logError("can not get app info for package " + packageName + " in AppManager - GetAppPrettyName");
                    prettyName = null;
                }
                else
                {
                    prettyName = appInfo.loadLabel(pm).toString();
                }

            }
            catch (PackageManager.NameNotFoundException ex)
            {
                prettyName = null;
            }
            catch(Exception e)
            {
                ErrorReporter.logError("Error in GetAppPrettyName - AppManager: " + e.toString());
                prettyName = null;
            }
        }

        return prettyName;
    }
}
