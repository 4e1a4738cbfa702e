/*
 * Client for the Clueful cloud endpoint: it posts JSON requests and turns the JSON replies into
 * AppClue, ClueInfo and Category lists. init must run first to build the HTTP manager and read the
 * device id and language; before that, or after close, each request sets resultCode to -1 and
 * returns null. Each request method resets resultCode to 0, records the version it was given,
 * builds the body with buildRequest and, on HTTP 200, parses the reply. Revision, global revision
 * and any categories are kept as side state. Callers read getResultCode and getRevision after a
 * call and collect categories once through takeCategories.
 */
package com.lantavia.clueful.sdk;

import android.content.Context;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.HttpManager;
import com.bd.android.shared.HttpResult;
import com.bd.android.shared.ServiceEndpoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class CluefulCloudClient {
    private Context context;
    /**
     * Filled by parseCategories from the latest reply with a non-empty categories array, and held
     * until takeCategories hands it out and clears it.
     */
    private List categories;
    private String searchQuery;
    /**
     * Updated from global_revision in each parsed reply that has that key; a missing key keeps the
     * old value.
     */
    private int globalRevision;
    private int index;
    private String deviceId;
    /**
     * Language code of the locale given to init, sent in every request body.
     */
    private String language;
    private HttpManager api = null;
    private boolean ready = false;
    /**
     * Client version from the latest request, echoed in every request body that buildRequest
     * produces.
     */
    private int version = 0;
    /**
     * Highest of the reply's rev and every parsed clue's REV in requestAppClues; read through
     * getRevision.
     */
    private int revision = 0;
    /**
     * Outcome of the last request: 0 if no error was seen, -1 not initialized, -2 status -109 from
     * the HTTP manager, -3 any other non-200 status, -4 a parse failure (later entries may still
     * be parsed), -7 a reply with a serverError key.
     */
    private int resultCode = 0;
    private ServiceEndpoint endpoint = com.bd.android.shared.Endpoints.cluefulEndpoint;
    /**
     * Receives clue metadata parsed during requestAppClues; when null, that metadata is dropped.
     */
    private CloudListener listener;

    public CluefulCloudClient() {
        this.globalRevision = 0;
        this.searchQuery = null;
    }

    /**
     * Always returns 0; the locale only supplies the language code sent with requests.
     */
    public final int init(Context context, CloudListener listener, Locale locale) {
        this.api = new com.bd.android.shared.HttpManagerBuilder().build();
        this.listener = listener;
        this.context = context;
        try {
            // If reading the device id throws, the literal "unknown" is sent as device_id instead.
            this.deviceId = AppUtils.getDeviceId2(context);
        } catch (Exception e) {
            this.deviceId = "unknown";
        }
        this.language = locale.getLanguage();
        this.ready = true;
        return 0;
    }

    /**
     * Cancels outstanding calls and drops the HTTP manager, after which requests report -1 until
     * init runs again; it needs init to have run, since api starts out null.
     */
    public final void close() {
        this.api.cancelAll();
        this.api = null;
        this.ready = false;
    }

    /**
     * Posts a getAppsClues request for a list of AppRecord and returns the AppClue entries from
     * the reply's uids array. It returns null when not ready, on a non-200 status, on a server
     * error, or when uids is missing or empty. Categories and clue metadata found in the same
     * reply are handled as side effects.
     */
    public final List requestAppClues(List packages, int version) {
        ArrayList arrayList = null;
        if (!this.ready) {
            this.resultCode = -1;
        } else {
            this.version = version;
            this.resultCode = 0;
            HttpResult result = this.api.postString(this.endpoint, buildRequest(1, packages));
            if (result.statusCode == 200) {
                JSONObject obj = null;
                try {
                    // The cast throws if the reply is a JSON array or scalar; that is caught and
                    // reported as -4, the same as malformed text.
                    obj = (JSONObject) new JSONTokener(result.content).nextValue();
                } catch (Exception e) {
                    ErrorReporter.logError(e.toString());
                    this.resultCode = -4;
                }
                if (obj != null) {
                    try {
                        // A missing rev or global_revision keeps the previous value rather than
                        // failing the request.
                        this.revision = obj.getInt("rev");
                    } catch (JSONException e2) {
                    }
                    try {
                        this.globalRevision = obj.getInt("global_revision");
                    } catch (JSONException e3) {
                    }
                    // serverError is checked after rev and global_revision are read, so those
                    // still update on an error reply; requestClueInfo checks it first.
                    if (obj.has("serverError")) {
                        ErrorReporter.logError("Cloud error response:" + obj.toString());
                        this.resultCode = -7;
                    } else {
                        JSONArray categoriesArray = null;
                        try {
                            categoriesArray = obj.getJSONArray("categories");
                        } catch (Exception e9) {
                        }
                        if (categoriesArray != null) {
                            parseCategories(categoriesArray);
                        }
                        JSONArray cluesInfoArray = null;
                        try {
                            cluesInfoArray = obj.getJSONArray("cluesInfo");
                        } catch (Exception e10) {
                        }
                        // Here clue metadata goes only to the listener; requestClueInfo returns it
                        // instead.
                        if (cluesInfoArray != null && this.listener != null) {
                            this.listener.applyCloudMetadata(parseClues(cluesInfoArray));
                        }
                        // A missing uids key throws from getJSONArray, which is logged and sets
                        // -4, and the method then returns null.
                        try {
                            JSONArray array = obj.getJSONArray("uids");
                            arrayList = null;
                            if (array != null) {
                                int count = array.length();
                                if (count > 0) {
                                    ArrayList clues = new ArrayList(count);
                                    for (int i = 0; i < count; i++) {
                                        try {
                                            JSONObject jobj = array.getJSONObject(i);
                                            try {
                                                AppClue appClue = new AppClue();
                                                appClue.packageName = jobj.getString("PACKAGE");
                                                appClue.version = jobj.getString("VERSION");
                                                appClue.clues = jobj.getString("CLUES");
                                                // PARAMS and TS share one try. If PARAMS is missing,
                                                // TS is never read and the timestamp becomes "0"
                                                // even when TS exists. If only TS is missing, params
                                                // is kept and the timestamp is "0".
                                                try {
                                                    appClue.params = jobj.getString("PARAMS");
                                                    appClue.timestamp = jobj.getString("TS");
                                                } catch (Exception e12) {
                                                    appClue.timestamp = "0";
                                                }
                                                // A clue without a readable REV is still kept, with
                                                // revision Integer.MAX_VALUE, and does not raise
                                                // this.revision. Example: reply rev 5 with clue REVs
                                                // 3 and 9 leaves revision at 9.
                                                try {
                                                    appClue.revision = jobj.getInt("REV");
                                                    if (appClue.revision > this.revision) {
                                                        this.revision = appClue.revision;
                                                    }
                                                    clues.add(appClue);
                                                } catch (Exception e13) {
                                                    appClue.revision = Integer.MAX_VALUE;
                                                    clues.add(appClue);
                                                }
                                            } catch (Exception e14) {
                                                // A clue lacking PACKAGE, VERSION or CLUES is
                                                // dropped and sets -4, and the loop carries on with
                                                // the next entry.
                                                ErrorReporter.logError(e14.toString());
                                                this.resultCode = -4;
                                            }
                                        } catch (JSONException e15) {
                                            ErrorReporter.logError(e15.toString());
                                            this.resultCode = -4;
                                        }
                                    }
                                    // Failed entries are simply absent, so the list can be shorter
                                    // than uids, or even empty when every entry fails.
                                    arrayList = clues;
                                }
                            }
                        } catch (Exception e16) {
                            ErrorReporter.logError(e16.toString());
                            this.resultCode = -4;
                        }
                    }
                }
            } else if (result.statusCode == -109) {
                this.resultCode = -2;
            } else {
                this.resultCode = -3;
            }
        }
        return arrayList;
    }

    /**
     * Posts a checkVersion request and returns the ClueInfo list parsed from cluesInfo. It returns
     * null when not ready, on a non-200 status, on a server error, or when cluesInfo is missing or
     * empty; categories are still stored as a side effect.
     */
    public final List requestClueInfo(int version) {
        List list = null;
        if (!this.ready) {
            this.resultCode = -1;
        } else {
            this.version = version;
            this.resultCode = 0;
            HttpResult result = this.api.postString(this.endpoint, buildRequest(3, null));
            if (result.statusCode == 200) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = (JSONObject) new JSONTokener(result.content).nextValue();
                } catch (Exception e) {
                    ErrorReporter.logError(e.toString());
                    this.resultCode = -4;
                }
                if (jsonObject != null) {
                    if (jsonObject.has("serverError")) {
                        ErrorReporter.logError("Cloud error response:" + jsonObject.toString());
                        this.resultCode = -7;
                    } else {
                        try {
                            this.revision = jsonObject.getInt("rev");
                        } catch (JSONException e3) {
                        }
                        try {
                            this.globalRevision = jsonObject.getInt("global_revision");
                        } catch (JSONException e4) {
                        }
                        JSONArray categoriesArray = null;
                        try {
                            categoriesArray = jsonObject.getJSONArray("categories");
                        } catch (Exception e8) {
                        }
                        if (categoriesArray != null) {
                            parseCategories(categoriesArray);
                        }
                        JSONArray cluesInfoArray = null;
                        try {
                            // Unlike requestAppClues, a missing cluesInfo here counts as a -4
                            // parse error; parseClues then receives null and returns null.
                            cluesInfoArray = jsonObject.getJSONArray("cluesInfo");
                        } catch (Exception e9) {
                            ErrorReporter.logError(e9.toString());
                            this.resultCode = -4;
                        }
                        list = parseClues(cluesInfoArray);
                    }
                }
            } else if (result.statusCode == -109) {
                this.resultCode = -2;
            } else {
                this.resultCode = -3;
            }
        }
        return list;
    }

    /**
     * Builds one ClueInfo per object element. An element that is not an object, or that lacks any
     * of the nine required keys, is skipped and sets -4. Returns null for a null or empty array.
     */
    private List parseClues(JSONArray array) {
        ArrayList arrayList = null;
        if (array != null) {
            int count = array.length();
            if (count != 0) {
                arrayList = new ArrayList(count);
                for (int i = 0; i < count; i++) {
                    JSONObject jobj = null;
                    try {
                        jobj = array.getJSONObject(i);
                    } catch (JSONException e) {
                        ErrorReporter.logError(e.toString());
                        this.resultCode = -4;
                    }
                    if (jobj != null) {
                        try {
                            ClueInfo clueInfo = new ClueInfo();
                            clueInfo.id = jobj.getInt("_id");
                            clueInfo.version = jobj.getInt("VERSION");
                            clueInfo.weight = jobj.getInt("WEIGHT");
                            clueInfo.shortName = jobj.getString("SHORT");
                            clueInfo.longName = jobj.getString("LONG");
                            clueInfo.permission = jobj.getString("PERM");
                            clueInfo.category = jobj.getString("CATEGORY");
                            clueInfo.categoryMask = jobj.getInt("CAT_MASK");
                            clueInfo.icon = jobj.getString("ICON");
                            // An empty ICON string is stored as null, so no ClueInfo leaves here
                            // with an empty icon.
                            if (clueInfo.icon.length() == 0) {
                                clueInfo.icon = null;
                            }
                            arrayList.add(clueInfo);
                        } catch (Exception e2) {
                            ErrorReporter.logError(e2.toString());
                            this.resultCode = -4;
                        }
                    }
                }
            }
        }
        return arrayList;
    }

    // action: 1 = app clues, 2 = app search, 3 = version check, 4 = apps for a clue
    private String buildRequest(int action, Object data) {
        // Returns the body as a JSON string, or null for any other action. In case 1 each list
        // field is comma-joined with a trailing comma: records a (1.0, hash h1, ts t1) and b (2.0,
        // h2, t2) give apps "a:1.0,b:2.0,", uids "h1,h2," and uids_ts "t1,t2,".
        JSONObject json = new JSONObject();
        StringBuilder apps = null;
        StringBuilder uids = null;
        StringBuilder timestamps = null;
        try {
            switch (action) {
                case 1:
                    // data must be a List of AppRecord in case 1 and an Integer in case 4; cases 2
                    // and 3 ignore it.
                    List appsToUpdate = (List) data;
                    json.put("action", "getAppsClues");
                    json.put("version", this.version);
                    apps = new StringBuilder(1024);
                    uids = new StringBuilder(1024);
                    timestamps = new StringBuilder(128);
                    for (AppRecord appRecord : (List<AppRecord>) appsToUpdate) {
                        apps.append(appRecord.appName).append(':').append(appRecord.versionName).append(',');
                        uids.append(appRecord.hash).append(',');
                        timestamps.append(appRecord.timestamp).append(',');
                    }
                    json.put("apps", apps.toString());
                    json.put("uids", uids.toString());
                    json.put("uids_ts", timestamps.toString());
                    json.put("language", this.language);
                    json.put("device_id", this.deviceId);
                    break;
                case 2:
                    json.put("action", "searchApp");
                    json.put("search", this.searchQuery);
                    json.put("version", this.version);
                    json.put("index", this.index);
                    json.put("language", this.language);
                    json.put("device_id", this.deviceId);
                    break;
                case 3:
                    json.put("action", "checkVersion");
                    json.put("version", this.version);
                    json.put("language", this.language);
                    json.put("device_id", this.deviceId);
                    break;
                case 4:
                    json.put("action", "listAppsForClue");
                    // The clue id is sent as a decimal string, so 42 becomes "42".
                    json.put("clue", "" + (Integer) data);
                    json.put("version", this.version);
                    json.put("language", this.language);
                    json.put("device_id", this.deviceId);
                    break;
                default:
                    return null;
            }
        } catch (JSONException e) {
            // If a put throws, the error is logged and the partly filled object is still returned
            // as a string.
            ErrorReporter.logError(e.toString());
        } finally {
            json.toString();
        }
        return json.toString();
    }

    /**
     * Replaces categories with a fresh list only when the array has entries, so a reply without
     * categories leaves any list not yet taken in place. Elements that are not objects, or that
     * lack _id, RANK, SS, SM, LS or LM, are skipped and set -4.
     */
    private void parseCategories(JSONArray jsonArray) {
        if (jsonArray != null) {
            int count = jsonArray.length();
            if (count > 0) {
                this.categories = new ArrayList(count);
                for (int i = 0; i < count; i++) {
                    JSONObject jobj = null;
                    try {
                        jobj = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        ErrorReporter.logError(e.toString());
                        this.resultCode = -4;
                    }
                    if (jobj != null) {
                        try {
                            Category category = new Category();
                            category.id = jobj.getInt("_id");
                            category.rank = jobj.getInt("RANK");
                            category.ss = jobj.getString("SS");
                            category.sm = jobj.getString("SM");
                            category.ls = jobj.getString("LS");
                            category.lm = jobj.getString("LM");
                            this.categories.add(category);
                        } catch (Exception e2) {
                            ErrorReporter.logError(e2.toString());
                            this.resultCode = -4;
                        }
                    }
                }
            }
        }
    }

    public final int getResultCode() {
        return this.resultCode;
    }

    public final int getRevision() {
        return this.revision;
    }

    /**
     * Hands over the list and clears it, so a second call returns null until another reply brings
     * categories.
     */
    public final List takeCategories() {
        List list = this.categories;
        this.categories = null;
        return list;
    }
}
