/*
 * Scans installed packages, matches each one to clue definitions from a cloud client or the local
 * database, and reports every evaluated record to a listener. init must run before scanning or
 * icon lookups: it creates the apps helper, the per-language database, the record and definition
 * tables, and the icon cache. scanPackages drives the flow and keys records by a package hash. It
 * builds the records, refreshes definitions daily through applyCloudMetadata, replays or fetches
 * app clues through visit, falls back to permission matching, and writes results back to the
 * database and shared preferences. Icons come from a memory cache, from the installed app, or from
 * a background IconDownloader whose bitmaps onIconLoaded caches.
 */
package com.lantavia.clueful.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Base64InputStream;

import cache.MemoryCache;

import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.LicenseActivator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements both callback interfaces, so the database's iterateAppClues can feed stored clues
 * into visit. scanPackages also calls applyCloudMetadata directly; both paths update the same
 * records in appsByHash.
 */
final class AppInfoManager implements CloudListener, AppClueVisitor {
    private CluefulListener listener;
    private Context context;
    private Locale locale;
    private ClueDatabase database;
    private Hashtable appsByHash; // scanned apps by package hash
    private LinkedList pendingItems; // cloud clues for apps that are not scanned
    private Hashtable itemsById = null; // items from clueful cloud
    /**
     * appsRevision is read from and written to the APPS_REVISION preference. maxRevision is the
     * highest definition version loaded so far and is passed with every cloud request.
     */
    private int appsRevision, maxRevision;
    private List overrideList = null;
    /**
     * lastStatus holds the latest listener result, where -1 stops a scan. errorCode is what
     * scanPackages reports through onError when it finishes.
     */
    private int lastStatus, errorCode;
    protected InstalledAppsHelper appsHelper;
    private volatile MemoryCache iconCache;
    private List pendingResults; // apps clues fetched that need to be inserted into the database after scan is finished
    /**
     * Set by init and clearCache. The first scan made while the service runs replays cached
     * categories and stored clues, then clears this flag.
     */
    private boolean firstLoad = false;

    public AppInfoManager() {

    }

    public final void init(Context context, Locale locale) {
        appsHelper = new InstalledAppsHelper();
        appsHelper.init(context);

        // One database per language, named Clueful_ plus the language code, for example
        // Clueful_en.
        this.database = new ClueDatabase(context, "Clueful_" + locale.getLanguage());

        // With capacity 64 and load factor 32, the table holds 2048 entries before it rehashes.
        this.appsByHash = new Hashtable(64, 32f);
        this.pendingItems = new LinkedList();

        itemsById = new Hashtable();

        // the icon cache gets a quarter of the memory class, in bytes
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        // Example: a memory class of 64 gives 64 * 1024 * 1024 >> 2 = 16777216 bytes.
        int cacheSize = (memoryClass * 1024 * 1024) >> 2;
        iconCache = new IconMemoryCache(this, cacheSize);

        this.context = context;
        this.locale = locale;
        this.maxRevision = 0;
        this.firstLoad = true;
        this.errorCode = 0;
    }

    /**
     * Drops all records, pending clues and definitions, and sets firstLoad so the next scan
     * replays the database. trimCache(0) removes cache entries up to the first one stamped in the
     * current millisecond.
     */
    public final void clearCache() {
        this.appsByHash.clear();
        this.pendingItems.clear();

        this.itemsById.clear();

        firstLoad = true;

        try {
            trimCache(0);
        } catch (Exception ex) {
        }
    }

    public final void setListener(CluefulListener listener) {
        this.listener = listener;
    }

