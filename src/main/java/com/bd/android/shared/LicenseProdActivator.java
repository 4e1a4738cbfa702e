/*
 * Client-side license manager kept as a single instance: it stores license records through
 * Preferences, decides when the server must be asked again, and turns server answers into integer
 * result codes. initialize creates or reconfigures the instance and starts a forced request or a
 * refresh; dispatchRequest runs a LicenseCheckTask, and the answer flows back through sendRequest,
 * buildRequest and processResponse, whose per-action handlers save records and call
 * evaluateLicense. Records live in a linked and an unlinked slot, and the linked flag in storage
 * picks which one every reader loads.
 */
package com.bd.android.shared;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LicenseProdActivator {

	private static LicenseProdActivator instance = null;
	private int moduleId;
	private int linkModuleId;
	private int productId = -1;
	/**
	 * Product ids accepted as compatible by evaluateLicense; only the first is sent as partner_id.
	 */
	private int[] partnerIds = null;
	private String appVersion = null;
	private boolean anonymous = false;
	private String[] serials = null;

	String userName = null;
	String token = null;
	String partnerId = null;

	Context context = null;
	Vector listeners = null;

	Preferences storage = null;

	/**
	 * checking stops verifyLicense from starting a second request while one is in flight;
	 * ClearCheckingListener resets it.
	 */
	volatile boolean checking = false;
	volatile boolean sending = false;

	Object checkLock = new Object();
	/**
	 * Guarded by updateLock; true while a LicenseStatusTask runs.
	 */
	boolean updatePending = false;
	Object updateLock = new Object();

	// Builds the request, posts it and processes the server answer
	int sendRequest(HttpManager httpMgr, LicenseAction action, String[] serials, boolean serial) {
		LicenseProdActivator activator = this;
		// -111 means no HTTP manager or no HTTP result, -201 means the request could not be built,
		// and a non-200 status is passed through unchanged; only a 200 answer is parsed.
		int result = -111;

		if (httpMgr != null) {
			JSONObject postParams = activator.buildRequest(action, serials, serial);
			if (postParams == null) {
				result = -201;
			} else {
				HttpResult httpResult = httpMgr.postRawString(postParams.toString());
				if (httpResult != null) {
					result = httpResult.statusCode != 200 ? httpResult.statusCode : activator.processResponse(httpResult.content, serials, action);
				}
			}
		}

		return result;
	}

	void handleResult(int result) {
		LicenseProdActivator activator = this;
		if (activator.listeners != null) {
			for (int i = 0; i < activator.listeners.size(); ++i) {
				LicenseListener listener = (LicenseListener) activator.listeners.get(i);
				if (listener != null) {
					listener.onLicenseResult(result);
				}
			}
		}
	}

	void clearLicense(String serial) {
		LicenseProdActivator activator = this;
		// The empty record is saved, then the same object again with only the serial set, so the
		// unlinked slot ends up holding just that serial with every other field at its default.
		LicenseInfo info = new LicenseInfo();
		activator.storage.saveProductLicense(info, false);
		info.serial = serial;
		activator.storage.saveProductLicense(info, false);
	}

	private LicenseProdActivator(Context context, Object serials, String user, String uPass, int[] partnerIds, String partnerId, LicenseListener listener, LicenseAction action, boolean clientInitialized) {

		this.linkModuleId = 143;
		this.productId = 2766;
		this.moduleId = 71;
		this.context = context;
		this.userName = user;
		this.token = uPass;
		this.anonymous = true;
		this.partnerIds = copyArray(partnerIds);
		this.serials = normalizeSerials(serials);
		this.partnerId = partnerId;
		this.listeners = new Vector();

		//Application version
		try {
			PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
			this.appVersion = pInfo.versionName;
		} catch (Exception ex) {
			ErrorReporter.logError("Cannot get application versionName for LicenseProdActivator");
		}

		// Must be set before the request below, which reads stored licenses.
		this.storage = Preferences.currentInstance();

		if (clientInitialized) {
			dispatchRequest(this.serials, listener, action, true);
		} else {
			refresh(listener, action);
		}

	}

	/**
	 * The first call builds the instance; later calls keep it but replace credentials and serials
	 * and start a new request. Switching to a different non-null user clears the old account
	 * first, and a null serials argument leaves no serials.
	 */
	public static synchronized LicenseProdActivator initialize(Context context, Object serials, String user, String uPass, int[] partnerIds, String partnerId, LicenseListener listener, LicenseAction action, boolean clientInitialized) {
		if (instance == null) {
			instance = new LicenseProdActivator(context, serials, user, uPass, partnerIds, partnerId, listener, action, clientInitialized);
		} else {
			if (user != null && instance.userName != null && !instance.userName.equals(user)) {
				instance.clearAccount();
			}

			instance.userName = user;
			instance.token = uPass;
			LicenseProdActivator current = instance;
			current.serials = normalizeSerials(serials);

			if (clientInitialized) {
				instance.dispatchRequest(instance.serials, listener, action, true);
			} else {
				instance.refresh(listener, action);
			}
		}

		return instance;
	}

	public static synchronized LicenseProdActivator getInstance() {
		return instance;
	}

	private static int[] copyArray(int[] source) {
		int length = source.length;
		int[] a = new int[length];

		for (int i = 0; i < length; ++i) {
			a[i] = source[i];
		}

		return a;
	}

	/**
	 * Returns null for null, an empty array, a single empty string or any type other than String
	 * or String array. Entries under 32 characters are upper-cased with English rules and replaced
	 * by their MD5 digest, so "abc" becomes the digest of "ABC"; longer entries pass through, and
	 * null or empty array entries stay null.
	 */
	private static String[] normalizeSerials(Object param) {
		if (param == null) {
			return null;
		}

		int length = 0;

		if (param instanceof String) {
			length = 1;
		} else if (param instanceof String[]) {
			length = ((String[]) param).length;
		}

		if (length == 0) {
			return null;
		}

		String[] result = new String[length];

		if (length == 1) {
			String serial = (String) param;
			if (serial == null || serial.length() == 0) {
				return null;
			}

			if (serial.length() < 32) {
				result[0] = BDHashing.digest(HashAlgorithm.MD5, serial.toUpperCase(Locale.ENGLISH), true);
			} else {
				result[0] = serial;
			}
		} else {
			for (int i = 0; i < length; ++i) {
				String serial = ((String[]) param)[i];
				if (serial != null && serial.length() != 0) {
					if (serial.length() < 32) {
						result[i] = BDHashing.digest(HashAlgorithm.MD5, serial.toUpperCase(Locale.ENGLISH), true);
					} else {
						result[i] = serial;
					}
				}
			}
		}

		return result;
	}

	/**
	 * With a stored serial the answer comes from cache: 200 while time remains, otherwise 202,
	 * which includes the Long.MIN_VALUE sentinel. Without one it returns -203 at once and, unless
	 * a request is in flight, starts a forced NEW_SERIAL request.
	 */
	public synchronized int verifyLicense() {
		LicenseInfo info = this.storage.loadProductLicense(this.storage.isLinked());
		if (info.hasSerial()) {
			if (getRemainingMillis() > 0L) {
				return 200;
			}
			return 202;
		}

		if (!this.checking) {
			this.checking = true;
			dispatchRequest(this.serials, new ClearCheckingListener(this), LicenseAction.NEW_SERIAL, true);
		}
		return -203;
	}

	/**
	 * Offline, the listener gets -109. Unless forced, a fresh cache ends the call without telling
	 * the listener. A non-anonymous instance lacking a user name or token clears the account;
	 * otherwise the given serials, or the instance's own, go to a LicenseCheckTask, and with
	 * neither, checking is cleared.
	 */
	private void dispatchRequest(String[] serials, LicenseListener listener, LicenseAction action, boolean forceCheck) {

		if (!AppUtils.isNetworkAvailable(this.context)) {
			if (listener != null) {
				listener.onLicenseResult(-109);
			}
			return;
		}

		if ((!forceCheck) && (!isCacheExpired())) {
			return;
		}

		if ((!this.anonymous) && ((this.userName == null) || (this.token == null) || (this.userName.length() == 0) || (this.token.length() == 0))) {

			clearAccount();
		} else if (serials != null) {
			new LicenseCheckTask(this, serials, listener).execute(new LicenseAction[]{action});
		} else if (this.serials != null) {
			new LicenseCheckTask(this, this.serials, listener).execute(new LicenseAction[]{action});
		} else {
			this.checking = false;
		}
	}

	/**
	 * Expired when there is no storage, stored serial or check time, or more than 86,400,000 ms
	 * (24 hours) have passed; the absolute difference makes a check 25 hours ago or 25 hours ahead
	 * both count as expired.
	 */
	private boolean isCacheExpired() {
		LicenseInfo info;

		if (this.storage != null) {
			info = this.storage.loadProductLicense(this.storage.isLinked());

			if ((info.hasSerial()) && (info.lastCheckTime > 0L)) {

				long timestamp = System.currentTimeMillis();
				long since = Math.abs(timestamp - info.lastCheckTime);
				return since > 86400000L;
			}
		}
		return true;
	}

	/**
	 * Integer.MIN_VALUE when there is no instance, context, serial or status, or the status is
	 * "invalid". Otherwise 129,600,000 ms gives 1.5 and rounds to 2, while 25,920,000 ms gives
	 * 0.3, rounds to 0 and is raised to 1 because time remains.
	 */
	public final int getRemainingDays() {
		if ((instance == null) || (this.context == null)) {
			return -2147483648;
		}

		LicenseInfo info = this.storage.loadProductLicense(this.storage.isLinked());
		if ((!info.hasSerial()) || (info.status == null) || (info.status.equals("invalid"))) {
			return -2147483648;
		}

		float nrDays = (float) info.remainingMillis / 8.64E+07F;
		int remaining = Math.round(nrDays);
		if ((remaining == 0) && (info.remainingMillis > 0L)) {
			remaining = 1;
		}

		return remaining;

	}

	/**
	 * Same checks as getRemainingDays, with Long.MIN_VALUE as the sentinel, which a
	 * greater-than-zero test treats as expired.
	 */
	public final long getRemainingMillis() {
		if ((instance == null) || (this.context == null)) {
			return Long.MIN_VALUE;
		}

		LicenseInfo info = this.storage.loadProductLicense(this.storage.isLinked());
		if ((!info.hasSerial()) || (info.status == null) || (info.status.equals("invalid"))) {
			return Long.MIN_VALUE;
		}

		return info.remainingMillis;
	}

	public final String getLicenseType() {
		LicenseInfo info = this.storage.loadProductLicense(this.storage.isLinked());
		return info.licenseType;
	}

	/**
	 * Reports 201 when nothing is stored or no serials are configured, and 200 while the last
	 * check is under a day old; only an expired cache sends a request.
	 */
	public final void refresh(LicenseListener listener, LicenseAction action) {
		LicenseInfo info = this.storage.loadProductLicense(this.storage.isLinked());

		if (info.hasSerial()) {
			if (this.serials == null) {
				if (listener != null) {
					listener.onLicenseResult(201);
				}
			} else if (isCacheExpired()) {
				dispatchRequest(this.serials, listener, action, false);
			} else if (listener != null) {
				listener.onLicenseResult(200);
			}
		} else if (listener != null) {
			listener.onLicenseResult(201);
		}
	}

	/**
	 * Acts only when not anonymous: credentials are dropped, both slots get an empty record, and
	 * storage is marked unlinked.
	 */
	public final void clearAccount() {

		if (!this.anonymous) {
			this.userName = null;
			this.token = null;
			LicenseInfo info = new LicenseInfo();
			this.storage.saveProductLicense(info, true);
			this.storage.saveProductLicense(info, false);
			persist(false);
		}
	}

	/**
	 * Adds login and token only when both are non-empty. Any exception while building, such as a
	 * null serials array for a new-serial request, returns null, which sendRequest reports as
	 * -201.
	 */
	private JSONObject buildRequest(LicenseAction action, String[] serials, boolean serial) {
		String referrer = Preferences.currentInstance().getReferrer();
		JSONObject postParams = null;

		LicenseAction event = action;

		// LINK is sent as CHECK, LOGIN as NEW_SERIAL and LOGOUT as UNLINK; the rest go out
		// unchanged.
		switch (action) {
			case LINK:
				event = LicenseAction.CHECK;
				break;
			case LOGIN:
				event = LicenseAction.NEW_SERIAL;
				break;
			case LOGOUT:
				event = LicenseAction.UNLINK;
		}

		try {
			postParams = new JSONObject();
			postParams.put("event", event);
			postParams.put("hwid", AppUtils.getDeviceId2(this.context));
			postParams.put("oslang", AppUtils.getLocaleCode());
			postParams.put("product_id", this.productId);
			postParams.put("name", AppUtils.getUserKey());
			postParams.put("os", "Android OS " + Build.VERSION.RELEASE);
			postParams.put("prodver", this.appVersion);

			if ((this.userName != null) && (this.token != null) && (this.userName.length() > 0) && (this.token.length() > 0)) {

				postParams.put("login", this.userName);
				postParams.put("token", this.token);
			}

			if ((this.partnerIds != null) && (this.partnerIds.length > 0)) {
				postParams.put("partner_id", this.partnerIds[0]);
			}

			if (referrer != null) {
				postParams.put("ref", referrer);
			}

			JSONArray modules = new JSONArray();

			// LINK, UNLINK and LOGOUT name module 143; every other action names module 71.
			if ((LicenseAction.LINK == action) || (LicenseAction.UNLINK == event)) {

				modules.put(this.linkModuleId);
			} else {

				modules.put(this.moduleId);
			}

			postParams.putOpt("used_modules", modules);

			LicenseInfo linfo = this.storage.loadProductLicense(this.storage.isLinked());

			// When not anonymous, fetch_new is 1 unless a plain CHECK has time left or a true
			// serial argument and the stored license is not "trial".
			if (this.anonymous) {
				postParams.put("fetch_new", 0);
			} else {
				int fetch_new = 1;

				if ((event == LicenseAction.CHECK) && ((getRemainingMillis() > 0L) || (serial)) && (action != LicenseAction.LINK) && (!linfo.licenseType.equals("trial"))) {

					fetch_new = 0;
				}

				postParams.put("fetch_new", fetch_new);
			}

			JSONArray srls = new JSONArray();

			// NEW_SERIAL and LOGIN send every non-null given serial, LINK sends an empty list, and
			// the rest send the stored serial.
			if (LicenseAction.NEW_SERIAL == event) {

				int count = serials.length;

				for (int i = 0; i < count; ++i) {
					String single = serials[i];
					if (single != null) {
						srls.put(single);
					}
				}
			} else if (action != LicenseAction.LINK) {

				srls.put(linfo.serial);
			}

			postParams.put("serials", srls);
		} catch (Exception ex) {
			return null;
		}

		return postParams;
	}

	private void broadcastAccountState(String action, boolean status) {
		if ((this.userName == null) || (this.context == null)) {
			return;
		}

		Intent broadCast = new Intent(action);
		broadCast.putExtra("username", this.userName);
		broadCast.putExtra("pending", status);
		this.context.sendBroadcast(broadCast);
	}

	static boolean containsSerial(String[] list, String serial) {
		if ((list == null) || (serial == null)) {
			return false;
		}

		int count = list.length;
		for (int i = 0; i < count; ++i) {

			if ((list[i] != null) && (list[i].equals(serial))) {

				return true;
			}
		}

		return false;
	}

	/**
	 * 200 when the license's product id is among partnerIds and its status is "valid", or when its
	 * serial was not requested; 201 only for a requested serial that fails the first test. With
	 * partnerIds {2766}, product 100 on a requested serial gives 201.
	 */
	private int evaluateLicense(LicenseInfo info, String[] serials) {
		boolean compatible = false;
		int productId = info.productId;
		int i = 0;
		int count = this.partnerIds.length;

		while (i < count) {
			if (this.partnerIds[i] == productId) {

				compatible = true;
				break;
			}
			++i;
		}

		if ((compatible) && (info.status.equals("valid"))) {

			return 200;
		}

		if ((serials == null) || (!containsSerial(serials, info.serial))) {

			return 200;
		}

		return 201;
	}

	/**
	 * A non-200 parsed status is returned as is, and exceptions are logged and give -202. On 200 a
	 * non-anonymous session first broadcasts whether the login is wrong or pending.
	 */
	private int processResponse(String response, String[] serial, LicenseAction action){
		try {
			License license = new License(response, this.moduleId, this.linkModuleId);
			LicenseInfo bms;
			LicenseInfo info;
			int result = -202;

			license = license.parseResponse(this.context);
			int status = license.getStatus();

			if (status == 200) {
				if ((!this.anonymous) && (this.userName != null) && (this.token != null)) {
					JSONObject parameters = license.getAccount();
					if (parameters == null) {
						broadcastAccountState("com.bd.android.shared.WRONG_LOGIN", false);
					} else {
						String isPending = parameters.has("pending") ? parameters.getString("pending") : null;

						if ((isPending != null) && (isPending.equals("true"))) {

							broadcastAccountState("com.bd.android.shared.PENDING_ACCOUNT", true);
						} else {
							broadcastAccountState("com.bd.android.shared.PENDING_ACCOUNT", false);
						}
					}

				}

				switch (action) {
					case CHECK:
						// When linked, the Tsmd record is saved to the linked slot; otherwise the
						// Bms record goes to the unlinked slot. -202 stays when a key or record is
						// missing, and a non-200 record code is returned without saving.
						if (this.storage.isLinked()) {

							if (license.hasTsmdLicense()) {
								String tSerial = license.getTsmdKey();

								if (tSerial != null) {
									bms = license.getLicense(tSerial);

									if (bms != null) {
										if (200 == bms.resultCode) {
											this.storage.saveProductLicense(bms, true);

											result = evaluateLicense(bms, serial);
										} else {

											result = bms.resultCode;
										}

									}

								}

							}

						} else {

							if ((license.hasTsmdLicense()) && (!license.hasBmsLicense())) {

								return 205;
							}

							String bmsSerial = license.getBmsKey();
							if (bmsSerial != null) {
								info = license.getLicense(bmsSerial);

								if (info != null) {
									if (200 == info.resultCode) {
										this.storage.saveProductLicense(info, false);

										result = evaluateLicense(info, serial);
									} else {

										result = info.resultCode;
									}

								}

							}

						}

						break;
					case LINK:
						return !license.hasTsmdLicense() ? -205 : processLinkResponse(license, serial);
					case UNLINK:
					case LOGOUT:
						return processUnlinkResponse(license);
					case LOGIN:
						return processLoginResponse(license, serial);
					case NEW_SERIAL:
						return processNewSerialResponse(license, serial);
					default:
						return -1000;
				}

			} else {
				result = status;
			}

			return result;
		} catch (Exception ex) {
			ErrorReporter.logError("Error while parsing license in LicenseProdActivator");
		}
		return -202;
	}


	/**
	 * Returns -205 when the Tsmd key or record is missing. The record is saved before evaluation,
	 * but storage is marked linked only when evaluation does not give 201.
	 */
	private int processLinkResponse(License license, String[] serial) {

		String tSerial = license.getTsmdKey();
		if (tSerial == null) {
			return -205;
		}

		LicenseInfo info = license.getLicense(tSerial);
		if (info == null) {
			return -205;
		}

		int resultCode = info.resultCode;

		if (200 != resultCode) {
			return resultCode;
		}

		this.storage.saveProductLicense(info, true);

		int result = evaluateLicense(info, serial);

		if (201 == result) {
			return result;
		}

		persist(true);
		return 200;
	}

	private int processUnlinkResponse(License license) {
		LicenseInfo info = new LicenseInfo();
		this.storage.saveProductLicense(info, true);
		persist(false);
		return 203;
	}

	/**
	 * With a Tsmd license the answer is 204, after saving the Bms record when serials were given;
	 * without one, the Bms record is saved and evaluated, and with neither license the result is
	 * 200.
	 */
	private int processLoginResponse(License license, String[] serial) {
		int result = 200;

		if (license.hasTsmdLicense()) {
			String bmsSerial = null;
			if (license.hasBmsLicense()) {
				bmsSerial = license.getBmsKey();
			}

			if (serial != null) {

				LicenseInfo bms = license.getLicense(bmsSerial);
				if (bms == null) {
					return -202;
				}

				int resultCode = bms.resultCode;

				if (200 == resultCode) {

					this.storage.saveProductLicense(bms, false);
				} else {

					return resultCode;
				}

			}

			return 204;
		}
		if (license.hasBmsLicense()) {

			String bmsSerial = license.getBmsKey();
			LicenseInfo bms = license.getLicense(bmsSerial);
			if (bms == null) {
				return -202;
			}

			int resultCode = bms.resultCode;

			if (200 == resultCode) {

				this.storage.saveProductLicense(bms, false);

				result = evaluateLicense(bms, serial);
			} else {

				result = resultCode;
			}

		}

		return result;
	}

	/**
	 * Reads serial[0], so at least one entry is needed. A non-"valid" record for it gives 201 and
	 * a matching Tsmd key gives -206; otherwise the Bms record is saved and evaluated, or -202
	 * results.
	 */
	private int processNewSerialResponse(License license, String[] serial) {
		int result;

		LicenseInfo info = license.getLicense(serial[0]);
		if ((info != null) && (!info.status.equals("valid"))) {
			return 201;
		}

		if (license.hasTsmdLicense()) {

			String tSerial = license.getTsmdKey();
			if ((tSerial != null) && (tSerial.equals(serial[0]))) {
				return -206;
			}
		}

		String bmsSerial = license.getBmsKey();
		if (bmsSerial != null) {
			LicenseInfo bms = license.getLicense(bmsSerial);
			if (bms != null) {

				int resultCode = bms.resultCode;

				if (200 == resultCode) {

					this.storage.saveProductLicense(bms, false);

					result = evaluateLicense(bms, serial);
				} else {

					result = resultCode;
				}

			} else {

				result = -202;
			}

		} else {

			result = -202;
		}

		return result;
	}

	/**
	 * A status offered while a task is pending is dropped; that task's onPostExecute clears the
	 * flag.
	 */
	final void sendLicenseStatus(String status) {
		synchronized (this.updateLock) {
			if (!this.updatePending) {

				new LicenseStatusTask(this).execute(new String[]{status});

				this.updatePending = true;
			}
		}
	}

	public final int getProductId() {
		LicenseInfo info = this.storage.loadProductLicense(this.storage.isLinked());
		return info.productId;
	}

	/**
	 * The linked flag chooses which slot every loadProductLicense call here reads.
	 */
	private void persist(boolean isLinked) {
		this.storage.setLinked(isLinked);
	}
}
