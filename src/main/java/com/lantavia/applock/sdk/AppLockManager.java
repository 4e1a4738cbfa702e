/*
 * Keeps the set of locked package names, mirrored in the locked.xml preferences file. It also
 * keeps a label-sorted list of launchable app entries, filled by AppLoadTask and by package add
 * and remove broadcasts. The static lock object guards both lists, and listeners are told through
 * onListChanged after each list change. isLocked adds a Smart Wi-Fi check on top of the plain
 * membership test in isPackageLocked. The single instance is created lazily from the application
 * context and starts loading apps as soon as it is constructed.
 */
package com.lantavia.applock.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;

import com.bd.android.shared.AppUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application which manages the lists
 * of available and locked applications on the phone.
 */
public final class AppLockManager {
	
	/** Synchronization object for data preservation. */
	private static final Object lock = new Object();

	/** Singleton instance. */
	private static AppLockManager instance = null;

	/** List of listeners. */
	List listeners = new ArrayList();
	
	/** Android package manager. */
	PackageManager packageManager = null;

	/** Context instance. */
	Context context = null;

	/** SharedPreferences instance. */
	private SharedPreferences preferences = null;

	/** List of locked packages. */
	private List lockedPackages = null;
	
	/** List of applications from Android system. */
	private List apps;

	/**
	 * Constructs the application manager.
	 */
	private AppLockManager(Context ctx) {
		// Keeping the application context means the singleton does not hold on to the context that
		// was passed in.
		context = ctx.getApplicationContext();
		preferences = context.getSharedPreferences("locked.xml",
				Context.MODE_PRIVATE);
		packageManager = context.getPackageManager();
		// Every key in the preferences file is treated as a locked package; the values are
		// ignored.
		lockedPackages = new LinkedList(preferences.getAll().keySet());

		if (apps == null) {
			apps = new ArrayList();
			// Loading runs asynchronously, so right after construction the list is empty and
			// getAppCount can return 0.
			new AppLoadTask(this).execute();
		}
	}

	/**
	 * Get singleton instance. Creates new if needed.
	 */
	public static AppLockManager getInstance(Context ctx) {
		// The first caller's context decides the instance; contexts from later calls are ignored.
		if (instance == null) {
			instance = new AppLockManager(ctx);
		}

		return instance;
	}