    /*
     * Evaluates the given packages, requests clue info and app clues from the cloud
     * when they are due and caches the results in the database.
     */
    public final void scanPackages(List ai) {
        // Without a listener there is nowhere to report, so the scan does nothing, not even an
        // onError call.
        if (listener == null || ai == null) {
            return;
        }

        LicenseActivator la = LicenseActivator.getInstance(context);
        // A null activator skips the license check.
        if (la != null) {
            if (!la.canUse(137, 32)) {
                errorCode = -10;
                listener.onError(errorCode);
                return;
            }
        }

        listener.onScanStarted();

        // Polls the module status up to 100 times, 200 ms apart, and stops as soon as it differs
        // from -203. Any final status other than 200 ends the scan with error -9.
        int ms = -203;
        try {
            for (int i = 0; i < 100; i++) { // max 20s.
                ms = la.getModuleStatus(137);
                if (ms != -203) {
                    break;
                }
                Thread.sleep(200);
            }
            if (ms != 200) {
                errorCode = -9;
                listener.onError(errorCode);
                return;
            }

            // A glance scan is a run made while the service is active and no records exist yet.
            // New records then do not set forceScan by themselves; the first-load replay below
            // sets it if the database holds no clues.
            boolean isServiceRunning = CluefulSdk.getInstance().isRunning();
            boolean glanceScan = false;
            if (isServiceRunning == true) {
                glanceScan = (this.appsByHash.size() == 0);
            }

            boolean forceScan = false;
            // Resets per-scan state so that clues, results and definition overrides from an
            // earlier run are not written again.
            this.pendingItems.clear();
            this.pendingResults = null;
            this.overrideList = null;

            errorCode = 0;
            lastStatus = 0;
            for (PackageInfo pi : (List<PackageInfo>) ai) {
                if (lastStatus == -1) {
                    break;
                }
                if (pi == null) {
                    continue;
                }
                String hash = computePackageHash(pi);
                AppRecord ar = (AppRecord) this.appsByHash.get(hash);
                if (ar == null) {
                    ar = new AppRecord();
                    // The app label goes into packageName and the package name into appName.
                    // appName is what the install check, disabled-id lookup, info deletion and
                    // removeByPackage use.
                    ar.packageName = appsHelper.getAppLabel(pi.packageName);
                    if (ar.packageName == null) {
                        ar.packageName = pi.packageName;
                    }
                    ar.appName = pi.packageName;
                    if (glanceScan == false) {
                        forceScan = true;
                    }
                }

                // versionCode and APK size feed the hash, so an updated app gets a new record
                // while the old record stays in the table.
                ar.versionName = String.valueOf(pi.versionCode);
                ar.permissions = pi.requestedPermissions;
                // Marks the record as touched by this scan; later steps only query or re-evaluate
                // records still at status 1.
                ar.status = 1;
                ar.hash = hash;
                // computePackageHash returns null when hashing fails, and the package name then
                // serves as the key.
                if (ar.hash == null) {
                    ar.hash = pi.packageName;
                }
                this.appsByHash.put(ar.hash, ar);

                // A -1 from the listener aborts the scan, which is reported with the current
                // errorCode, 0 at this point.
                lastStatus = listener.evaluateApp(ar);
                if (lastStatus == -1) {
                    break;
                }
            }
            if (lastStatus == -1) {
                listener.onError(errorCode);
                return;
            }

            CluefulCloudClient client = null;
            // The database stays open for the rest of the scan and is closed on both the normal
            // path and the exception path.
            this.database.open();
            // request clue info - usually cached
            if (this.itemsById.size() == 0) {
                List clueInfos = database.getClueInfos();
                loadItemDefinitions(clueInfos);
            }
            List categories = null;
            SharedPreferences prefs;
            SharedPreferences.Editor ed;
            SharedPreferences settings = context.getSharedPreferences("CLUEFUL_SETTINGS", Context.MODE_PRIVATE);
            long lastSync = settings.getLong("LAST_VERSION_CHECKED", 0);
            long now = System.currentTimeMillis();

            // Example: a lastSync of 0 always passes, so the first scan requests definitions. The
            // timestamp is saved only when the client reports result 0, so a failed request is
            // retried on the next scan.
            if (now - lastSync >= 86400000) { // update version once a day
                client = new CluefulCloudClient();
                client.init(context, this, locale);
                applyCloudMetadata(client.requestClueInfo(this.maxRevision));
                categories = client.takeCategories();
                if (categories != null) {
                    listener.onCategoriesUpdated(categories);
                }

                errorCode = client.getResultCode();
                if (errorCode == 0) {
                    this.appsRevision = client.getRevision();
                    prefs = context.getSharedPreferences("CLUEFUL_SETTINGS", Context.MODE_PRIVATE);
                    ed = prefs.edit();
                    ed.putLong("LAST_VERSION_CHECKED", now);
                    ed.commit();
                }
            } else // get revision from prefs
            {
                prefs = context.getSharedPreferences("CLUEFUL_SETTINGS", Context.MODE_PRIVATE);
                this.appsRevision = prefs.getInt("APPS_REVISION", 0);
            }

            // initialize app categories from cache if no update is received and first load
            if (isServiceRunning && firstLoad) {
                firstLoad = false;
                if (categories == null) {
                    List cachedCategories = database.getCategories();
                    if (cachedCategories != null) {
                        listener.onCategoriesUpdated(cachedCategories);
                    }
                }
                // iterateAppClues feeds each stored clue into visit. A count of 0 means nothing is
                // cached, so the scanned apps must be queried.
                if (database.iterateAppClues(this) == 0) {
                    forceScan = true;
                }
            }

            // process requests if the interval of one hour passed
            long lastAppsRequest =
                context.getSharedPreferences("CLUEFUL_SETTINGS", Context.MODE_PRIVATE).getLong(
                    "LAST_CLOUD_REQUEST", 0);
            if (itemsById.size() == 0 || forceScan || now - lastAppsRequest > 3600000) {
                // A forced scan queries only records touched by this scan (status 1). When the
                // hourly interval or empty definitions trigger the request instead, every known
                // record is queried.
                boolean allApps = !forceScan;
                LinkedList appsToQuery = new LinkedList();
                Collection all = this.appsByHash.values();
                for (Iterator ii = all.iterator(); ii.hasNext(); ) {
                    AppRecord ar = (AppRecord) ii.next();
                    if (!allApps && ar.status != 1) {
                        continue;
                    }
                    appsToQuery.add(ar);
                }

                if (appsToQuery.size() > 0) {
                    if (client == null) {
                        client = new CluefulCloudClient();
                        client.init(context, this, locale);
                    }
                    List appClues = client.requestAppClues(appsToQuery, this.maxRevision);
                    if (appClues != null) {
                        for (Iterator ii = appClues.iterator(); ii.hasNext(); ) {
                            AppClue ac = (AppClue) ii.next();
                            if (visit(ac) == -1) {
                                break;
                            }
                            // The clue's packageName is used as the key into appsByHash, which
                            // holds package hashes, so ar is null for a clue that matches no
                            // scanned record.
                            String packageName = ac.packageName;
                            AppRecord ar = null;
                            if (appsByHash != null) {
                                ar = (AppRecord) appsByHash.get(packageName);
                            }
                            // If the app info cannot be saved for a known record, its stored info
                            // is deleted by package name.
                            if (database.saveAppInfo(ar) == false && ar != null) {
                                database.deleteAppInfo(ar.appName);
                            }
                        }
                        if (pendingResults == null) // store for later
                        {
                            pendingResults = appClues;
                        } else {
                            pendingResults.addAll(appClues);
                        }
                    }
                    appsToQuery.clear();
                }

                if (client != null) // requested fresh clues
                {
                    // Categories can also arrive with the app clues request; if present they
                    // replace any received with the clue info.
                    List newCategories = client.takeCategories();
                    if (newCategories != null) {
                        listener.onCategoriesUpdated(newCategories);
                        categories = newCategories;
                    }

                    // save the last request timestamp if no errors occur
                    if (forceScan == false) {
                        // A forced scan leaves both errorCode and the hourly timestamp unchanged,
                        // so the next regular interval still runs.
                        this.errorCode = client.getResultCode();
                        if (errorCode == 0) {
                            prefs = context.getSharedPreferences("CLUEFUL_SETTINGS", Context.MODE_PRIVATE);
                            ed = prefs.edit();
                            ed.putLong("LAST_CLOUD_REQUEST", now);
                            ed.commit();
                        }
                    }
                }
            }
            // update the cache only if the scan was not interrupted
            if (lastStatus == 0) {
                // Records still at status 1 were not updated by visit during this scan. Those
                // without a clue revision get permission matching; the others are re-evaluated.
                Collection all = this.appsByHash.values();
                Iterator ii;
                for (ii = all.iterator(); ii.hasNext(); ) {
                    AppRecord ar = (AppRecord) ii.next();
                    if (ar.status != 1) {
                        continue;
                    }
                    if (ar.clueRevision == 0) { // no cloud clues - use the permissions
                        // A non-zero listener status from the fallback stops the loop and leaves
                        // the remaining records at status 1.
                        if (assignItemsFromPermissions(ar) != 0) {
                            break;
                        }
                    } else {
                        // Records that already carry cloud clues move to status 2 and are evaluated
                        // again; a non-zero status ends the loop.
                        ar.status = 2;
                        lastStatus = listener.evaluateApp(ar);
                        if (lastStatus == 0) {
                            continue;
                        }
                        break;
                    }
                }

                // Clues collected for packages not scanned in this run are removed from the
                // database.
                if (pendingItems.size() > 0) {
                    database.deleteAppClues(pendingItems);
                    pendingItems.clear();
                }
                if (pendingResults != null && pendingResults.size() > 0) {
                    // The fetched clues are first deleted and then saved, so the stored entries
                    // for those apps are the ones fetched in this scan.
                    database.deleteAppClues(pendingResults);
                    database.saveAppClues(pendingResults);
                    pendingResults.clear();
                    pendingResults = null;
                    // Only reached when fresh results were actually stored.
                    CluefulSdk.setDataCached(context);
                }
                if (overrideList != null) {
                    database.saveClueInfos(overrideList);
                    overrideList.clear();
                    overrideList = null;
                }
                if (categories != null) // app list update
                {
                    database.clearCategories();
                    database.saveCategories(categories);
                }
            }

            // The revision is stored even when the scan was interrupted or the listener stopped
            // it.
            prefs = context.getSharedPreferences("CLUEFUL_SETTINGS", Context.MODE_PRIVATE);
            ed = prefs.edit();
            ed.putInt("APPS_REVISION", this.appsRevision);
            ed.commit();
            if (client != null) {
                client.close();
            }

            this.database.closeDatabase();
        } catch (Exception ex) {
            // Any exception, including a non-numeric id in a clue string handled by visit, ends
            // the scan with error -4.
            ErrorReporter.logError(ex.toString());
            errorCode = -4;
            this.database.closeDatabase();
        }
        // Closing call for both the normal path and the exception path, where 0 means success; the
        // early exits above call onError themselves.
        listener.onError(errorCode); // end call

        try {
            // Evicts icons not used within the last two minutes (120000 ms), stopping at the first
            // recently used entry.
            trimCache(120000);
        } catch (Exception ex) {
            ErrorReporter.logError(ex.toString());
        }
    }


