package com.lantavia.scanner;

import android.os.AsyncTask;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.LicenseProdActivator;

import java.util.ArrayList;

final class ScanTask extends AsyncTask {

	final ApkScanner scanner;

	private ScanCallback listener = null;
	private int scanType = -1;
	private String packageName = null;
	private String path = null;
	private ArrayList entries = null;
	long lastProgressTime = 0;
	int maxUpdatesPerSecond;

	public ScanTask(ApkScanner apkScanner, int type, ScanCallback callback) {
		scanner = apkScanner;
		maxUpdatesPerSecond = scanner.settings.getProgressDisplayCount();
		listener = callback;
		scanType = type;
	}

	public final void setPackageName(String pkg) {
		packageName = pkg;
	}

	public final void setEntries(ArrayList lst) {
		entries = new ArrayList();
		entries.addAll(lst);
	}

	/**
	 * Runs the scan selected by the scan type.
	 * If scanning is not available or no network is found, the list holds a single
	 * ResultInfo with the error code.
	 *
	 * @return ArrayList<ResultInfo> with the scan results
	 */
	@Override
    protected final Object doInBackground(Object... params) {
		ArrayList returnedList = new ArrayList();
		int rc = scanner.getAntivirusStatus();

		if (rc != 200) {
			ResultInfo ri = new ResultInfo();
			ri.result = rc;
			ri.packageName = packageName;
			returnedList.add(ri);
		} else if (!AppUtils.isNetworkAvailable(scanner.context)) {
			ResultInfo ri = new ResultInfo();
			ri.result = -109;
			ri.packageName = packageName;
			returnedList.add(ri);
		} else {
			scanner.prefs = LicenseProdActivator.getInstance();
			scanner.origin = scanner.prefs != null ? scanner.prefs.getProductId(): scanner.features.getProductId();
			ScanLogWriter logWriter = new ScanLogWriter();

			switch (scanType) {
				case 1:
					returnedList = scanner.scanAndUpload(packageName, this);
					break;
				case 2:
					returnedList = scanner.scanSingleFile(packageName, this);
					break;
				case 3:
					returnedList = scanner.scanInstalledApps(this, logWriter);
					break;
				case 4:
					returnedList = scanner.scanStorage(this, logWriter);
					break;
				case 5:
					returnedList = scanner.scanAppsAndStorage(this, logWriter);
					break;
				case 6:
					returnedList = scanner.scanEntries(entries, this, logWriter);
					break;
				default:
					break;
			}

			logWriter.deleteFiles();
		}	
		return returnedList;
	}

	/** Called from the scan thread; onProgressUpdate then runs on the main thread, as the callbacks expect. */
	final void progress(int progressType, String progressValue, int percents) {
		publishProgress(progressType, progressValue, percents);
	}

	@Override
    protected final void onProgressUpdate(Object... progress) {
		if (progress != null && listener != null) {
			listener.onProgress(((Integer)progress[0]).intValue(),(String)progress[1], ((Integer)progress[2]).intValue());
		}
	}

	@Override
    protected final void onCancelled() {
		if (listener != null) {
			final ArrayList cancelledList = new ArrayList();
			ResultInfo ri = new ResultInfo();
			ri.result = -308;
			cancelledList.add(ri);
			listener.onResult(cancelledList);
		}

		// start the upload when enabled, on Wi-Fi and with the battery above half
		if (scanner.isUploadEnabled() && DeviceUtils.isWifiConnected(scanner.context) && DeviceUtils.isBatteryHalfCharged(scanner.context)) {
			if (scanner.uploadTask == null)
				scanner.uploadTask = new UploadTask(scanner, (byte) 0).execute(new Void[0]);
			else if (scanner.uploadTask.getStatus() == AsyncTask.Status.FINISHED)
				scanner.uploadTask = new UploadTask(scanner, (byte) 0).execute(new Void[0]);
		}
	}

	@Override
    protected final void onPostExecute(Object result) {
		final ArrayList resList = (ArrayList) result;

		if (!isCancelled() && listener != null) {
			listener.onResult(resList);
		}

		// start the upload when enabled, on Wi-Fi and with the battery above half
		if (scanner.isUploadEnabled() && DeviceUtils.isWifiConnected(scanner.context) && DeviceUtils.isBatteryHalfCharged(scanner.context)) {
			if (scanner.uploadTask == null)
				scanner.uploadTask = new UploadTask(scanner, (byte) 0).execute(new Void[0]);
			else if (scanner.uploadTask.getStatus() == AsyncTask.Status.FINISHED)
				scanner.uploadTask = new UploadTask(scanner, (byte) 0).execute(new Void[0]);
		}
	}
}
