/*
 * Parses a license server JSON reply into LicenseInfo records keyed by serial and offers lookups
 * over them. parseResponse validates the top-level fields and then each entry of serials, and
 * passes each complete entry to a LicenseMap. The map works out remaining time and TSMD or BMS
 * membership from the two module ids given to the constructor. status starts at 200, drops to -202
 * on a malformed field, and getStatus reports it after parsing.
 */
package com.bd.android.shared;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class License {
    /**
     * Module ids that LicenseMap matches against each serial's modules to tell TSMD licenses from
     * BMS licenses.
     */
    int bmsModuleId;
    private JSONObject accountJson = null;
    private LicenseMap licenses;
    private final String licenseType = "trial";
    private int status = 200;
    int tsmdModuleId;
    private String response;

    public License(String response, int bmsId, int tsmdId) {
        this.response = response;
        // The byte argument only selects LicenseMap's package-visible constructor.
        this.licenses = new LicenseMap(this, (byte) 0);
        this.bmsModuleId = bmsId;
        this.tsmdModuleId = tsmdId;
    }

    public final License parseResponse(Context context) {
        try {
            JSONObject json = (JSONObject) new JSONTokener(this.response).nextValue();
            if (!json.has("status")) {
                AppUtils.logError("LicenseProdActivator", "... end parseValidateLicenseResponse(..) E_LICENSE_BAD_RESPONSE");
                this.status = -202;
            } else if (!json.getString("status").equals("OK")) {
                AppUtils.logError("LicenseProdActivator", "... end parseValidateLicenseResponse(..) E_LICENSE_BAD_RESPONSE");
                this.status = -202;
            } else if (!json.has("server_time")) {
                AppUtils.logError("LicenseProdActivator", "... end parseValidateLicenseResponse(..) E_LICENSE_BAD_RESPONSE");
                this.status = -202;
            } else if (!json.has("serials")) {
                AppUtils.logError("LicenseProdActivator", "... end parseValidateLicenseResponse(..) E_LICENSE_BAD_RESPONSE");
                this.status = -202;
            } else {
                // account is optional; getAccount returns null when the reply lacks it.
                if (json.has("account")) {
                    this.accountJson = json.getJSONObject("account");
                }
                JSONArray serialsArray = json.getJSONArray("serials");
                // An entry missing any required key sets status to -202 and is skipped. Entries
                // already stored stay in the map, and later valid entries are no longer stored
                // because of the status check below.
                for (int i = 0; i < serialsArray.length(); i++) {
                    JSONObject serialObj = serialsArray.getJSONObject(i);
                    if (serialObj == null) {
                        this.status = -202;
                    } else if (!serialObj.has("status")) {
                        this.status = -202;
                    } else if (!serialObj.has("modules")) {
                        this.status = -202;
                    } else if (!serialObj.has("first_time")) {
                        this.status = -202;
                    } else if (!serialObj.has("md5")) {
                        this.status = -202;
                    } else if (!serialObj.has("partner")) {
                        this.status = -202;
                    } else if (!serialObj.has("license")) {
                        this.status = -202;
                    } else {
                        LicenseInfo license = new LicenseInfo();
                        String licType = serialObj.getString("license");
                        int partnerID = serialObj.getInt("partner");
                        // Server times arrive in seconds; multiplying by 1000 converts them to
                        // milliseconds.
                        long firstTimestamp = serialObj.getLong("first_time") * 1000L;
                        long serverFirstTimestamp = json.getLong("server_time") * 1000L;
                        long foundLocallyFirstTimestamp = serverFirstTimestamp;
                        // On debuggable builds the reference time is the device clock rather than
                        // server_time, which shifts the remaining time LicenseMap computes.
                        if (AppUtils.isDebuggable(context)) {
                            foundLocallyFirstTimestamp = System.currentTimeMillis();
                        }
                        String serial = serialObj.getString("md5");
                        JSONArray moduleArray = serialObj.getJSONArray("modules");
                        license.productId = partnerID;
                        // serverTime holds the serial's first_time and expiryTime holds the
                        // reference time; LicenseMap subtracts the second from the first when it
                        // computes remainingMillis.
                        license.serverTime = firstTimestamp;
                        license.lastCheckTime = System.currentTimeMillis();
                        license.remainingMillis = 0;
                        license.licenseType = licType;
                        license.serial = serial;
                        license.expiryTime = foundLocallyFirstTimestamp;
                        license.modules = moduleArray;
                        license.status = serialObj.getString("status");
                        if (moduleArray == null) {
                            this.status = -202;
                        }
                        if (200 == this.status) {
                            // store can still reject the entry by returning null when its TSMD or
                            // BMS module is missing or malformed; this does not change status
                            // here.
                            this.licenses.store(serial, license);
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
        // A JSONException ends parsing with whatever status had been reached, so a wrongly typed
        // value can leave status at 200 with fewer licenses stored.
        return this;
    }

    public final boolean hasTsmdLicense() {
        return this.licenses.hasTsmdLicense();
    }

    public final boolean hasBmsLicense() {
        return this.licenses.hasBmsLicense();
    }

    public final String getTsmdKey() {
        return this.licenses.getTsmdKey();
    }

    public final String getBmsKey() {
        return this.licenses.getBmsKey();
    }

    /**
     * Keys are the serial md5 strings; an unknown key returns null.
     */
    public final LicenseInfo getLicense(String key) {
        return (LicenseInfo) this.licenses.get(key);
    }

    public final int getStatus() {
        return this.status;
    }

    public final JSONObject getAccount() {
        return this.accountJson;
    }
}