    // replace the clue definitions and reapply them to the scanned apps
    @Override
    public final void applyCloudMetadata(List list) {
        // A null list leaves everything unchanged. A detail whose id is no longer defined becomes
        // null and is sorted to the end, and categoryMask is rebuilt from the categories of the
        // remaining details.
        if (list != null) {
            // scanPackages saves this list to the database only if the scan is not interrupted.
            this.overrideList = list;
            // Merges definitions into itemsById by id; ids absent from the list keep their earlier
            // entries.
            loadItemDefinitions(list);

            Iterator mi = this.appsByHash.values().iterator();
            while (mi.hasNext()) {
                AppRecord ar = (AppRecord) mi.next();
                if (ar.details == null) {
                    continue;
                }
                ar.categoryMask = 0;
                for (int i = 0, stop = ar.details.length; i < stop; i++) {
                    AppDetail current = ar.details[i];
                    if (current == null) {
                        continue;
                    }
                    AppDetail ri = (AppDetail) this.itemsById.get(current.id); // find item id
                    if (ri != null) {
                        // A detail with custom params is rebuilt as a copy of the new definition,
                        // so the params never reach the definition shared through itemsById.
                        if (current.params != null) {
                            String customDesc = current.params;
                            ri = new AppDetail(ri);
                            ri.params = customDesc;
                        }
                        ar.categoryMask |= ri.categoryMask;
                    }
                    ar.details[i] = ri;
                }

                // Sorting moves null details to the end, so a null first entry means none are
                // left.
                sortByPriority(ar.details);
                if (ar.details.length > 0 && ar.details[0] == null) {
                    ar.details = null;
                }
                // The listener's status is ignored here.
                listener.evaluateApp(ar);
            }
        }
    }

