/*
 * Drains the scanner's upload queue on a background thread. For each queued entry it resolves a
 * file, sends the file's hash and size to the service, uploads the file to the URI the service
 * returns, and removes the entry when the upload succeeds, the service reports file_exists, or the
 * file is no longer readable. The loop stops at the first entry it reaches while Wi-Fi is down or
 * the battery is at or below half, leaving the rest queued for a later run. Totals of uploaded,
 * existing and failed files are broadcast when any of them is nonzero.
 */
package com.lantavia.scanner;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.BDHashing;
import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.HttpManager;
import com.bd.android.shared.HttpManagerBuilder;
import com.bd.android.shared.HttpResult;

import upload.UploadData;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

final class UploadTask extends AsyncTask {

	final ApkScanner scanner;

	UploadTask(ApkScanner apkScanner) {
		scanner = apkScanner;
	}

	@Override
    protected final Object doInBackground(Object... params) {
		if (AppUtils.isLogEnabled()) {
			Log.e("KATASTIF", "<<<< UploadTask doInBackground ENTERED>>>>");
		}

		int totalUpload = 0;
		int totalExists = 0;
		int totalFailed = 0;
		ArrayList list = scanner.database.getAll();
		HttpManager manager = new HttpManagerBuilder().setHost(AppUtils.getServiceUrl("https://api.scanner.example/katastif/manager")).build();

		if (AppUtils.isLogEnabled() && list != null) {
			Log.e("KATASTIF", "<<<< UploadTask list size " + list.size() + " >>>>");
		}

		if (list != null && list.size() > 0) {
			Iterator it = list.iterator();

			while (it.hasNext()) {
				UploadData ud = (UploadData)it.next();
				String filePath = "";
				// A getIsFile value of 0 means the stored name is a package whose APK path is
				// looked up; any other value means the name is already a file path.
				if (ud.getIsFile() == 0)
					filePath = scanner.getApkPath(ud.getPkgname());
				else
					filePath = ud.getPkgname();

				JSONObject reqob = new JSONObject();

				try {
					// a package removed since it was queued has no APK path and leaves the queue below
					File f = new File(filePath != null ? filePath : "");

					// Files that are missing or unreadable are dropped from the queue without
					// counting toward any total.
					if (f.exists() && f.canRead()) {
						if (AppUtils.isLogEnabled()) {
							Log.e("KATASTIF", "++++UploadTask file upload : size delta: " + (26214400L - f.length()) + " ISFILE =  " + ud.getIsFile() + " PKG NAME: " + ud.getPkgname());
						}

						// Rechecked for each entry because conditions can change during a long
						// run; the break keeps this entry and all remaining ones queued.
						if (DeviceUtils.isWifiConnected(scanner.context) && DeviceUtils.isBatteryHalfCharged(scanner.context)) {
							reqob.put("id", "1234");

							JSONObject jobparams = new JSONObject();

							// The first request sends only the MD5 and size; the file itself goes
							// in a second request only if the reply carries an upload URI.
							String md5 = BDHashing.md5OfFile(filePath);
							jobparams.put("md5", md5);
							jobparams.put("file_size", f.length());
							jobparams.put("service","apk-reaper");

							reqob.put("params", jobparams);

							reqob.put("method", "add");


							if (AppUtils.isLogEnabled()) {
								Log.e("KATASTIF", "UploadTask file upload START: ISFILE =  " + ud.getIsFile() + " PKG NAME: " + ud.getPkgname());
							}

							HttpResult res = manager.postRawString(reqob.toString());

							if (res.statusCode == 200) {
								JSONObject jobres = new JSONObject(res.content);
								JSONObject jobresult = jobres.optJSONObject("result");

								if (jobresult != null) {
									// An empty or missing URI counts as neither success nor
									// failure and leaves the entry queued for the next run.
									String uri = jobresult.optString("uri");

									if (uri != null && uri.length() > 0)  {
										HttpManager postman = new HttpManagerBuilder().setHost(uri).useHttp().build();

										// The second request goes to the returned URI with
										// useHttp; only a 200 here removes the entry and counts it
										// as uploaded.
										HttpResult res1 = postman.postRawFile(f);

										if (res1.statusCode == 200) {
											scanner.database.deleteByPackage(ud.getPkgname());
											totalUpload++;

											if (AppUtils.isLogEnabled()) {
												Log.e("KATASTIF", "UploadTask file upload COMPLETED: ISFILE =  " + ud.getIsFile() + " PKG NAME: " + ud.getPkgname());
											}
										}
										else {
											totalFailed++;
										}
									}
								}
								else {
									// With no result object, only an error whose data is
									// "file_exists" removes the entry and counts it; any other
									// error leaves it queued and uncounted.
									JSONObject joberror = jobres.optJSONObject("error");

									if (joberror != null) {
										String data = joberror.optString("data");

										if (data != null && data.equals("file_exists")) {
											scanner.database.deleteByPackage(ud.getPkgname());
											totalExists++;

											if (AppUtils.isLogEnabled()) {
												Log.e("KATASTIF", "UploadTask file already EXISTS: ISFILE =  " + ud.getIsFile() + " PKG NAME: " + ud.getPkgname());
											}
										}
									}
								}
							}
							else {
								// A non-200 reply to the first request counts as failed and keeps
								// the entry queued.
								totalFailed++;
							}
						}
						else
							break;
					}
					else {
						scanner.database.deleteByPackage(ud.getPkgname());
						if (AppUtils.isLogEnabled()) {
							Log.e("KATASTIF", "UploadTask delete from DB - cannot access file: ISFILE =  " + ud.getIsFile() + " PKG NAME: " + ud.getPkgname());
						}
					}
				}
				catch (Exception e) {
					// Any exception, whether from JSON, hashing or the network, is reported and
					// the loop moves on, leaving this entry queued.
					ErrorReporter.logError("ScanSDK - uploadTask: " + e.toString());
				}
			}
		}

		// publish broadcast with the result
		if (totalExists != 0 || totalUpload != 0 || totalFailed != 0) {
			Intent intent = new Intent("com.lantavia.scanner.KATASTIF_RESULT");
			intent.putExtra("TOTAL_UPLOADED", totalUpload);
			intent.putExtra("TOTAL_EXISTS", totalExists);
			intent.putExtra("TOTAL_FAILED", totalFailed);
			if (scanner.context != null) {
				scanner.context.sendBroadcast(intent);
			}
		}

		if (AppUtils.isLogEnabled()) {
			Log.e("KATASTIF", " <<< UPLOAD TASK FINISHED LOCAL DATABASE REMAINING: " + scanner.database.count() + " >>>");
		}

		// Returns null; results reach other components only through the broadcast and the
		// database.
		return null;
	}
}
