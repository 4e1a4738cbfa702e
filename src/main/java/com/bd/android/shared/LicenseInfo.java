/*
 * Holder for one stored license record; the defaults mean no license, and an empty serial is what
 * hasSerial treats as absent.
 */
package com.bd.android.shared;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

final class LicenseInfo {
	public String serial = "";
	public String email = "";
	public String status = "";
	public long serverTime = 0L;
	public long remainingMillis = 0L;
	public long lastCheckTime = 0L;
	public int productId = -1;
	public String licenseType = null;
	public int version = 0;
	public List features = new ArrayList();
	public int retryCount = 0;
	public int resultCode = 0;

	public long expiryTime;

	public JSONArray modules;


	final boolean hasSerial() {
		return this.serial.length() > 0;
	}
}