    @Override
    public final int visit(AppClue clue) {
        // Looks up the record by the clue's packageName, which must equal the package hash key.
        // Unknown clues are copied into pendingItems, which scanPackages deletes from the
        // database, and the call counts as success (0).
        AppRecord ar = (AppRecord) this.appsByHash.get(clue.packageName);
        if (ar == null) {
            this.pendingItems.add(new AppClue(clue));
            return 0;
        }
        // A clue timestamp of 0 is always applied. A non-zero timestamp must be newer than the
        // record's, otherwise the previous listener status is returned unchanged.
        long timestamp = Long.valueOf((clue.timestamp));
        if (timestamp != 0 && timestamp <= ar.timestamp) {
            return this.lastStatus;
        }

        if (clue.clues != null && clue.clues.length() > 0) {
            String clueIds = clue.clues; // comma-separated item ids
            String params = clue.params;
            if (clueIds != null) {
                // Example: clues "12, 40, 7" where 7 has no definition gives a three-slot array
                // [def12, def40, null] and a final resourceOffset of 2. A non-numeric id throws
                // NumberFormatException to the caller.
                StringTokenizer st = new StringTokenizer(clueIds, " ,");
                ar.details = new AppDetail[st.countTokens()];
                int resourceOffset = 0;
                while (st.hasMoreElements()) {
                    Integer itemId = new Integer(st.nextToken());
                    AppDetail ri = (AppDetail) this.itemsById.get(itemId);
                    if (ri != null) {
                        ar.details[resourceOffset] = ri;
                        ar.categoryMask |= ri.categoryMask;
                        resourceOffset++;
                    }
                }
                // params is a JSON array of objects that map a clue id to its parameter object,
                // such as [{"40":{"nb":1}}]. Unparsable JSON or entries are skipped silently.
                if (params != null && params.length() > 0) // process params
                {
                    JSONArray ja = null;
                    try {
                        ja = (JSONArray) new JSONTokener(params).nextValue();
                    } catch (Exception ex) {
                    }
                    if (ja != null) {
                        for (int i = 0, outerStop = ja.length(); i < outerStop; i++) {
                            JSONObject clueParamsById = null;
                            try {
                                clueParamsById = ja.getJSONObject(i);
                            } catch (Exception ex) {
                            }
                            if (clueParamsById != null) {
                                for (Iterator ii = clueParamsById.keys(); ii.hasNext(); ) {
                                    String clueId = (String) ii.next();
                                    JSONObject clueParams = null;
                                    try {
                                        clueParams = clueParamsById.getJSONObject(clueId);
                                    } catch (Exception ex) {
                                    }
                                    if (clueParams == null) {
                                        continue;
                                    }
                                    // A non-numeric key throws NumberFormatException, which
                                    // propagates to the caller.
                                    int ci = Integer.valueOf(clueId);
                                    // search for item index with the same id
                                    int stop = 0;
                                    // Only the filled slots before resourceOffset are searched; an
                                    // id not found there is ignored.
                                    for (stop = 0; stop < resourceOffset; stop++) {
                                        if (ar.details[stop].id == ci) {
                                            break;
                                        }
                                    }
                                    if (stop != resourceOffset) {
                                        // The definition is copied before its priority or params
                                        // change, because every record that references it shares
                                        // the same instance through itemsById.
                                        AppDetail ri = new AppDetail(ar.details[stop]); // cloned
                                        if (clueParams.has("nb")) {
                                            // The key "nb" sets priority to 0, which sorts the
                                            // detail below every detail with a positive priority.
                                            ri.priority = 0;
                                        }
                                        ri.params = clueParams.toString();
                                        ar.details[stop] = ri;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (ar.details != null) {
                sortByPriority(ar.details);
                if (ar.details.length > 0 && ar.details[0] == null) {
                    ar.details = null;
                }
            }
        } else {
            ar.details = null;
        }

        // Status 2 marks the record as updated from cloud clues, so the final pass in scanPackages
        // skips it.
        ar.status = 2;
        // scanPackages falls back to permission matching only for records whose clueRevision is 0.
        ar.clueRevision = clue.revision;
        ar.timestamp = timestamp;
        // The result is kept in lastStatus; a -1 makes scanPackages stop its loop over fetched
        // clues.
        this.lastStatus = this.listener.evaluateApp(ar);
        return lastStatus;
    }

    // clears the priority of the items stored as disabled for this app
    private boolean applyDisabledIds(AppRecord ar) {
        // Returns true when any detail was changed, which tells the caller to re-sort.
        boolean changed = false;
        String disabledIds = this.database.getClues(ar.appName);
        if (disabledIds != null && ar.details != null) {
            int n = ar.details.length;
            if (n > 0) {
                // Every matching detail, not only the first, is replaced by a copy with priority
                // 0; the copy keeps the shared definition in itemsById unchanged.
                StringTokenizer st = new StringTokenizer(disabledIds, " ,");
                while (st.hasMoreElements()) {
                    int id = Integer.valueOf(st.nextToken());
                    for (int i = 0; i < n; i++) {
                        AppDetail ri = ar.details[i];
                        if (ri != null && ri.id == id) {
                            ri = new AppDetail(ri);
                            ri.priority = 0;
                            ar.details[i] = ri;
                            changed = true;
                        }
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Sorts in place by descending priority with nulls last, comparing every pair. Example:
     * priorities [1, null, 5] become [5, null, 1] after the first outer pass and [5, 1, null]
     * after the second. The array itself must not be null.
     */
    private static void sortByPriority(AppDetail[] ri) {
        for (int i = 0; i < ri.length; i++) {
            for (int j = i + 1; j < ri.length; j++) {
                AppDetail aj = ri[j];
                if (aj != null) {
                    AppDetail ai = ri[i];
                    if (ai == null || ai.priority < aj.priority) {
                        ri[i] = aj;
                        ri[j] = ai;
                    }
                }
            }
        }
    }

    // first item whose permissions contain the given permission
    private AppDetail findItemByPermission(String permission) {
        // Matches by substring in the definition's permissions string, so a permission is found
        // inside any longer string that contains it. When several definitions match, the winner
        // depends on the Hashtable's iteration order.
        if (this.itemsById != null && permission != null) {
            for (Iterator it = this.itemsById.values().iterator(); it.hasNext(); ) {
                AppDetail item = (AppDetail) it.next();
                if (item.permissions == null) {
                    continue;
                }
                if (item.permissions.indexOf(permission) >= 0) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * A null list does nothing. An entry with an id already present overwrites the earlier
     * definition.
     */
    private void loadItemDefinitions(List items) {
        if (items != null) {
            Iterator itIi = items.iterator();
            while (itIi.hasNext()) {
                ClueInfo item = (ClueInfo) itIi.next();
                AppDetail ad = new AppDetail();
                ad.id = item.id; // id
                ad.title = item.shortName; // name
                ad.summary = item.category;
                ad.description = item.longName;
                ad.categoryMask = item.categoryMask; // category
                ad.permissions = item.permission; // permissions
                ad.priority = item.weight;
                if (item.version > this.maxRevision) {
                    this.maxRevision = item.version;
                }
                // "#<id>" reuses the icon of another item, anything else is a base64 image
                Drawable icon = null;
                String desc = item.icon;
                if (desc != null && desc.length() != 0) {
                    char start = desc.charAt(0);
                    // A reference resolves only to an item already in itemsById. An icon pointing
                    // to an item later in the same list, or to an unknown id, stays null; a
                    // non-numeric reference throws NumberFormatException.
                    if (start == '#') {
                        String refId = desc.substring(1);
                        int ref = Integer.parseInt(refId);
                        AppDetail refItem = (AppDetail) itemsById.get(ref);
                        if (refItem != null) {
                            icon = refItem.icon;
                        }
                    } else {
                        icon = decodeBase64Icon(desc);
                    }
                }
                ad.icon = icon;
                this.itemsById.put(new Integer(item.id), ad);
            }
        }
    }

    /**
     * Stamps the entry with the current time so trimCache treats it as recently used; synchronized
     * so concurrent callers create and insert entries one at a time.
     */
    private synchronized void cacheIcon(String hash, Drawable icon) {
        IconCacheEntry ice = new IconCacheEntry(this);
        ice.drawable = icon;
        ice.timestamp = System.currentTimeMillis();
        iconCache.put(hash, ice);
    }

    /**
     * Removes snapshot entries whose last use is older than deltaT ms. It stops at the first entry
     * used within deltaT, so older entries after that one survive. System.gc is requested
     * afterwards.
     */
    private void trimCache(long deltaT) {
        Map ma = this.iconCache.snapshot();
        if (ma != null) {
            Iterator ii = ma.entrySet().iterator();
            long now = System.currentTimeMillis();
            while (ii.hasNext()) {
                Map.Entry me = (Map.Entry) ii.next();
                IconCacheEntry ice = (IconCacheEntry) me.getValue();
                if (now - ice.timestamp <= deltaT) // stop at the first recently used entry
                {
                    break;
                }
                this.iconCache.remove(me.getKey());
            }
            System.gc();
        }
    }

    /**
     * Returns null when the record or its hash is null, and on the first request for an app that
     * is not installed. In that case the record is queued with the IconDownloader singleton, which
     * is started if idle. A later call finds the icon in the cache once onIconLoaded has stored
     * it.
     */
    protected final Drawable getIcon(AppRecord ar) {
        Drawable icon = null;
        if (ar != null && ar.hash != null) {
            // check if icon is already in the cache
            IconCacheEntry ice = (IconCacheEntry) iconCache.get(ar.hash);
            if (ice != null) {
                icon = ice.drawable;
                ice.timestamp = System.currentTimeMillis(); // mark as recently used
                return icon;
            }
            // check if the app is installed on the device
            else if (this.appsHelper.isInstalled(ar.appName)) {
                icon = this.appsHelper.getAppIcon(ar.appName);
                cacheIcon(ar.hash, icon);
                return icon;
            } else {
                // load the icon in the background
                try {
                    IconDownloader id = IconDownloader.getInstance(this);
                    id.enqueue(ar);
                    if (id.isRunning() == false) {
                        id.initOptions();
                        id.start();
                    }
                } catch (Throwable ex) {
                }
            }
        }
        return icon;
    }

    /**
     * A null bitmap is cached as a null drawable, so later getIcon calls hit the cache and return
     * null instead of queueing another download. Returns true only when no listener is set.
     */
    protected final boolean onIconLoaded(AppRecord ar, Bitmap bmp) {
        Drawable icon = null;
        if (bmp != null) {
            icon = new BitmapDrawable(context.getResources(), bmp);
        }
        cacheIcon(ar.hash, icon);

        boolean expired = false;
        if (this.listener != null) {
            expired = false;
        } else {
            expired = true;
        }
        return expired;
    }

    /**
     * Returns null for an uncached hash; unlike a getIcon hit, the entry's timestamp is not
     * refreshed.
     */
    protected final IconCacheEntry getCachedEntry(AppRecord ar) {
        return (IconCacheEntry) iconCache.get(ar.hash);
    }

    /**
     * Decodes the Base64 text as a stream straight into BitmapFactory; any exception leaves the
     * result null.
     */
    private Drawable decodeBase64Icon(String base64Icon) {
        Drawable icon = null;
        if (base64Icon != null) {
            try {
                ByteArrayInputStream is = new ByteArrayInputStream(base64Icon.getBytes());
                Base64InputStream b64s = new Base64InputStream(is, Base64.DEFAULT);
                Bitmap iconBmp = BitmapFactory.decodeStream(b64s);
                icon = new BitmapDrawable(context.getResources(), iconBmp);
            } catch (Exception ex) {
            }
        }
        return icon;
    }

    // MD5 hex of "<package>.<versionCode>.<apk size>"
    private static String computePackageHash(PackageInfo pi) {
        // Example: package com.example.app with versionCode 42 and an APK of 1048576 bytes gives
        // the key "com.example.app.42.1048576". Returns null if either step fails.
        String hash = null;
        String key;
        try {
            String packageName = pi.packageName;
            int versionCode = pi.versionCode;
            String sourceDir = pi.applicationInfo.sourceDir;
            byte[] bytes = (packageName + "." + versionCode + "." + new File(sourceDir).length()).getBytes();
            key = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ErrorReporter.logError(ex.toString());
            return hash;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(key.getBytes());
            // MD5 yields 16 bytes, so width is 32 and the format "%032x" zero-pads the unsigned
            // BigInteger to exactly 32 hex digits.
            int width = md.getDigestLength() << 1;
            hash = String.format(Locale.US, "%0" + width + "x", new BigInteger(1, digest));
        } catch (Exception ex) {
            ErrorReporter.logError(ex.toString());
        }
        return hash;
    }

    /**
     * Fallback for records without cloud clues: status 3 when any permission matches a definition,
     * status 5 when none does. Returns the listener's status.
     */
    private int assignItemsFromPermissions(AppRecord ar) {
        // assign items using the requested permissions, ordered by priority
        ArrayList refArray = new ArrayList(8);
        // A record with no requested permissions ends at status 5 with no details.
        if (ar.permissions != null) {
            String[] permissions = ar.permissions;
            for (String permission : permissions) {
                AppDetail ri = this.findItemByPermission(permission);
                if (ri == null) {
                    continue;
                }
                insertSorted(refArray, ri);
            }
        }

        int stop = refArray.size();
        if (stop > 0) {
            ar.status = 3;
            ar.details = new AppDetail[stop];
            for (int i = 0; i < stop; i++) {
                ar.details[i] = (AppDetail) refArray.get(i);
            }
        } else {
            ar.status = 5;
            ar.details = null;
        }

        // Disabled ids only lower priorities, so the list is re-sorted only when one matched. With
        // no details, applyDisabledIds returns false and the sort is skipped.
        if (this.applyDisabledIds(ar)) {
            sortByPriority(ar.details);
        }

        lastStatus = listener.evaluateApp(ar);
        return lastStatus;
    }

    /**
     * inserts into global description array according to priority
     */
    private static void insertSorted(ArrayList refArray, AppDetail ri) {
        // skip items that are already present
        int pos;
        // Keeps the list in descending priority: a new item goes before the first item of lower
        // priority, so equal priorities keep arrival order. Example: [A(5), B(3)] plus C(4) gives
        // [A, C, B]. An instance already present is reached before any break, because its equal
        // priority never triggers one, so duplicates are never added.
        int stop = refArray.size();
        for (pos = 0; pos < stop; pos++) {
            AppDetail ra = (AppDetail) refArray.get(pos);
            if (ra == ri) {
                return;
            }
            if (ra.priority < ri.priority) {
                break;
            }
        }
        refArray.add(pos, ri);
    }

    /*
     * Remove app hash by package value
     */
    protected final AppRecord removeByPackage(String packageName) {
        // Finds the first record whose appName equals the package name and removes it by its hash
        // key. Returns that record, or null if none matches.
        if (this.appsByHash != null) {
            AppRecord prev = null;
            if (this.appsByHash != null) {
                for (Iterator ii = appsByHash.values().iterator(); ii.hasNext(); ) {
                    AppRecord ar = (AppRecord) ii.next();
                    if (ar.appName.equals(packageName)) {
                        prev = ar;
                        break;
                    }
                }
            }
            if (prev != null) {
                return (AppRecord) this.appsByHash.remove(prev.hash);
            }
        }
        return null;
    }
}
