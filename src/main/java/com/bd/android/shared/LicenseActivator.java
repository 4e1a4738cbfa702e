/*
 * Keeps one process-wide instance whose status and checking flag follow the last server answer.
 * The licence itself is saved through Preferences and read again on every feature query.
 * initWithSerial chooses between reusing the stored licence and calling check, which launches
 * SerialCheckTask. buildRequest, parseResponse, notifyListeners and recheck are package-level
 * entry points for the request body, the reply, the result and clearing the in-flight flag. The
 * query methods combine the offline flag, the freeComponents bit mask and the stored module list.
 */
package com.bd.android.shared;

import android.content.Context;

import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK module licence and feature gate. The SDK licence (modules with their remaining time) comes from
 * the licence server through SerialCheckTask; a product licence with time left puts the gate offline,
 * which allows every feature. Free components are allowed without a licence.
 */
public final class LicenseActivator {

	private static LicenseActivator instance = null;
	static String serialTail = null;

	Context context = null;
	Object lock = new Object();
	/**
	 * Volatile so that getModuleStatus on another thread sees a running check. check writes it
	 * under lock.
	 */
	volatile boolean checking = false;

	private final int freeComponents;
	private boolean offline = false;
	/**
	 * -203 is what getModuleStatus reports while a check is in flight, and check resets status to
	 * it.
	 */
	private int status = -203;
	private final Vector listeners = new Vector();

	private LicenseActivator(Context context, int freeComponents) {
		this.context = context;
		this.freeComponents = freeComponents;
	}

	public static synchronized LicenseActivator initWithSerial(Context context, String serial, int freeComponents) {
		if (instance == null) {
			// Created once. Later calls keep the first context and freeComponents and only replace
			// serialTail, offline and status.
			instance = new LicenseActivator(context.getApplicationContext(), freeComponents);
		}
		serialTail = serial;
		Preferences storage = Preferences.getInstance(context.getApplicationContext());
		LicenseInfo product = storage.loadProductLicense(storage.isLinked());
		instance.offline = product.hasSerial() && product.remainingMillis > 0;
		LicenseInfo info = storage.loadLicense();
		// Fresh means checked within 86400000 ms (24 h) either side of now. A check 3 h ago reuses
		// the stored status, one 25 h ago starts a CHECK, and no stored serial asks for
		// NEW_SERIAL.
		boolean fresh = info.hasSerial() && Math.abs(System.currentTimeMillis() - info.lastCheckTime) < 86400000L;
		if (fresh) {
			instance.status = statusOf(info);
		} else {
			instance.check(info.hasSerial() ? LicenseRequestMode.CHECK : LicenseRequestMode.NEW_SERIAL);
		}
		return instance;
	}

	public static synchronized LicenseActivator getInstance(Context context) {
		return instance;
	}

	private void check(LicenseRequestMode mode) {
		// The flag is tested and set under lock, so concurrent callers start at most one
		// SerialCheckTask. Further calls return until recheck clears the flag.
		synchronized (this.lock) {
			if (this.checking) {
				return;
			}
			this.checking = true;
			this.status = -203;
		}
		new SerialCheckTask(this, serialTail).execute(mode);
	}

	static void recheck(LicenseActivator activator) {
		// This is the only place checking is cleared, so without it no later check can start.
		activator.checking = false;
	}

