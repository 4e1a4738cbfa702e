/*
 * Scans apps and APK files by sending their MD5 hashes to the scanner endpoint, plus full package
 * metadata when the server answers 100, and turns each verdict into a ResultInfo. init creates one
 * shared instance that holds the context, settings and upload database. Each public start method
 * runs a ScanTask and keys it by its callback, so cancelScan can reach it. Batch scans go through
 * runScan: buildScanList turns names and directories into ScanItems, and log 1 carries their hash
 * records. Replies are matched to entries by position, and entries answered 100 go out again in
 * log 2. requestScanResult makes the same two-step exchange for one item, and saveToLocalDb queues
 * flagged verdicts for upload.
 */
package com.lantavia.scanner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.BDHashing;
import com.bd.android.shared.ConfigException;
import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.Endpoints;
import com.bd.android.shared.HttpManager;
import com.bd.android.shared.HttpManagerBuilder;
import com.bd.android.shared.HttpResult;
import com.bd.android.shared.LicenseActivator;
import com.bd.android.shared.LicenseProdActivator;
import upload.UploadDbHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApkScanner {

    /**
     * Used only for the detailed getPackageInfo call in fillPackageJson, so that PackageInfo also
     * carries activities, receivers, services, providers and permissions. The other lookups in
     * this class pass 0.
     */
    private final int packageFlags;
    /**
     * Set once by init and read by getInstance and startUploadTask. init and getInstance are both
     * synchronized on the class.
     */
    private static ApkScanner instance = null;

    Context context = null;
    private PackageManager packageManager = null;

    LicenseActivator features = null;
    LicenseProdActivator prefs = null;
	ScanSettings settings = null;

    /**
     * Sent as the "o" field of every hash request and every package JSON.
     */
    int origin = -1;

    UploadDbHelper database=null;

    /**
     * The last UploadTask started by startUploadTask. Its status decides whether another one may
     * start.
     */
    AsyncTask uploadTask=null;

    /**
     * Maps each ScanCallback to its running task. A second scan with the same callback replaces
     * the entry, so cancelScan reaches only the latest one. ConcurrentHashMap rejects null keys,
     * so a null callback makes put throw after the task has already been executed.
     */
    private ConcurrentHashMap tasks = new ConcurrentHashMap();

    /**
     * Runs once, under init. ScanLogWriter and UploadDbHelper are initialized with the context
     * here, and the helper is initialized before its instance is fetched.
     */
    private ApkScanner(Context context) {
        this.packageFlags = PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES
                | PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS;
        this.context = context;
        features = LicenseActivator.getInstance(context);
        packageManager = this.context.getPackageManager();
        settings = ScanSettings.getInstance(context);
        ScanLogWriter.init(context);

        UploadDbHelper.initialize(this.context);
        database = UploadDbHelper.getInstance();
    }


    /**
     * Initializes the ApkScanner module
     * @param context Context of the application
     */
    public static synchronized void init(Context context) {
        // Only the first call creates the instance. Later calls keep the first context and ignore
        // their own.
        if(null == instance){
            instance = new ApkScanner(context);
        }
    }

    /**
     * Retrieves the active instance of this module
     * {@link ApkScanner}
     *
     * @return The active instance of the ApkScanner class
     * @throws ConfigException If the scanner module was not initialized
     *                         using the {@link #init(Context)} method
     */
    public static synchronized ApkScanner getInstance() throws ConfigException {
        if(null == instance){
            throw new ConfigException("TODO: explain this exception");
        }
        return instance;
    }

    /**
     * Stores the onInstall setting, which is the value isScanEnabled reports.
     */
    public final void setScanEnabled(boolean enable) {
        if(null != context) {
            this.settings.setOnInstall(enable);
        }
    }    
    
    public final boolean isScanEnabled() {
        // The feature check overrides the stored setting: if it fails, the result is false
        // whatever onInstall holds.
        if( null == context || !this.features.canUse(101, 8)) {

            return false;
        }
        return this.settings.isOnInstall();
    }

    /**
     * Only resets the scan-at-boot setting in ScanSettings; running tasks are not touched.
     */
    public final void clearPendingScans() {
        if(null != context) {
            this.settings.resetScanAtBoot();
        }
    }

    /**
     * Writes the onMount setting, which is the flag isHistoryEnabled reports. isUploadEnabled
     * reads a different flag, the one setHistoryEnabled writes.
     */
    public final void setUploadEnabled(boolean enable) {
        if(null != context) {
            this.settings.setOnMount(enable);
        }
    }

    public final boolean isHistoryEnabled() {
        if(null == context || !this.features.canUse(101, 4)) {
            return false;
        }
        return this.settings.isOnMount();
    }

    public final void resetProgressDisplayCount() {
        if(null != context) {
            this.settings.resetProgressDisplayCount();
        }
    }

    /**
     * The entries may mix package names and paths, because buildScanList tells them apart by
     * whether they contain '/'.
     */
    public final void startScan(ArrayList packageNames, ScanCallback aCallback) {
        ScanTask task = new ScanTask(this, 6, aCallback);
        task.setEntries(packageNames);
        task.execute();

        tasks.put(aCallback, task);
    }

    /**
     * Covers only the non-system packages returned by getInstalledPackageNames.
     */
    ArrayList scanInstalledApps(ScanTask task, ScanLogWriter logWriter) {
        return runScan(getInstalledPackageNames(), task, logWriter);
    }

    ArrayList scanSingleFile(String filePath, ScanTask task) {
        return scanFile(filePath, task);
    }

    ArrayList scanEntries(ArrayList aEntries, ScanTask task, ScanLogWriter logWriter) {
        return runScan(aEntries, task, logWriter);
    }

    int getAntivirusStatus() {
        // Returns -1000 without a context; otherwise returns whatever the license reports for
        // feature 101.
        return context == null ? -1000 : features.getFeatureStatus(101);
    }

    /**
     * Mount paths contain '/', so buildScanList treats them as directories and walks them for
     * APKs.
     */
    ArrayList scanAppsAndStorage(ScanTask task, ScanLogWriter logWriter) {
        ArrayList entries = getInstalledPackageNames();
        entries.addAll(getMountedPaths());
        return runScan(entries, task, logWriter);
    }

    ArrayList scanStorage(ScanTask task, ScanLogWriter logWriter) {
        ArrayList listResults;
        // When the SD card state is 3, no scan runs and the single result is -310 with no package
        // name.
        if (DeviceUtils.getSdCardState() == 3) {
            listResults = new ArrayList();
            ResultInfo ri = new ResultInfo();
            ri.result = -310;
            listResults.add(ri);
        } else {
            listResults = runScan(getMountedPaths(), task, logWriter);
        }
        return listResults;
    }

    /**
     * Returns null whenever the task is seen cancelled or a log file is missing. Otherwise every
     * entry that leaves the pending list ends up as a ResultInfo. An empty scan list yields one
     * result of 0 with no name.
     */
    private ArrayList runScan(ArrayList aEntries, ScanTask task, ScanLogWriter logWriter) {
        ArrayList listResults = new ArrayList();
        ArrayList listScanEntries;

        listScanEntries = buildScanList(aEntries, task);

        // task was cancelled
        if (null == listScanEntries) {
            return null;
        }else if (listScanEntries.isEmpty()) {

           ResultInfo ri = new ResultInfo();
           ri.result = 0;
           ri.packageName = null;
           ri.threatName = null;
           listResults.add(ri);
            return (listResults);
        } else {
            // Entries that buildScanList gave a nonzero status (-305 or -301) become results here.
            // Only entries with status 0 therefore reach log 1, which keeps their positions
            // aligned with the server reply.
            Iterator iter = listScanEntries.iterator();
            while (iter.hasNext()) {
                ScanItem entry = (ScanItem) iter.next();

                if (0 != entry.status) {
                    iter.remove();
                    ResultInfo rsRi = new ResultInfo();
                    rsRi.packageName = entry.name;
                    rsRi.result = entry.status;
                    listResults.add(rsRi);
                }
            }

            // Returns the number of hash records written to log 1, and leaves in listScanEntries
            // exactly those entries, in log order.
            int nFirstRequests = processFirstRequests(listResults, listScanEntries, task, logWriter);

            // A negative count is an error code from processFirstRequests (-308 or -312). It
            // becomes the result of every entry still pending.
            if(nFirstRequests < 0) {

                failRemaining(listResults, listScanEntries, nFirstRequests);
                return listResults;
            } else if(nFirstRequests == 0) {

                // A count of 0 means every entry already has a result, so no request is sent.
                return listResults;
            }

            // Log 1 must exist before anything is posted. A null file ends the scan with null,
            // just as a cancel does.
            File logFirst = logWriter.getPrimaryFile();
            if (null == logFirst) {
                return null;
            }
            if (task.isCancelled()){
                return null;
            }

            HttpManager httpMgr = null;
            // A byte-stream manager is used for posting log files. requestScanResult builds a
            // default manager for its string posts.
            httpMgr = new HttpManagerBuilder().useByteStream().build();
            HttpResult httpResp = null;
            if (task.isCancelled()){
                return null;
            }
            // Progress type 3 bypasses the rate limit in publishProgress. The value 90 equals the
            // ceiling that processFirstRequests reaches.
            publishProgress(task, 3, null, 90);
            httpResp = httpMgr.postFile(Endpoints.scannerEndpoint, logFirst);
            if (task.isCancelled()){
                return null;
            }

            // After parseResponse, listScanEntries holds only the entries answered 100, still in
            // log-1 order, and processSecondRequests relies on that order.
            if (200 == httpResp.statusCode) {
                if(!parseResponse(httpResp.content, listResults, listScanEntries)) {
                    // If the body is not a valid array, results added before the failure are kept
                    // and every other entry gets -307.
                    failRemaining(listResults, listScanEntries, -307);
                }
                // If ListScanEntries has entries that need second request process them
                if ((null != listScanEntries) && (!listScanEntries.isEmpty())) {

                    // Only entries answered with 100 are written to the second log. A negative
                    // return fails all remaining entries with that value; after 0 an entry still
                    // pending was never judged (e.g. a short response) and gets -307, not clean.
                    int nSecondRequests = processSecondRequests(httpResp.content, listResults, listScanEntries, task, logWriter);

                    if(nSecondRequests <= 0) {
                        failRemaining(listResults, listScanEntries, nSecondRequests < 0 ? nSecondRequests : -307);
                        return listResults;
                    }

                    // Log 2 is posted with the same manager and to the same endpoint as log 1.
                    File logSecond = logWriter.getSecondaryFile();
                    if (null == logSecond) {
                        return null;
                    }

                    // Second request
                    HttpResult httpRespSecond = null;
                    httpRespSecond = httpMgr.postFile(Endpoints.scannerEndpoint, logSecond);
                    if(task.isCancelled()){ return null; }

                    // The second reply is matched by position against listScanEntries as
                    // processSecondRequests left it, and that list mirrors log 2.
                    if(200 == httpRespSecond.statusCode){
                        if(!parseResponse(httpRespSecond.content, listResults, listScanEntries)){
                            failRemaining(listResults, listScanEntries, -307);
                        }
                    }
                    else{
                        failRemaining(listResults, listScanEntries, httpRespSecond.statusCode);
                    }
                }
                
            } else {
                // A non-200 HTTP status, for example 503, becomes the result of every entry still
                // pending.
                failRemaining(listResults, listScanEntries, httpResp.statusCode);
            }
            if (task.isCancelled()) {
                return null;
            }
    		return listResults;
        }
    }

    /**
     * Turns every non-null pending entry into a result that carries nResponse, then empties the
     * list, so later checks on listScanEntries find nothing left. Callers pass either an internal
     * negative code or an HTTP status.
     */
    private static void failRemaining(ArrayList listResults, ArrayList listScanEntries, int nResponse) {
    	Iterator<ScanItem> iter = listScanEntries.iterator();
		while(iter.hasNext()) {
			ScanItem entry = iter.next(); 
			if(null != entry) {
				ResultInfo rsRi = new ResultInfo();
				rsRi.packageName =  entry.name;
                rsRi.result = nResponse;
				listResults.add(rsRi);
			}
		}
		listScanEntries.clear();
		return;
	}

    /**
     * Response element j is matched to aEntries element j, so the response must list items in the
     * order they were written to the log. Status 100 leaves the entry pending; any other status,
     * 255 included (-307), becomes a result. Returns false, keeping results added so far, when the
     * body is not a JSON array of objects with status_code.
     */
    private boolean parseResponse(String aResponse, ArrayList aResults, ArrayList aEntries) {
        boolean bReturn = false;

        try {
            JSONArray jsnaResp = null;
            jsnaResp = new JSONArray(aResponse);
            JSONObject jsnObj = null;

            // Example: entries [a, b, c] with reply [{100}, {1}, {0}]. a stays pending, b gets
            // result 1 with its threat name, c gets 0, and aEntries is then compacted to [a].
            for (int j = 0; j < jsnaResp.length(); j++) {
                jsnObj = jsnaResp.getJSONObject(j);
                int nIntStatusCode = jsnObj.getInt("status_code");

                switch (nIntStatusCode) {
                case 100:
                    break;
                default:
                    ResultInfo ri = new ResultInfo();
                    // A reply longer than aEntries makes get throw. The exception is caught, and
                    // the method returns false.
                    ri.packageName = ((ScanItem) aEntries.get(j)).name;
                    applyStatus(jsnObj, ri);
            		saveToLocalDb(ri);
                    aResults.add(ri);
                    // set last processed item to null in listEntries array
                    aEntries.set(j, null);
                    break;
                }
            }
            
            // filter out null (i.e. successfully processed) elements from listEntries
            for(int i=0; i < aEntries.size(); i++) {
            	if(null == aEntries.get(i)) {
            		aEntries.remove(i);
            		// i steps back because remove shifts the next element into slot i.
            		i--;
            	}
            }
            
            bReturn = true;
        }
        
        catch (Exception e) {

        	ErrorReporter.logError("ScanSDK - Scanner - ParseRequestAnswer: " + e.toString());
        	
        }
        
        return bReturn;
     
    }

    /**
     * Server codes 1 to 4 map to the powers of two 1, 2, 4 and 8. Code 255, and a missing or
     * non-integer status_code, map to -307. Any other code, 0 included, maps to 0.
     */
    private static int mapStatusCode(JSONObject jResultObject) {
        try {
            switch(jResultObject.getInt("status_code")){
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 4;
                case 4:
                    return 8;
                case 255:
                    return -307;
            }
        }catch(Exception e){
            return -307;
        }
        return 0;
    }


	/**
	 * Walks the first response again and pairs each 100 answer with the next pending entry in
	 * order. Each such entry gets full package data written to log 2, and entries whose data can't
	 * be built get a -303 result and leave aEntries, so aEntries then matches log 2. Returns the
	 * number written, -308 on cancel, or -312 when writing or closing the log fails. A JSON error
	 * only stops the loop and keeps the count reached so far.
	 */
	private int processSecondRequests (String aResponse, ArrayList aResults, ArrayList aEntries, ScanTask aTask, ScanLogWriter logWriter) {
		int result = 0;
        JSONArray jsnArray;
        int it_entries = 0;
        
        try {
            jsnArray = new JSONArray(aResponse);
            for (int j=0; j<jsnArray.length(); j++) {
            	// check if task was cancelled
                if(aTask.isCancelled()){
                	result = -308;
                	return result;
                }
            	
                // get next JSON object from server response array
                JSONObject jsnObj = jsnArray.getJSONObject(j);
                int nStatus = jsnObj.getInt("status_code");
                
                // only entries for which the server asks for more data are processed
                if (100 != nStatus) {
                    continue;
                }
                // it_entries advances only on 100 answers, so the k-th 100 in the reply pairs with
                // the k-th pending entry. Example: reply [0, 100, 3, 100] left pending [a, d], so
                // a pairs with index 1 and d with index 3.
                ScanItem entry = (ScanItem)aEntries.get(it_entries);
                it_entries++;
                ResultInfo ri = new ResultInfo();
                boolean bElementProcessed = false;
                if (fillPackageJson(entry)) {
        			JSONObject jsnoRequest = wrapRequest(entry.packageJson);
        			if(null != jsnoRequest) {
        				// check log writing result
                        if(!logWriter.writeEntry(2,jsnoRequest)) {
                            return -312;
                        }

                        result++;
        				bElementProcessed = true;
        			}
        			else {
        				ri.packageName = entry.name;
        				ri.result = -303;
        			}
        		}
        		else {
        			ri.packageName = entry.name;
    				ri.result = -303;
        		}
				if(!bElementProcessed) {
					aResults.add(ri);
					// it_entries steps back before the remove, so it points at the entry that
					// slides into the freed slot.
					aEntries.remove(--it_entries);
				}
            }
		} catch (Exception e) {
            ErrorReporter.logError("ScanSDK - Scanner - GetSecondRequestArray" + e.toString());
		}
        // Log 2 is closed even if a JSON error stopped the loop early. A failed close replaces the
        // count with -312.
        if(!logWriter.closeWriter(2)) { result = -312; }
        return result;
    }
    

    /**
     * Hashes each entry and writes a wrapped hash record to log 1. Entries that fail are added to
     * aResults with -301, -310 or -303 and removed, so aEntries ends in log-1 order. Returns the
     * number of records written, -308 when the task is cancelled, or -312 when writing or closing
     * log 1 fails. On an empty list the loop never runs, so nApksNo is never used as a divisor.
     */
    private int processFirstRequests (ArrayList aResults, ArrayList aEntries, ScanTask aTask, ScanLogWriter logWriter) {
    	int result = 0;
    	
        int nApksNo = aEntries.size();
        float nMaxPercentage = 90;

        int i = 1;

        Iterator iter = aEntries.iterator();
        while (iter.hasNext()) {
            if (aTask.isCancelled()){ return -308; }
            
            ScanItem entry = (ScanItem)iter.next();
            ResultInfo ri = new ResultInfo();
            ri.packageName = entry.name;
            JSONObject jsnHotObject = null;
            jsnHotObject = new JSONObject();
            // The division by nApksNo happens in integers before scaling to 90. Example with 4
            // entries: i=1 gives 25*90/100 = 22, and i=4 gives 100*90/100 = 90.
            int nPerc = (int) (((i * 100) / nApksNo) * nMaxPercentage) / 100;
            i++;
            publishProgress(aTask, 2, entry.name, nPerc);
            // get MD5
            if (entry.installed) { // only for installed packages
                try {
                        PackageInfo pInfo = null;
                        pInfo = packageManager.getPackageInfo(entry.name, 0);
                        entry.md5 = BDHashing.md5OfFile(pInfo.applicationInfo.sourceDir);
                    }
                    catch (PackageManager.NameNotFoundException e) { jsnHotObject = null; }
            }
            else{
                entry.md5 = BDHashing.md5OfFile(entry.name);
            }

            if (null != jsnHotObject) {
                try {
                    jsnHotObject.put("m", entry.md5);
                    if (entry.installed) {
                        // l is 0 for an installed package and 1 for a file. requestScanResult
                        // reads the same convention back.
                        jsnHotObject.put("l", 0);
                    }
                    else {
                        jsnHotObject.put("l", 1);
                    }
                }
                catch (Exception e) {
                }
            }

            boolean bElementProcessed = false;
            if(null != jsnHotObject) {
            	// A file whose hashing returned "digesterror" is nulled, so it falls into the -310
            	// or -303 branch below.
            	if(!entry.installed && entry.md5.equals("digesterror")) {
            		jsnHotObject = null;
                }
            	else {
            		// The hash record is built first and then wrapped in the endpoint envelope. A
            		// null from either step leaves the entry unprocessed.
            		JSONObject jsnoRequest = buildRequestJson(jsnHotObject);
                	if(null != jsnoRequest) {
                		jsnoRequest = wrapRequest(jsnoRequest);
                		if(null != jsnoRequest) {
                            // check log writing result
                            if(!logWriter.writeEntry(1,jsnoRequest)) {
                            	 return -312; 
                            }

                            result ++;
                            bElementProcessed = true;
                		}
                	}
            	}
            }
            
            // add represented package to results
            if(!bElementProcessed) {
            	// jsnHotObject is null when the package lookup or the file hash failed. If it is
            	// still non-null here, building or wrapping the request failed, which gets -303.
            	if(null == jsnHotObject) {
            		if(entry.installed) {
            			ri.result = -301;
                    } else {
            			// check storage state
            			if(DeviceUtils.getSdCardState() == 3){
            				ri.result = -310;
            			}
            			else {
            				ri.result = -303;
                        }
            		}
            	} else {
            		// some unknown error
            		ri.result = -303;
            	}
            	aResults.add(ri);
    			// Removing the entry keeps aEntries aligned with the records in log 1.
    			iter.remove();
            }
        }

        // A failed close replaces the count with -312, so runScan fails every pending entry.
        if(!logWriter.closeWriter(1)) { result = -312; }
        
        return(result);
    }


    /**
     * Splits the entries by '/'. A path becomes a file item, is queued as a directory, or is
     * dropped if it is a non-APK file. Any other string becomes an installed-package item. Missing
     * files get status -305 and uninstalled packages -301, but both stay in the list. Returns null
     * only when aTask is null.
     */
    private ArrayList buildScanList (ArrayList aEntries, ScanTask aTask){
    	ArrayList listScanEntries = new ArrayList();
        ArrayList listDirsToSearch = new ArrayList();

        for (int i = 0; i < aEntries.size(); i++) {
            if(null == aTask){ return null; }
            String aEntry = (String)aEntries.get(i);
            ScanItem entry = new ScanItem(this);
            if (-1 != aEntry.indexOf('/')) {// we got a file
                entry.installed = false;
                File fFile = new File(aEntry);
                if (!fFile.exists()) {
                    entry.status = -305;
                    entry.name = aEntry;
                    listScanEntries.add(entry);
                } else if (fFile.isFile()) {
                    if (fFile.getName().toLowerCase().endsWith(".apk")) {
                        entry.name = aEntry;
                        listScanEntries.add(entry);
                    }
                } else {
                    listDirsToSearch.add(fFile);
                }
            } else { // we have packagename

                publishProgress(aTask, 1, aEntry, -1);

                entry.installed = true;

                entry.name = aEntry;
                // Checking if package it's installed
                if(!DeviceUtils.isPackageInstalled(this.context,aEntry)){
                  entry.status = -301;
                }
                listScanEntries.add(entry);            	
            }
        }
        
        
        // Directories are walked once, after the loop, and each APK found becomes a file item. If
        // the task is cancelled during the walk, findApkFiles returns null and no directory items
        // are added.
        Collection colPaths = findApkFiles((File[])listDirsToSearch.toArray(new File[listDirsToSearch.size()]), aTask);
        if(null != colPaths){
	        Iterator iter = colPaths.iterator();
	        while (iter.hasNext()) {
	            ScanItem entry = new ScanItem(this);
	            entry.installed = false;
	            entry.name = (String) iter.next();
	            listScanEntries.add(entry);
	        }
        }
        
        return (listScanEntries);
    }

    /**
     * Walks directories depth-first over canonical paths, using an explicit stack. A directory is
     * pushed only if it was not already searched or queued, so symlinks resolving to the same
     * canonical path are visited once, and the HashSet drops duplicate APK paths. Returns null for
     * a null array or when the task is cancelled. An IOException on one child is logged and the
     * walk continues.
     */
    private static Collection findApkFiles (File[] aDirsToSearch, ScanTask task) {
    	Collection collection = null;
        if(null != aDirsToSearch){
	    	collection = new HashSet();
	        Collection alreadySearched = new HashSet();
	        Stack stLinks = new Stack();
	        try {
	            for (File fFilePath : aDirsToSearch) {
	                stLinks.add(fFilePath.getCanonicalPath());
	            }
	        } catch (IOException e) {
	        	ErrorReporter.logError("ScanSDK - Scanner - GetAPKsFromDir: " + e.toString());
	        }

	        while (!stLinks.empty()) {
	            if(task.isCancelled()){ collection = null; break; }
	            String sLink = (String) stLinks.pop();
	
	            alreadySearched.add(sLink);
	            File pathScanDir = new File(sLink);
	            if (pathScanDir.exists()) {
	                File[] list = pathScanDir.listFiles();
	                if (null != list) {
	                    for (File fFile : list) {
	                        try {
	                            String sEntry = fFile.getCanonicalPath();
	                            if (sEntry.equals("/storage/emulated/legacy")) {
	                                continue;
	                            }
	                            publishProgress(task, 1, sEntry, -1);
	
	                            File fEntry = new File(sEntry);
	                            if(task.isCancelled()){ collection = null; break; }
	                            if (fEntry.exists()) {
	                                if (fEntry.isDirectory()) {
	                                    if ((!alreadySearched.contains(sEntry))
	                                            && (!stLinks.contains(sEntry))) {
	                                        stLinks.push(sEntry);
	                                    }
	                                }
	                                else {
	                                    if (fEntry.getName().toLowerCase().endsWith(".apk")) {
	                                        if (fEntry.exists() && fEntry.exists()) {
	                                            collection.add(sEntry);
	                                        }
	                                    }
	                                }
	                            }
	                        } catch (IOException e) {
	                            ErrorReporter.logError("ScanSDK - Scanner - GetAPKsFromDir: " + e.toString());
	                        }
	                    }
	                }
	            }
	        }
        }
        return collection;
    }


    private static void publishProgress(ScanTask task,int progressType,String progressValue, int percents){
    	// no rate limit configured: every update is reported
    	if(task.maxUpdatesPerSecond == 0) {
        	task.progress(progressType, progressValue, percents);
    	}
    	// rate limited: only the connecting state is always reported
    	else {
    		switch(progressType) {
        	case 3:
        			task.progress(progressType, progressValue, percents);
        			break;
        	default:
        		long currentSampleTime = System.currentTimeMillis();
        		// Example: with maxUpdatesPerSecond at 4 the gap is 250 ms, so a call 100 ms after
        		// the last reported update is dropped, not queued. Integer division makes any rate
        		// above 1000 a 0 ms gap.
        		if(currentSampleTime - task.lastProgressTime >= 1000/task.maxUpdatesPerSecond) {
        			task.progress(progressType, progressValue, percents);
        			task.lastProgressTime = currentSampleTime;
        		}
        	}
    	}
    }

    /**
     * Builds the log envelope. service joins the endpoint's service and action with '/', the
     * content type and encoding are fixed, and data holds the request. Returns null if any put
     * throws.
     */
    private static JSONObject wrapRequest(JSONObject jsonRequest) {
    	JSONObject jsnoEntry = null;
        try {
            jsnoEntry = new JSONObject();
            
            String apiPath = Endpoints.scannerEndpoint.service +
    				"/" +
    				Endpoints.scannerEndpoint.action;

            jsnoEntry.put("service",apiPath);
    
            jsnoEntry.put("type", "application/json");
    
            jsnoEntry.put("transfer-encoding",
                    "utf-8");
    
            jsnoEntry.put("data", jsonRequest);
        
        } catch (Exception e) {
            jsnoEntry = null;
        }
        return jsnoEntry;
    }

    /**
     * Handles a single file. It returns -300 for null, -305 if the file is missing and -304 if it
     * is not a regular file. Otherwise the file's MD5 goes to requestScanResult with l set to 1.
     * Any exception yields -1000, and the list always holds exactly one result.
     */
    private ArrayList scanFile(String filePath, ScanTask task) {
    	ResultInfo ri = new ResultInfo();
    	ri.packageName = filePath;
    	ArrayList listResult = new ArrayList();
    	
    	if(null == filePath) {
    		ri.result = -300;
    	}else {
	    	try {
        		JSONObject jsnHotObject = new JSONObject();

	        	File fFile = new File(filePath);

	            if (!fFile.exists()) {
		            ri.result = -305;
	            }	            
	            else if (!fFile.isFile()) {
	            	ri.result = -304;
	            }
		            
		        else {
		        	publishProgress(task, 2, filePath, 90);
		        	String md5 = BDHashing.md5OfFile(filePath);

		        	 try {
			        		jsnHotObject.put("m", md5);
			        		jsnHotObject.put("l", 1);
			          } catch (Exception e) {
			        	jsnHotObject = null;
			          }
		        	 
		        	if (null == jsnHotObject) {
		        		ri.result = -303;
		        	}
		        	else {
		        		publishProgress(task, 3, null, 90);
		        		// requestScanResult returns a fresh ResultInfo, so the name has to be set
		        		// again.
		        		ri = requestScanResult(jsnHotObject, filePath);
		            	ri.packageName = filePath;
		        	}
		        }
    		} catch (Exception e) {
	        	ri.result = -1000;
	        }
    	}
    	listResult.add(ri);
    	return listResult;
    }


    public final void startFileScan(String filePath, ScanCallback aCallback) {
    	// A value with '/' is an APK file (type 2), any other an installed package (type 1).
    	ScanTask task = new ScanTask(this, (filePath != null && filePath.indexOf('/') != -1) ? 2 : 1, aCallback);
    	task.setPackageName(filePath);
    	task.execute();

        tasks.put(aCallback, task);
    }

    /**
     * Follows the same flow as scanFile for an installed package, with l set to 0. A package
     * without an APK path gets -301 before any request is made.
     */
    final ArrayList scanAndUpload(String packageName, ScanTask st) {
        ArrayList listResult = new ArrayList();
        ResultInfo ri = new ResultInfo();
        ri.packageName = packageName;

        if (null == packageName) {
            ri.result = -300;
        }
        else {
            publishProgress(st, 2, packageName, 90);
            JSONObject jsnHotObject = new JSONObject();
            String path = getApkPath(packageName);
            if(null==path){
                ri.result = -301;
                listResult.add(ri);
                return listResult;
            }
            

            String md5 = BDHashing.md5OfFile(path);
            
            try {
                jsnHotObject.put("m", md5);
                jsnHotObject.put("l", 0);
            } catch (Exception e) {
                jsnHotObject = null;
            }

            if (null == jsnHotObject) {
                ri.result = -303;
            }
            else {
                publishProgress(st, 3, null, 90);
                ri = requestScanResult(jsnHotObject, packageName);
                ri.packageName = packageName;
                // requestScanResult stores only verdicts from its first reply, so this call also
                // covers verdicts from its second request. saveToLocalDb inserts only flagged
                // results, and only while upload is enabled.
                saveToLocalDb(ri);
            }
        }
        listResult.add(ri);
        return listResult;
    }

    // Cancel a scan process with an specific callback
    public final void cancelScan(ScanCallback aCallback) {
        // Unknown callbacks are ignored. cancel(true) lets AsyncTask interrupt the worker, and the
        // scan methods also poll isCancelled between steps.
        ScanTask st = (ScanTask) tasks.get(aCallback);
        if(null != st) {
            st.cancel(true);
        }
	}

    public final void startAppScan(ScanCallback aCallback) {
        ScanTask task = new ScanTask(this, 3, aCallback);
        // AsyncTask.execute returns the task itself, so the map holds the same object as in
        // startScan.
        AsyncTask at = task.execute();

        tasks.put(aCallback, at);
    }

    public final void startMemoryScan(ScanCallback aCallback) {
        ScanTask task = new ScanTask(this, 4, aCallback);
        AsyncTask at = task.execute();

        tasks.put(aCallback, at);
    }

    public final void startBatchScan(ScanCallback aCallback) {
        ScanTask task = new ScanTask(this, 5, aCallback);
        AsyncTask at = task.execute();

        tasks.put(aCallback, at);
    }

	

	/**
	 * For threat codes 1, 2, 4 and 8, status_message becomes the threat name and the case falls
	 * through to set the status as well. flagged is true only when snd is exactly 1.
	 */
	private static void applyStatus(JSONObject jStatus, ResultInfo ri){
		if((null != ri) && (null != jStatus)) {
            // v is 0, 1, 2, 4, 8 or -307, and only the four threat codes also receive a threat
            // name.
            int v = mapStatusCode(jStatus);
			switch(v) {
			case 0:
                    ri.result = v;
				break;
			case 1:
			case 2:
			case 4:
			case 8:
				ri.threatName = jStatus.optString("status_message", null);
            default:
                ri.result = v;
                break;
			}
        ri.flagged = jStatus.optInt("snd", 0) == 1;
		}
	}

    /**
     * Posts the hash request as a string, and any reply other than 100 is the verdict. On 100, it
     * rebuilds a ScanItem from the hash fields, fills the full package JSON and posts it
     * unwrapped, taking the second reply as the verdict. A non-200 status becomes the result, and
     * any exception gives -1000. packageName is set only on the -303 path, so callers set it
     * themselves.
     */
    private ResultInfo requestScanResult(JSONObject jsonPackage, String itemName) {
        ResultInfo ri = new ResultInfo();

        try {

            JSONObject requestJSON = buildRequestJson(jsonPackage);
            String entry = null;

            if (null != requestJSON) {
                entry = requestJSON.toString();
            }
            if(null == entry) {
                ri.packageName = itemName;
                ri.result = -303;
            } else {

                HttpResult httpResp = null;
                HttpManager httpMgr = null;

                httpMgr = new HttpManagerBuilder().build();

                httpResp = httpMgr
                        .postString(Endpoints.scannerEndpoint, entry);

                if (200 != httpResp.statusCode) {
                    ri.result = httpResp.statusCode;
                } else {
                    JSONObject jsnResponse = new JSONObject(httpResp.content);
                    if (100 != jsnResponse
                            .getInt("status_code")) {
                        applyStatus(jsnResponse, ri);
                        saveToLocalDb(ri);
                    } else {
                        ScanItem item = new ScanItem(this);
                        item.installed = jsonPackage.optInt("l") == 0; // l is 1 for a file
                        item.packageJson = jsonPackage;
                        item.name = itemName;
                        // The hash from the first request is carried over, so fillPackageJson
                        // passes it on without hashing again.
                        item.md5 = jsonPackage.optString("m");
                
                        String request = null;
                        if(fillPackageJson(item)) {
                        	request = item.packageJson.toString();
                        }
                        if(null == request) {
                            ri.result = -303;
                        } else {
                            HttpResult httpRespSecond = null;
                            httpRespSecond = httpMgr.postString(Endpoints.scannerEndpoint, request);
                
                            if (200 != httpRespSecond.statusCode) {
                                ri.result = httpRespSecond.statusCode;
                            }
                            else {
                                JSONObject jsnResponseSecond = new JSONObject(httpRespSecond.content);
                                applyStatus(jsnResponseSecond, ri);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        	ri.result = -1000;
        }
        return ri;
    }
    /**
     * Fills si.packageJson, from PackageManager for installed items or from the APK manifest for
     * files, then adds the protocol fields. Returns false when that JSON is null, when an
     * installed package has no APK path, when no device ID is available, or when filling it
     * throws (e.g. the package is gone).
     */
    private boolean fillPackageJson(ScanItem si) {
        try {
            if (null == si) {
                return false;
            }

            if (si.installed) {
                PackageInfo packageInfo;
                packageInfo = this.packageManager.getPackageInfo(si.name, packageFlags);
                si.packageJson = PackageJsonBuilder.buildPackageJson(packageInfo, si.md5);
            }
            else {
                si.packageJson = PackageJsonBuilder.parseManifestFile(si.name, si.md5);
            }

            if (null == si.packageJson) {
                return false;
            }

            if(si.installed){
                if(null == getApkPath(si.name) ){
                    return false;
                }
                settings.isFeatureDisabled();
            }
            if (!si.installed) {
                settings.isFeatureDisabled();
            }

            // no extra parameters are sent
            Object params = null;

            si.packageJson.putOpt("x", params);

            if (AppUtils.isLogEnabled()) {
                si.packageJson.put("_benchmarking", 1);
            }

            // add protocol version to jsn object
            si.packageJson.put("v", 200);
            si.packageJson.put("o", this.origin);

            String deviceId = null;
            deviceId = AppUtils.getDeviceId2(this.context);
            
            if (null == deviceId) {
                return false;
            }

            si.packageJson.put("d", deviceId);
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * Returns the package's sourceDir, or null when the package is not installed or the lookup
     * throws.
     */
    final String getApkPath(String packageName) {
        String apkFilepath = null;
        PackageInfo packageInfo;
        PackageManager pm = this.packageManager;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                apkFilepath = packageInfo.applicationInfo.sourceDir;
            }
        } catch (Exception e) {
            apkFilepath = null;
        }
        return apkFilepath;
    }
    /**
     * Builds the hash-only request: h is copied from m and l is kept, alongside protocol version
     * 200, the device ID and the origin. Returns null when m or l is missing or not convertible,
     * or when any put throws.
     */
    private JSONObject buildRequestJson(JSONObject jsonPackage) {
        JSONObject request = null;
        try {
            request = new JSONObject();
            if (AppUtils.isLogEnabled()) {
                request.put("_benchmarking", 1);
            }

            request.put("v", 200);
            request.put("d", AppUtils.getDeviceId2(this.context));
            request.put("h",
                    jsonPackage.getString("m"));
            request.put("l", jsonPackage.getInt("l"));
            request.put("o", this.origin);
        }
        catch (Exception e){
            request = null;
        }
        return request;
    }

    final ArrayList getInstalledPackageNames() {
        ArrayList packages = new ArrayList();
        List<ApplicationInfo> listApps = this.packageManager
                .getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo ai : listApps) {
            // Packages flagged FLAG_SYSTEM are left out, so only user-installed apps are scanned
            // by name.
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
                packages.add(ai.packageName);                
            }
        }
        return packages;
    }

    /**
     * Always starts with /mnt, then adds the first path component of each tmpfs mount reported by
     * the mount command. Example: the line "tmpfs /storage tmpfs rw 0 0" gives "/storage". A bare
     * "/" fails the length check, duplicates are skipped, and any exception ends reading but keeps
     * the paths found so far.
     */
    public static ArrayList getMountedPaths() {
        ArrayList listMounted = new ArrayList();
        listMounted.add("/mnt");
        try {
            String line;
            Process mountsRead = Runtime.getRuntime().exec("mount");
            BufferedReader reader = new BufferedReader(new InputStreamReader(mountsRead.getInputStream()));
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("tmpfs")) {
                    String mount = "";
                    int firstPos = line.indexOf("/");
                    if (firstPos != -1) {
                        mount += (line.charAt(firstPos));
                        for (int i = firstPos + 1; line.charAt(i) != ' ' && line.charAt(i) != '/'; i++) {
                            mount += (line.charAt(i));
                        }
                    }

                    if (mount.length() > 1) {
                        if (!listMounted.contains(mount)) {
                            listMounted.add(mount);
                        }
                    }
                }
            }
        } catch (Exception e) {
        	ErrorReporter.logError("ScanSDK - Scanner - getAllMountedPaths: " + e.toString());
        }
        return listMounted;
    }

    /**
     * Queues a flagged verdict for upload when uploading is enabled. Names starting with '/' are
     * stored as files (1). Other names are stored as packages (0), after their APK path is
     * resolved for the checks. The file must exist, be readable and be at most 25 MiB (26,214,400
     * bytes). The database receives the original name, not the resolved path.
     */
    private void saveToLocalDb(ResultInfo ri) {
        if(ri != null){
            if(ri.packageName != null){
                if(ri.flagged && this.isUploadEnabled()){
                    boolean isFilePath = true;
                    String path = ri.packageName;
                    if(!ri.packageName.startsWith("/")){
                        isFilePath = false;
                        path = getApkPath(path);
                    }

                    File file = new File(path);

                    if(file.exists() && file.canRead()) {
                        // upload files with size under 25MB
                        if(file.length() <= 25*1024*1024) {
                            if (AppUtils.isLogEnabled()) {
                                Log.e("KATASTIF", "+++++++addtoLocalDB " + ri.packageName);
                            }
                            database.insert(ri.packageName, (isFilePath) ? 1 : 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing before init or while upload is disabled. Otherwise a new UploadTask starts only
     * if none was started yet or the last one has FINISHED.
     */
    static void startUploadTask (){
            if(instance != null){
                if(instance.isUploadEnabled()){
                    if(instance.uploadTask == null){
                        instance.uploadTask = new UploadTask(instance).execute();
                    }
                    else{
                        if(instance.uploadTask.getStatus() == AsyncTask.Status.FINISHED){
                            instance.uploadTask = new UploadTask(instance).execute();
                        }
                    }
                }

            }
    }

    /**
     * Writes the upload flag that isUploadEnabled reports and that saveToLocalDb and
     * startUploadTask depend on.
     */
    public final void setHistoryEnabled(boolean enable) {

        if(this.context != null) {
            this.settings.setUploadEnabled(enable);
        }
    }

    /**
     * Returns false without a context. The log line is written only when AppUtils logging is on.
     */
    public final boolean isUploadEnabled() {

        if(this.context == null) {
            return false;
        }

        if (AppUtils.isLogEnabled()) {
            Log.e("KATASTIF", "SETTING UPLOAD STATUS: " + this.settings.isUploadEnabled());
        }
        return this.settings.isUploadEnabled();
    }



}
