/*
 * Static device checks used before scanning and uploading: whether a package is installed, the
 * external storage state as a small code, whether opening a Base64-embedded file as a JAR fails
 * with a specific error, Wi-Fi connectivity and battery level. ScanTask and UploadTask use
 * isWifiConnected together with isBatteryHalfCharged as the gate for uploads. The methods keep no
 * state of their own; only checkMasterKey is synchronized, so concurrent calls take turns creating
 * and deleting its temporary file.
 */
package com.lantavia.scanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.bd.android.shared.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.JarFile;

public final class DeviceUtils {

	/**
	 * Returns false for a null name and for any exception from the lookup, such as a package that
	 * is not installed; true only when getPackageInfo returns a non-null result.
	 */
	public static boolean isPackageInstalled(Context context, String pkgName) {
		boolean isInstalled = false;

		if (pkgName!= null) {
			try {
				if (context.getPackageManager().getPackageInfo(pkgName, 0) != null) {
					isInstalled = true;
				}
			}
			catch (Exception exc) {}
		}

		return isInstalled;
	}

    /**
     * Maps the storage state to a code: 2 for mounted read-write, 1 for mounted read-only, and 3
     * for every other state.
     */
    public static int getSdCardState() {
        int result;
        String status = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(status))
            result = 2;
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status))
            result = 1;
        else
            result = 3;

        return result;
    }

	// Check if the device is vulnerable to the Android Master Key vulnerability
	@SuppressLint("NewApi")
	static synchronized boolean checkMasterKey(Context ctx) {
		// Defaults to true, and every path except the "Duplicate entry name" exception leaves it
		// set, including null resources and SDK versions below FROYO.
		boolean vulnerable = true;

		if (ctx.getResources() == null)
			return vulnerable;

		if (AppUtils.getSdkVersion() >= android.os.Build.VERSION_CODES.FROYO) {
			File outfile = null;
			OutputStream outtmp = null;
			InputStream in = null;
			JarFile jf = null;
			String zipfile = "UEsDBAoAAAAAAOyFNEOLntnTAQAAAAEAAAAFAAAAYS50eHRBUEsDBAoAAAAAAAuGNEMxz9BKAQAAAAEAAAAFAAAAYi50eHRCUEsBAhQACgAAAAAA7IU0Q4ue2dMBAAAAAQAAAAUAAAAAAAAAAAAgAAAAAAAAAGEudHh0UEsBAhQACgAAAAAAC4Y0QzHP0EoBAAAAAQAAAAUAAAAAAAAAAAAgAAAAJAAAAGEudHh0UEsFBgAAAAACAAIAZgAAAEgAAAAAAA==";


			try {
				// The decoded bytes are written to a temporary file in the cache directory because
				// JarFile opens a file, and the finally block deletes it.
				outfile = File.createTempFile("masterkey", null, ctx.getCacheDir());

				byte[] decoded = Base64.decode(zipfile, Base64.DEFAULT);
				in = new ByteArrayInputStream(decoded);
				outtmp = new FileOutputStream(outfile);
				byte[] buf = new byte[1024];
				int len;

				while ((len = in.read(buf)) != -1) {
					outtmp.write(buf, 0, len);
				}

				// If this open succeeds, the result stays true; only an exception whose message
				// contains "Duplicate entry name" clears it, while any other failure, such as the
				// temp file not being created, leaves it true.
				jf = new JarFile(outfile);
			}
			catch (Exception e) {
				String message = e.getMessage();
				if (message != null && message.contains("Duplicate entry name")) {
					vulnerable = false;
				}
			}
			finally {
				// Each resource is closed in its own try, so a failure closing one still lets the
				// others close and the temp file be deleted.
				try {
					if (jf != null)
						jf.close();
				}
				catch (IOException e) {

				}

				try {
					if (in != null)
						in.close();
				}
				catch (Exception e) {}

				try {
					if (outtmp != null)
						outtmp.close();
				}
				catch (Exception e) {}

				if (outfile != null)
					outfile.delete();
			}
		}
		return vulnerable;
	}

    // check Wifi status
    static boolean isWifiConnected(Context context) {
        boolean result = false;

        // Only the Wi-Fi network type is queried, so a connected mobile network still gives false,
        // as does a null NetworkInfo.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (netInfo != null && netInfo.isConnected()) {
            result = true;
            if (AppUtils.isLogEnabled()) {
                Log.e("KATASTIF", "WIFI CONNECTED");
            }
        }
        else {
            if (AppUtils.isLogEnabled()) {
                Log.e("KATASTIF", "WIFI NOT CONNECTED");
            }
        }

        return result;
    }

    // check Battery level
    static boolean isBatteryHalfCharged(Context context) {
        boolean result = false;

        // Passing a null receiver reads the sticky battery-changed broadcast without registering
        // anything, so nothing has to be unregistered.
        Intent batteryStatus = context.registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int rawlevel = batteryStatus.getIntExtra("level", -1);
        int scale = batteryStatus.getIntExtra("scale", -1);

        if (AppUtils.isLogEnabled()) {
            Log.e("KATASTIF", "BATTERY LEVEl: rawlevel:" + rawlevel + " scale: " + scale);
        }

        // Integer arithmetic: with scale 100 the threshold is 50, so level 50 gives false and 51
        // gives true; if both extras are missing, -1 > (-1*50)/100, which is 0, gives false.
        if (rawlevel > ((scale*50)/100)) {
            result = true;
        }

        return result;
    }
}
