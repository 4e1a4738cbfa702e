/*
 * A HashMap from serial to LicenseInfo that classifies each license as TSMD, BMS or unknown from
 * its module ids, fills in remaining time, and reports which serial holds the longest TSMD or
 * BMS-only license. Every insertion, including a plain put, goes through store. The error field is
 * shared by classify, findModule and computeExpiry; once set to -202 it is never reset, and from
 * then on it blocks TSMD and BMS entries.
 */
package com.bd.android.shared;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LicenseMap extends HashMap {
    private int error = 200;
    final License owner;

    /* synthetic */ LicenseMap(License owner, byte b) {
        this(owner);
    }

    private LicenseMap(License owner) {
        this.owner = owner;
    }

    @Override
    public final Object put(Object key, Object info) {
        // Routes HashMap.put through store so no entry skips classification; a non-String key or a
        // non-LicenseInfo value throws ClassCastException.
        return store((String) key, (LicenseInfo) info);
    }

    public final LicenseInfo store(String key, LicenseInfo info) {
        JSONObject module;
        switch (classify(info)) {
            // Unknown licenses are stored as given, with no expiry computation or resultCode, even
            // when classify has just set error.
            case UNKNOWN:
                return (LicenseInfo) super.put(key, info);
            case TSMD:
                module = findModule(info, this.owner.tsmdModuleId);
                break;
            default:
                module = findModule(info, this.owner.bmsModuleId);
                break;
        }
        // Returns null without storing when the owner's module is absent, or when any earlier
        // check set error; callers cannot tell this apart from a new key, which also returns null.
        if (module == null || -202 == this.error) {
            return null;
        }
        info.remainingMillis = computeExpiry(module, info.serverTime, info.expiryTime);
        info.resultCode = this.error;
        return (LicenseInfo) super.put(key, info);
    }

    public final String getBmsKey() {
        String ret = null;
        long maxDays = Long.MIN_VALUE;
        for (Object keyObject : keySet()) {
            String key = (String) keyObject;
            LicenseInfo info = (LicenseInfo) get(key);
            // BMS-only means the BMS id is present without the TSMD id. The strict < keeps the
            // first of equal remainingMillis in the map's unspecified iteration order, and null is
            // returned when no entry qualifies.
            if (info.features.contains(this.owner.bmsModuleId) && !info.features.contains(this.owner.tsmdModuleId) && maxDays < info.remainingMillis) {
                ret = key;
                maxDays = info.remainingMillis;
            }
        }
        return ret;
    }

    public final String getTsmdKey() {
        String ret = null;
        long maxDays = Long.MIN_VALUE;
        for (Object keyObject : keySet()) {
            String key = (String) keyObject;
            LicenseInfo info = (LicenseInfo) get(key);
            if (info.features.contains(this.owner.tsmdModuleId) && maxDays < info.remainingMillis) {
                ret = key;
                maxDays = info.remainingMillis;
            }
        }
        return ret;
    }

    public final boolean hasBmsLicense() {
        for (Object value : values()) {
            LicenseInfo info = (LicenseInfo) value;
            if (info.features.contains(this.owner.bmsModuleId) && !info.features.contains(this.owner.tsmdModuleId)) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasTsmdLicense() {
        for (Object value : values()) {
            LicenseInfo info = (LicenseInfo) value;
            if (info.features.contains(this.owner.tsmdModuleId)) {
                return true;
            }
        }
        return false;
    }

    private LicenseType classify(LicenseInfo info) {
        JSONArray modules = info.modules;
        // Entries with no modules are unknown and keep empty features, so no key lookup ever
        // matches them.
        if (modules.length() == 0) {
            return LicenseType.UNKNOWN;
        }
        // features are filled only when empty, so classifying the same info twice adds no
        // duplicates; an exception midway leaves them partly filled.
        if (info.features.size() == 0) {
            try {
                int j = 0;
                while (j < modules.length()) {
                    JSONObject module = modules.getJSONObject(j);
                    if (!module.has("id")) {
                        this.error = -202;
                        return LicenseType.UNKNOWN;
                    }
                    info.features.add(Integer.valueOf(module.getInt("id")));
                    j++;
                }
            } catch (Exception e) {
                return LicenseType.UNKNOWN;
            }
        }
        // TSMD wins when both ids are present.
        return info.features.contains(Integer.valueOf(this.owner.tsmdModuleId)) ? LicenseType.TSMD : info.features.contains(Integer.valueOf(this.owner.bmsModuleId)) ? LicenseType.BMS : LicenseType.UNKNOWN;
    }

    private long computeExpiry(JSONObject module, long serverFirstTimestamp, long foundLocallyFirstTimestamp) {
        try {
            if (!module.has("interval")) {
                this.error = -202;
                return 0;
            }
            // the interval is given in days
            return ((long) module.getInt("interval")) * 86400000L + serverFirstTimestamp - foundLocallyFirstTimestamp;
        } catch (JSONException e) {
            this.error = -202;
            return 0;
        }
    }

    private JSONObject findModule(LicenseInfo info, int id) {
        try {
            // A malformed module sets error but scanning continues, and the first well-formed
            // module with the requested id is returned; store still rejects it if an earlier
            // module was malformed.
            for (int i = 0; i < info.modules.length(); i++) {
                JSONObject module = info.modules.getJSONObject(i);
                if (module != null) {
                    if (!module.has("status")) {
                        this.error = -202;
                    } else if (!module.has("id")) {
                        this.error = -202;
                    } else if (!module.has("interval")) {
                        this.error = -202;
                    } else if (!module.has("first_time")) {
                        this.error = -202;
                    } else if (module.getInt("id") == id) {
                        return module;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