	/**
	 * Adds a new listener to the list.
	 */
	public final void addListener(AppLockListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes listener from list.
	 */
	public final void removeListener(AppLockListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Checks for lock state of package.
	 * Also takes into account the Smart Wi-Fi settings.
	 */
	public final boolean isLocked(String packageName) {
		boolean active = false;
		boolean wifiEnabled = false;
		boolean needsLock = false;

		synchronized (lock) {
			needsLock = lockedPackages.contains(packageName);
			if (needsLock) {
				
				/*
				 * if needed, check for Wi-Fi details;
				 * a trusted Wi-Fi suspends the lock
				 */
				final AppLockSettings config = AppLockSettings.getInstance(context);
				wifiEnabled = (config != null && config.isSmartWifiEnabled());
				// The trusted network check runs only for locked packages with Smart Wi-Fi on, and
				// it runs while the lock is held. For example, with com.a locked and the connected
				// BSSID in the trusted list, this returns false while isPackageLocked still
				// returns true.
				if (wifiEnabled && isOnTrustedWifi()) {
					return false;
				}
			}
			active = needsLock;
		}

		return active;
	}

	/**
	 * Checks for lock state of package.
	 */
	public final boolean isPackageLocked(String packageName) {
		boolean active;

		synchronized (lock) {
			active = lockedPackages.contains(packageName);
		}

		return active;
	}

	/**
	 * Inserts application data into lists of available applications
	 * keeping applications sorted.
	 * 
	 * @param entry
	 *            Application details
	 * @param list
	 *            Target list
	 */
	private static void insertSorted(AppEntry entry, List list) {
		if (entry == null) {
			return;
		}
		// Defaults to the end, so an entry whose label sorts last, or equal to every existing
		// label, is appended.
		int insertAt = list.size();
		for (int i = 0; i < list.size(); i++) {
			// The first element with a greater label decides the position, so equal labels keep
			// insertion order. For example, inserting Chat into Apps, Maps gives Apps, Chat, Maps.
			if (entry.compareLabels((AppEntry) list.get(i)) < 0) {
				insertAt = i;
				break;
			}
		}

		list.add(insertAt, entry);
	}

	/**
	 * Updates the lock state of a package.
	 * 
	 * @param packageName
	 *            The package to be updated
	 * @param locked
	 *            New state
	 * @see {@link AppLockManager#lockedPackages}
	 */
	public final void setLocked(String packageName, boolean locked) {
		if (locked) {
			// The preference is committed before the in-memory list changes; the contains check
			// keeps duplicate names out of the list.
			preferences.edit().putBoolean(packageName, true).commit();
			synchronized (lock) {
				if (!lockedPackages.contains(packageName)) {
					lockedPackages.add(packageName);
				}
			}
		} else {
			preferences.edit().remove(packageName).commit();
			synchronized (lock) {
				lockedPackages.remove(packageName);
			}
		}

		synchronized (lock) {
			// Every entry of the package is updated, because one package can have several launcher
			// activities.
			for (Object object : apps) {
				final AppEntry entry = (AppEntry) object;
				if (entry.packageName.equals(packageName)) {
					entry.locked = locked;
				}
			}
		}
	}

	public final boolean hasLockedApps() {
		boolean hasLockedApps;

		synchronized (lock) {
			hasLockedApps = lockedPackages.size() > 0;
		}

		return hasLockedApps;
	}

	/**
	 * Callback for when new application is installed in phone.
	 * 
	 * @param packageName
	 *            The package which was installed
	 * @see {@link PackageChanges}
	 */
	public final void onPackageAdded(String packageName) {

		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		/* only one app at a time */
		intent.setPackage(packageName);
		// Limiting the query to one package makes the loop add one entry per launcher activity of
		// that package.
		final List newApps =
				packageManager.queryIntentActivities(intent, 0);

		for (Object object : newApps) {
			final ResolveInfo resolveInfo = (ResolveInfo) object;
			final ApplicationInfo ai = resolveInfo.activityInfo.applicationInfo;
			final AppEntry entry = new AppEntry();
			entry.packageName = ai.packageName;

			ComponentName activity = ComponentName.unflattenFromString(
					resolveInfo.activityInfo.name);
			// When the activity name does not parse as a flattened component, the component is
			// built from the package and class name.
			if (activity == null) {
				activity = new ComponentName(ai.packageName,
						resolveInfo.activityInfo.name);
			}

			entry.component = activity.flattenToString();
			entry.locked = isPackageLocked(ai.packageName);
			entry.label = resolveInfo.activityInfo.loadLabel(packageManager)
					.toString();

			// No duplicate check is made here, so a second call for the same package inserts its
			// activities again.
			synchronized (lock) {
				insertSorted(entry, apps);
			}

		}

		for (Object object : listeners) {
			final AppLockListener listener = (AppLockListener) object;
			if (listener != null) {
				listener.onListChanged();
			}
		}
	}

	/**
	 * Callback for when application is removed from phone.
	 * 
	 * @param packageName
	 *            The removed package
	 */
	public final void onPackageRemoved(String packageName) {
		// Unlocking first removes the package from the preferences and the locked list, then its
		// entries are dropped.
		setLocked(packageName, false);
		synchronized (lock) {
			final ListIterator iterator = apps.listIterator();
			while (iterator.hasNext()) {
				final AppEntry entry = (AppEntry) iterator.next();
				if (entry.packageName.equals(packageName)) {
					// Every entry of the package is removed, which covers the several entries
					// onPackageAdded may have made.
					iterator.remove();
				}
			}
		}

		for (Object object : listeners) {
			final AppLockListener listener = (AppLockListener) object;
			if (listener != null) {
				listener.onListChanged();
			}
		}
	}

	/**
	 * Get application count.
	 */
	public final int getAppCount() {
		int count;
		synchronized (lock) {
			count = apps.size();
		}
		return count;
	}

	/**
	 * Get an application by its list position.
	 */
	public final AppEntry getApp(int index) {
		AppEntry app;
		synchronized (lock) {
			// Indexes follow the sorted order and shift when packages are added or removed.
			app = (AppEntry) apps.get(index);
		}

		return app;
	}

	/**
	 * Verifies if user is connected to a trusted Wi-Fi network.
	 * @return <code>true</code>, if Wi-Fi is trusted
	 */
	private boolean isOnTrustedWifi() {
		boolean trusted = false;

		final WifiInfo connection = AppUtils.getWifiInfo(context);
		if (connection != null) {
			final AppLockSettings config =
					AppLockSettings.getInstance(context);
			// Each trusted network is a JSON object whose bssid string is compared with the
			// connected BSSID. A malformed entry ends the scan, leaving the result false unless an
			// earlier entry matched.
			final JSONArray wifis = config.getTrustedWifis();
			if (wifis != null) {
				try {
					for (int i = 0; i < wifis.length(); i++) {
						final JSONObject found = wifis.getJSONObject(i);
						if (found.getString("bssid").equals(connection.getBSSID())) {
							trusted = true;
							break;
						}
					}
				} catch (JSONException e) {
				}
			}
		}

		return trusted;
	}
}
