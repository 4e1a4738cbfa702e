/*
 * Wraps PackageManager lookups for the Clueful SDK: listing installed apps, reading one package's
 * info with permissions, checking whether a package is installed, and loading icons and labels.
 * init must run first to store the context and its PackageManager. Before that, getInstalledApps
 * and getAppIcon return null, and the other lookups catch the resulting exception and return their
 * default (false, "" or null).
 */
package com.lantavia.clueful.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.bd.android.shared.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

final class InstalledAppsHelper {
    private static InstalledAppsHelper instance = null;
    private Context context = null;
    private PackageManager packageManager = null;

    public InstalledAppsHelper() {
    }


    public final boolean isInstalled(String packageName) {
        boolean foundApp = false;
        if (packageName != null) {
            PackageInfo packageInfo = null;
            try {
                // getPackageInfo throws NameNotFoundException for an unknown package, and the
                // catch turns that into false without logging.
                packageInfo = this.packageManager.getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    foundApp = true;
                }
            } catch (Exception e) {
            }

        }
        return foundApp;
    }

    public final Drawable getAppIcon(String packageName) {
        if (packageName == null || this.packageManager == null) {
            return null;
        }
        try {
            return this.packageManager.getApplicationIcon(packageName);
        } catch (Exception e) {
            ErrorReporter.logError(e.toString());
            return null;
        }
    }

    public final String getAppLabel(String packageName) {
        // Returns "" when the package is not found or the lookup throws; only the throwing case is
        // logged.
        String label = "";
        try {
            ApplicationInfo info = this.packageManager.getApplicationInfo(packageName, 0);
            if (info != null) {
                return info.loadLabel(this.packageManager).toString();
            }
            return label;
        } catch (Exception e) {
            ErrorReporter.logError(e.toString());
            return label;
        }
    }

    public final void init(Context context) {
        this.context = context;
        this.packageManager = this.context.getPackageManager();
    }

    /**
     * Returns null if init has not run, if there is no package manager, or if listing throws.
     * Otherwise it returns the non-system and updated-system apps that are not trusted.
     */
    public final ArrayList getInstalledApps() {
        if (this.context == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        try {
            PackageManager pm = this.context.getPackageManager();
            if (pm == null) {
                return null;
            }
            // GET_PERMISSIONS makes each PackageInfo carry the app's requested permissions.
            List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
            for (PackageInfo info : apps) {
                boolean skip = false;
                // Skip system apps unless they were updated by the user
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                    skip = true;
                }
                // The trusted check comes after the flag check, so this list matches the filter
                // CluefulService applies to single packages plus the trusted check
                // AppInstallReceiver makes.
                if (!skip && !CluefulSdk.isTrustedPackage(info.packageName)) {
                    arrayList.add(info);
                }
            }
            return arrayList;
        } catch (Exception e) {
            ErrorReporter.logError(e.toString());
            arrayList = null;
        }
        return arrayList;
    }

    public final PackageInfo getPackageInfo(String packageName) {
        PackageInfo packageInfo = null;
        if (packageName != null) {
            try {
                // Unlike isInstalled, this asks for GET_PERMISSIONS so the info carries requested
                // permissions; a missing package is logged and yields null.
                packageInfo = this.packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            } catch (Exception e) {
                ErrorReporter.logError(e.toString());
            }
        }
        return packageInfo;
    }
}