	static JSONObject buildRequest(LicenseActivator activator, LicenseRequestMode mode, String serial) {
		try {
			JSONObject request = new JSONObject();
			request.put("event", mode.name());
			request.put("hwid", AppUtils.getDeviceId2(activator.context));
			request.put("oslang", AppUtils.getLocaleCode());
			request.put("name", AppUtils.getUserKey());
			request.put("product_id", activator.getProductId());
			JSONArray serials = new JSONArray();
			String stored = Preferences.currentInstance().loadLicense().serial;
			// The stored serial is sent when one exists. Otherwise the MD5 of serial, upper-cased
			// with Locale.ENGLISH, is sent so the hash does not vary with the device locale. A
			// null serial with nothing stored throws, and the method returns null.
			serials.put(stored.length() > 0 ? stored : BDHashing.digest(HashAlgorithm.MD5, serial.toUpperCase(Locale.ENGLISH), true));
			request.put("serials", serials);
			return request;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads the modules of the first serial in the reply, stores them with their remaining time and
	 * returns 200 (valid, time left), 202 (no time left), 201 (refused, kept with no time) or -202
	 * (bad reply).
	 */
	static int parseResponse(LicenseActivator activator, String body, String serial) {
		try {
			JSONObject json = new JSONObject(body);
			if (!"OK".equals(json.optString("status"))) {
				return -202;
			}
			// server_time and first_time arrive in seconds and are scaled to milliseconds.
			long serverTime = json.getLong("server_time") * 1000L;
			// Only the first serial entry is read. An empty array, or any missing field, throws
			// before saveLicense, so -202 comes back and nothing is saved.
			JSONObject entry = json.getJSONArray("serials").getJSONObject(0);
			boolean valid = "valid".equals(entry.getString("status"));
			LicenseInfo info = new LicenseInfo();
			info.serial = entry.getString("md5");
			info.productId = entry.getInt("partner");
			info.serverTime = entry.getLong("first_time") * 1000L;
			info.lastCheckTime = System.currentTimeMillis();
			// 0 for valid and -1 for refused are the starting points that statusOf maps to 202 and
			// 201. A refused entry skips the module loop.
			info.remainingMillis = valid ? 0 : -1;
			StringBuilder modules = new StringBuilder();
			JSONArray list = entry.getJSONArray("modules");
			for (int i = 0; valid && i < list.length(); i++) {
				JSONObject module = list.getJSONObject(i);
				// This is expiry minus server time. With interval 30 and first_time 10 days before
				// server_time, left is 20 days, which is 1728000000 ms, so the module id is
				// listed.
				long left = module.getLong("interval") * 86400000L + module.getLong("first_time") * 1000L - serverTime;
				if (left > 0) {
					modules.append(',').append(module.getInt("id"));
				}
				// remainingMillis ends as the longest time left across all modules, or stays 0
				// when every module has expired.
				info.remainingMillis = Math.max(info.remainingMillis, left);
			}
			// The ids are stored in email in the form ",3,7," (just "," when none are left), which
			// is the form hasModule searches.
			info.email = modules.append(',').toString();
			Preferences.currentInstance().saveLicense(info);
			return statusOf(info);
		} catch (Exception e) {
			return -202;
		}
	}

	private static int statusOf(LicenseInfo info) {
		// Positive remaining time gives 200, negative gives 201, and exactly zero gives 202.
		return info.remainingMillis > 0 ? 200 : (info.remainingMillis < 0 ? 201 : 202);
	}

	void notifyListeners(int result) {
		// status is updated before the callbacks run, so they read the new value.
		this.status = result;
		for (int i = 0; i < this.listeners.size(); ++i) {
			((ResultCallback) this.listeners.get(i)).onResult(result);
		}
	}

	public void addListener(ResultCallback listener) {
		// A listener added twice is kept once.
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	public void removeListener(ResultCallback listener) {
		this.listeners.remove(listener);
	}

	static boolean hasModuleFlags() {
		return instance != null && instance.freeComponents != 0;
	}

	static boolean isActivated() {
		return instance != null;
	}

	void setOffline(boolean offline) {
		this.offline = offline;
	}

	private boolean hasModule(int moduleId) {
		LicenseInfo info = Preferences.currentInstance().loadLicense();
		// Matching ",id," with its commas keeps id 3 from matching inside ",13,". The module also
		// needs positive remaining time.
		return info.remainingMillis > 0 && info.email.contains("," + moduleId + ",");
	}

	public boolean isFeatureAllowed(int featureMask) {
		// Every bit of featureMask must be free. With freeComponents 6 (0b110), mask 2 is free but
		// mask 10 (0b1010) is not, and then any licensed time left is enough, whatever the module.
		return this.offline || (this.freeComponents & featureMask) == featureMask || Preferences.currentInstance().loadLicense().remainingMillis > 0;
	}

	public boolean canUse(int moduleId, int featureMask) {
		// Unlike isFeatureAllowed, the licence path here needs this particular module to be
		// listed.
		return this.offline || (this.freeComponents & featureMask) == featureMask || hasModule(moduleId);
	}

	public int getModuleStatus(int moduleId) {
		if (this.offline || hasModule(moduleId)) {
			return 200;
		}
		// When the last status was 200 but this module is not listed, 201 is returned. Otherwise
		// the result is -203 during a check, or the last status as it is.
		return this.checking ? -203 : (this.status == 200 ? 201 : this.status);
	}

	public int getFeatureStatus(int moduleId) {
		return getModuleStatus(moduleId);
	}

	public int getProductId() {
		return Preferences.currentInstance().loadLicense().productId;
	}
}
