/*
 * Static helpers whose only shared state is rootAccess. The notification and log helpers go
 * through BDApplication.instance, which must be set before they run. The toast helpers wrap a
 * ToastRunnable and choose the thread it runs on.
 */
package com.meldarex.security;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.List;

/**
 * The app's own helpers: notifications, toasts, uninstall, device admins and the event log.
 */
public final class AppUtils {
	/* Set by checkRootAccess at start-up. */
	static boolean rootAccess = false;

	private AppUtils() {
	}

	public static void cancelNotification(int id) {
		// Cancels only a notification that was posted with the same id through showNotification.
		BDApplication.instance.notificationManager.cancel(id);
	}

	/**
	 * Notes whether an su binary is present.
	 */
	public static void checkRootAccess() {
		// Only these two su paths are checked, so a binary anywhere else reads as no root.
		rootAccess = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	public static boolean isDeviceAdmin(Context context, String packageName) {
		DevicePolicyManager manager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// A missing service or no active admins reads as not an admin.
		List<ComponentName> admins = manager == null ? null : manager.getActiveAdmins();
		if (admins != null) {
			for (ComponentName admin : admins) {
				// Null entries are skipped. A package counts when any one of its components is an
				// active admin.
				if (admin != null && admin.getPackageName().equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void uninstallApp(Context context, String packageName) {
		// Opens the system uninstall prompt, which the user still confirms. The new-task flag
		// allows calls from a non-activity context.
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The notification for an id: 1 install scanning active, 8 a new version available.
	 */
	public static void showNotification(Context context, int id, PendingIntent intent) {
		// Any id other than 8 gets the install scanning text.
		String text = context.getString(id == 8 ? R.string.update_available
				: R.string.BDMain_notification_install_scanning_active);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon_status)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text).setTicker(text)
				.setContentIntent(intent).setAutoCancel(true).build();
		// Posting under an existing id replaces that notification.
		BDApplication.instance.notificationManager.notify(id, notification);
	}

	/**
	 * @param longDuration Toast.LENGTH_LONG when true.
	 * @param post true from receivers and services: the toast is posted to the main thread.
	 */
	public static void showToast(Context context, String text, boolean longDuration, boolean post) {
		ToastRunnable toast = new ToastRunnable(context, text, longDuration);
		if (post) {
			new Handler(Looper.getMainLooper()).post(toast);
		} else {
			// Running inline needs a thread with a looper, as Toast requires.
			toast.run();
		}
	}

	/**
	 * A long toast from a worker thread.
	 */
	public static void postToast(Activity activity, String text) {
		// runOnUiThread runs the toast at once when the caller is already on the UI thread.
		activity.runOnUiThread(new ToastRunnable(activity, text, true));
	}

	/**
	 * Appends a line to the event log that EventViewerActivity shows.
	 */
	public static void logEvent(String text) {
		// The logger is created from BDApplication.instance, so this needs the application to be
		// set up first.
		EventLogger.getInstance(BDApplication.instance).log(text);
	}
}
