/*
 * Collects per-app privacy scan results that a scanner SDK reports through listener callbacks. It
 * files each result into per-category and per-tier lists, sorts them by priority, computes a 0 to
 * 100 score and raises notifications for newly installed apps. A scan runs as follows: startScan
 * creates and starts the scanner, onScanStarted marks the start, evaluateApp is called once per
 * app, and onError ends the scan by sorting, scoring and calling onScanFinished on every
 * StatusListener. onAppInstalled queues a pending entry, which evaluateApp consumes when that
 * package's result arrives. Static methods read the shared instance's lists, so getInstance must
 * have run before them.
 */
package com.meldarex.security.clueful;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.RemoteViews;

import com.bd.android.shared.ConfigException;
import com.lantavia.clueful.sdk.AppDetail;
import com.lantavia.clueful.sdk.AppRecord;
import com.lantavia.clueful.sdk.Category;
import com.lantavia.clueful.sdk.CluefulListener;
import com.lantavia.clueful.sdk.CluefulSdk;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.meldarex.security.AppSettings;
import com.meldarex.security.AppUtils;
import com.meldarex.security.BDApplication;
import com.meldarex.security.NotificationQueue;
import com.meldarex.security.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The static notifyInstalledApp reads instance.resultsByRisk, so this class depends on the single
 * instance that getInstance creates.
 */
public final class CluefulScanManager implements CluefulListener
{
	public static CluefulScanManager instance = null;
	public static boolean enabled = false;
	
	/**
	 * Holds every record the scanner has evaluated, each at most once. onError sorts it highest
	 * priority first before updateScore runs, because the score weights depend on that order.
	 */
	protected List results = new LinkedList();
	/**
	 * Maps a category id to the records whose detail masks matched that id. evaluateApp removes a
	 * record from any list whose id no longer applies to it.
	 */
	protected HashMap resultsByLevel = new LinkedHashMap();

	/**
	 * Holds the categories from the last non-empty onCategoriesUpdated, keyed by id.
	 * buildResultDescriptions tests detail masks against these.
	 */
	protected HashMap riskLevelsById = new LinkedHashMap(8);
	/**
	 * defaultRiskLevels holds the built-in tiers created in initializeScanner. riskLevels is the
	 * list the SDK last supplied.
	 */
	protected List riskLevels, defaultRiskLevels = new ArrayList(3);
	
	/**
	 * Maps a tier id to records for newly installed apps. notifyInstalledApp and evaluateApp (for
	 * silent pending entries) fill it, and onAppRemoved shrinks it.
	 */
	HashMap resultsByRisk = new LinkedHashMap();
	public AppRecord currentResult;
	/**
	 * Holds names read from the provider in initializeScanner, or null when the provider is absent
	 * or returns no rows. A result whose appName appears here is given status 4.
	 */
	protected LinkedList installedAppNames;
	
	CluefulSdk scanner;
	protected int scanStatus;
	protected int score;
	protected int previousScore;
	
	/**
	 * Packages waiting for their first result. It is set back to null whenever it empties, so
	 * every use checks for null.
	 */
	protected List pendingApps;
	/**
	 * When set, the next updateScore clears it and posts message 2 to the handler if the score
	 * rose.
	 */
	protected boolean pendingScoreNotify;
	
	protected LinkedList listeners = new LinkedList();
	protected Handler handler = new ScoreHandler(this);
	/**
	 * Static, so onError registers a receiver only while this field is still null.
	 */
	static ConnectivityReceiver connectivityReceiver;
	
	/**
	 * Creates the shared instance on first use. It is synchronized so concurrent first calls get
	 * the same object.
	 */
	public static synchronized CluefulScanManager getInstance()
	{
		if (instance == null)
			instance = new CluefulScanManager();
		
		return instance;
	}
	
	/**
	 * Builds the fallback tiers, reads the installed-app name list, registers this object as the
	 * SDK listener and loads pending packages from the new-apps database.
	 */
	public final CluefulSdk initializeScanner()
	{
		// Tier limits go from 1 to 5 to unbounded. The ids match the cases in loadRiskLevelStrings
		// and the tiers evaluateApp picks from detail priority.
		Category riskLevel = new Category();
		riskLevel.id = 2147483646;
		riskLevel.limit = 1;
		defaultRiskLevels.add(riskLevel);
		
		riskLevel = new Category();
		riskLevel.id = 2147483645;
		riskLevel.limit = 5;
		defaultRiskLevels.add(riskLevel);
		
		riskLevel = new Category();
		riskLevel.id = 2147483644;
		riskLevel.limit = Integer.MAX_VALUE;
		defaultRiskLevels.add(riskLevel);
		
		ContentResolver resolver = BDApplication.instance.getContentResolver();
		String type = null;

		// An exception here leaves type null, and a null type skips the query, so the provider is
		// read only when getType answers.
		try
		{ type = resolver.getType(Uri.parse("content://com.lantavia.settings.bms.provider")); }
		catch (Exception ex) {}
		
		installedAppNames = null;
		
		if (type != null)
		{
			Cursor cursor = null;
			// Only column 0 of each returned row is read, as an app name.
			try { cursor = resolver.query(Uri.parse("content://com.lantavia.settings.bms.provider"), null, "apps", null, null); }
			catch (Exception ex) {}
			
			if (cursor != null)
			if (cursor.moveToFirst() == true)
			{
				String name = cursor.getString(0);
				// The list is created only after a first row exists, so an empty cursor leaves
				// installedAppNames null rather than empty.
				installedAppNames = new LinkedList();
				installedAppNames.add(name);
				
				while (cursor.moveToNext() == true)
				{
					name = cursor.getString(0);
					installedAppNames.add(name);
				}
			}
			
			if (cursor != null)
				cursor.close();
		}
		
		scanner = CluefulSdk.getInstance();
		scanner.initialize(BDApplication.instance, this);
		
		// The database handle is released right after reading, the same
		// getInstance/releaseInstance pairing used in notifyInstalledApp and forgetNewApp.
		pendingApps = NewAppsDatabase.getInstance(BDApplication.instance, "CluefulNewApps").getNewApps();
		NewAppsDatabase.releaseInstance();
		
		return scanner;
	}
	
	/**
	 * Clears results, category lists and SDK categories, and stops the scanner. resultsByRisk,
	 * pendingApps and the default tiers are kept.
	 */
	public final void reset()
	{
		this.results.clear();
		resultsByLevel.clear();
		this.riskLevelsById.clear();
		riskLevels = null;
		
		if (scanner != null)
			scanner.stop();
		
		System.gc();
	}
	
	public final void startScan()
	{
		if (scanner == null)
			initializeScanner();

		// Lists are cleared only when no scan is running, so a call during a scan keeps the
		// partial results. A ConfigException from start is ignored, and no scan begins.
		if (scanner.isRunning() == false)
		{
			this.results.clear();
			resultsByLevel.clear();
			
			try { scanner.start(); }
			catch (ConfigException ex) {}
		}
	}
	
	/**
	 * The scanner must already exist, created by initializeScanner or startScan.
	 */
	public final void refreshIfExpired()
	{
		scanner.refreshIfExpired();
	}
	
	/**
	 * Sets sm, ls and lm on each default tier from the string resources that match its id. An id
	 * not in the switch is left unchanged.
	 */
	protected final void loadRiskLevelStrings()
	{
		Resources resources = BDApplication.instance.getResources();
		Category level;
		Iterator i = defaultRiskLevels.iterator();
		
		while (i.hasNext())
		{
			level = (Category)i.next();
			
			switch(level.id)
			{
				case 2147483646:
					level.sm = resources.getString(R.string.high_risk_many);
					level.ls = resources.getString(R.string.high_risk_one_desc);
					level.lm = resources.getString(R.string.high_risk_many_desc);
					
					break;
					
				case 2147483645:
					level.sm = resources.getString(R.string.midly_risk_many);
					level.ls = resources.getString(R.string.midly_risk_one_desc);
					level.lm = resources.getString(R.string.midly_risk_many_desc);
					break;
					
				case 2147483644:
					level.sm = resources.getString(R.string.low_risk_many);
					level.ls = resources.getString(R.string.low_risk_one_desc);
					level.lm = resources.getString(R.string.low_risk_many_desc);
					break;
			}
		}
	}
	
	/**
	 * With results present, this only asks the scanner to refresh. With none, it runs a full
	 * startScan, which also creates the scanner if needed.
	 */
	public final void refreshScan()
	{
		try
		{
			if (this.results.size() > 0)
				scanner.refresh();
			else
				this.startScan();
		}
		catch (ConfigException ex) {}
	}
	
	/**
	 * The list's own lock guards every add, remove and notification loop, so adding a listener
	 * during a notification waits until that loop ends.
	 */
	public final void addListener(StatusListener activity)
	{
		synchronized (listeners)
		{ listeners.add(activity); }
	}
	
	public final void removeListener(StatusListener activity)
	{
		synchronized (listeners)
		{
			listeners.remove(activity);
		}
	}
	
	/**
	 * Looks in the SDK categories first, then in the default tiers by id. It returns null when
	 * neither has the id.
	 */
	protected final Category getRiskLevel(int level)
	{
		Category ret = (Category)riskLevelsById.get(level);
		
		if (ret == null)
		{
			Iterator i = defaultRiskLevels.iterator();
			while (i.hasNext())
			{ 
				ret = (Category)i.next();
				if (ret.id == level)
					return ret;
			}
			
			ret = null;
		}
		
		return ret;
	}
	
	protected final List getRiskLevels()
	{ return riskLevels; }
	
	/**
	 * resultsByLevel takes precedence. An id missing there falls back to the new-app lists in
	 * resultsByRisk.
	 */
	protected final List getResultsForLevel(int level)
	{
		List ret = (List)resultsByLevel.get(level);
		
		if (ret == null)
			ret = (List)this.resultsByRisk.get(level);
		
		return ret;
	}
	
	/**
	 * Files the record under every SDK category whose id shares a bit with a detail's categoryMask
	 * and returns those ids, repeated when several details match. It also fills %key placeholders
	 * in each description from that detail's JSON params. It returns null when the record has no
	 * details.
	 */
	private List buildResultDescriptions(AppRecord result)
	{
		if (result.details == null)
			return null;
		
		List applicableRiskLevelIds = new ArrayList(16);
		JSONTokener jsonParser;
		JSONObject jsonValues;
		AppDetail appDetail;
		Category riskLevel;
		List appsInLevel;
		int i, placeholderIndex;
		
		for (i = 0; i < result.details.length; i++)
		{
			appDetail = result.details[i];
			
			if (appDetail == null)
				continue;
			
			if (riskLevelsById != null)
			if (appDetail.categoryMask != 0)
			{
				Iterator riskLevels = riskLevelsById.values().iterator();
				
				while (riskLevels.hasNext() == true)
				{
					riskLevel = (Category)riskLevels.next();

					// This is a bit test: a mask of 6 matches category ids 2 and 4 but not 8.
					if ((appDetail.categoryMask & riskLevel.id) != 0)
					{
						appsInLevel = (List)resultsByLevel.get(riskLevel.id);
						
						if (appsInLevel == null)
						{
							appsInLevel = new LinkedList();
							resultsByLevel.put(riskLevel.id, appsInLevel);
						}
						
						// Because of this check, a record matched by several details is still
						// added to a list only once.
						if (appsInLevel.indexOf(result) < 0)
							appsInLevel.add(result);
						
						applicableRiskLevelIds.add(riskLevel.id);
					}
				}
			}
			
			if (appDetail.params != null)
			{
				jsonParser = new JSONTokener(appDetail.params);
				jsonValues = null;
				
				// A parse failure, or a value that is not a JSON object, is caught and leaves
				// jsonValues null, so the description is not changed.
				try { jsonValues = (JSONObject)jsonParser.nextValue(); }
				catch(Exception ex) {}
				
				if (jsonValues != null)
				{
					Iterator keys = jsonValues.keys();
					
					while (keys.hasNext() == true)
					{
						String key = (String)keys.next();
						
						if (key.equals("nb"))
							continue;
						
						JSONArray values = null;
						// A value that is not an array leaves values null. joinAppNames then
						// returns null, and the placeholder gets the unknown string.
						try { values = jsonValues.getJSONArray(key); }
						catch (Exception ex) {}
						
						String substr = "%" + key;
						BDApplication a = BDApplication.instance;
						placeholderIndex = appDetail.description.indexOf(substr);
						
						if (placeholderIndex >= 0)
						{
							// a '#' right after the placeholder asks for a bulleted list
							boolean bulleted = false;
				    		// The bounds check keeps charAt inside the string when the placeholder
				    		// ends the description.
				    		if (substr.length() + placeholderIndex < appDetail.description.length())
					    		if (appDetail.description.charAt(placeholderIndex + substr.length()) == '#')
					    			bulleted = true;
				
							String names = joinAppNames(values, bulleted);
							
				    		// The bulleted case replaces substr plus "#" so no stray "#" is left.
				    		// For key 1 and "sends to %1#", the whole "%1#" becomes the list.
				    		if (bulleted == true)
				    		{
				    			if (names != null && names.length() > 0)
				    				appDetail.description = appDetail.description.replace(substr + "#", names);
				    			else
				    				appDetail.description = appDetail.description.replace(substr + "#", a.getString(R.string.unknown));
				    		}
				    		else
				    		{
				    			if (names != null && names.length() > 0)
				    				appDetail.description = appDetail.description.replace(substr, names);
				    			else
				    				appDetail.description = appDetail.description.replace(substr, a.getString(R.string.unknown));
				    		}
						}
					}
				}
			}
			else
			{
				// Without params, leftover %1#, %1 and %2 placeholders get the literal text
				// unknown. %1# goes before %1 so its "#" is removed too.
				if (appDetail.description.indexOf('%') >= 0)
				{
					// The edits go into a new AppDetail built from the old one, which is stored
					// back into result.details[i].
					appDetail = new AppDetail(appDetail);
					appDetail.description = appDetail.description.replace("%1#", "unknown");
					appDetail.description = appDetail.description.replace("%1", "unknown");
				}
				
				if (appDetail.description.indexOf('%') >= 0)
				{
					appDetail = new AppDetail(appDetail);
					appDetail.description = appDetail.description.replace("%2", "unknown");
				}
				
				result.details[i] = appDetail;
			}
		}
		
		return applicableRiskLevelIds;
	}
	
	/**
	 * Records whose status is neither 4 nor 5 rank first, then status 5, then status 4. Otherwise
	 * details are compared by position: higher priority wins, a null detail loses, and on a full
	 * tie the longer array wins. For example, priorities [8000, 100] beat [8000].
	 */
	private static boolean isHigherPriority(AppRecord a1, AppRecord a2)
	{
		if (a1.status == 5 || a1.status == 4)
			return a1.status == 5 && a2.status == 4;
		
		if (a2.status == 5 || a2.status == 4)
			return true;

		if (a1.details == null)
			return false;
				
		if (a2.details == null)
			return true;
		
		AppDetail ad1, ad2;
		int i;
		
		for (i = 0; i < a1.details.length && i < a2.details.length; )
		{
			ad1 = a1.details[i];
			ad2 = a2.details[i];

			if (ad1 == null)
				return false;
			
			if (ad2 == null)
				return true;
			
			if (ad1.priority > ad2.priority)
				return true;
			else
			if (ad1.priority < ad2.priority)
				return false;
			
			i++;
		}
		
		if (a1.details.length > a2.details.length)
			return true;
	
		return false;
	}
	
	// quicksort, highest priority first
	private void sortRange(List arrayList, int start, int end)
	{
	    // Uses a Hoare partition around the middle element with inclusive bounds, as in
	    // sortRange(list, 0, size - 1). The i <= end and j >= start checks stop each scan at the
	    // range edges.
	    int i = start, j = end;
	    AppRecord t;
	    AppRecord pivot = (AppRecord)arrayList.get((end + start) >> 1);

	    while (i <= j)
	    {
	        while (i <= end && isHigherPriority((AppRecord)arrayList.get(i), pivot))
	            i++;

	        while (j >= start && isHigherPriority(pivot, (AppRecord)arrayList.get(j)))
	            j--;

	        if (i <= j)
	        {
	            if (i != j)
	            {
	                t = (AppRecord)arrayList.get(i);
	                arrayList.set(i, arrayList.get(j));
	                arrayList.set(j, t);
	            }

	            i++;
	            j--;
	        }
	    }

	    // Recurses into whichever sides remain after i and j cross. A side of one element is
	    // skipped.
	    if (start < j)
	        sortRange(arrayList, start, j);
	    if (i < end)
	        sortRange(arrayList, i, end);
	}
	
	/**
	 * Called once per scanned app. It stores the record and, unless its status is 1, handles
	 * install timing, status-4 marking and the pending entry. It then rebuilds descriptions and
	 * prunes the lists. It always returns 0.
	 */
	@Override
	public final int evaluateApp(AppRecord result)
	{
		if (this.results.indexOf(result) < 0)
			this.results.add(result);
		
		List appsInLevel;
		
		if (result.status != 1)
		{
			// A non-zero installScanStart is set by onAppInstalled. The install scan time is reported
			// once, on the first such result, then cleared.
			if (installScanStart != 0)
			{
				String wat = "Time";
				String label = "label";
				
				installScanTime = System.currentTimeMillis() - installScanStart;
				
				EasyTracker.getInstance(BDApplication.instance).send(MapBuilder
						.createTiming("CluefulOnInstallAppScan", installScanTime, wat, label).build());
				
				installScanStart = 0;
			}

			// A record whose appName is in the provider's list becomes status 4. isHigherPriority
			// ranks status 4 last, and getRiskCategory treats it as category 0.
			if (result.status != 4)
			{
				String appName = result.appName;
				boolean exists = false;
				String name;
				
				if (installedAppNames != null)
				{
					Iterator i = installedAppNames.iterator();
					
					while (i.hasNext() == true)
					{
						name = (String)i.next();
						
						if (name.equals(appName))
						{
							exists = true;
							break;
						}
					}
				}
				
				if (exists == true)
					result.status = 4;
			}
			
			// The first entry whose packageName equals result.appName is handled, removed and
			// followed by a break. An emptied list is reset to null.
			if (pendingApps != null)
			if (pendingApps.size() > 0)
			{
				NewAppEntry entry;
				int i;
				
				{
					for (i = 0; i < pendingApps.size(); i++)
					{
						entry = (NewAppEntry)pendingApps.get(i);
						if (entry.packageName.equals(result.appName))
						{
							// A status 5 result drops its pending entry without notifying or
							// filing.
							if (result.status != 5)
							{
								// Entries added by onAppInstalled raise a notification. Entries loaded
								// from the database are filed silently into resultsByRisk instead.
								if (entry.notifyOnResult == true)
								{
									NotificationQueue.onCluefulResult(result);
								}
								else
								{
									int level = 0;
									
									// Categories 1 and 2 file under 2147483645, and category 3
									// under 2147483646. Categories 0 and -1 file nothing.
									switch (getRiskCategory(result))
									{
									case 1:
									case 2:
										level = 2147483645;
										break;
	
									case 3:
										level = 2147483646;
										break;
									}
									
									if (level != 0)
									{
										HashMap riskResults = instance.resultsByRisk;
										appsInLevel = (List)riskResults.get(level);
										
										if (appsInLevel == null)
										{
											appsInLevel = new LinkedList();
											riskResults.put(level, appsInLevel);
										}
										
										if (appsInLevel.indexOf(result) < 0)
											appsInLevel.add(result);
									}
								}
							}
							
							
							pendingApps.remove(entry);
							if (pendingApps.size() == 0)
								pendingApps = null;
							
							break;
						}
					}					
				}
			}
		}
		
		List riskLevelIds = buildResultDescriptions(result);
		AppDetail appDetail;
		Integer riskLevelId;
		int level;

		if (result.status != 1)
		{
			// The tier comes from the first detail's priority: above 7000 gives 2147483646, above
			// 2000 gives 2147483645, otherwise 2147483644. Status 5 starts at 0, so it gets a tier
			// only when a first detail sets one. For example, a priority of 3500 gives 2147483645.
			level = (result.status == 5) ? 0 : 2147483644;
			
			if (result.details != null && result.details.length > 0)
			if (result.details[0] != null)
			{
				appDetail = result.details[0];
				
				if (appDetail.priority > 7000)
					level = 2147483646;
				else
				if (appDetail.priority > 2000)
					level = 2147483645;
			}
			
			if (level != 0)
			{
				// riskLevelIds is null here only when the record has no details.
				if (riskLevelIds == null)
					riskLevelIds = new ArrayList(8);
				
				riskLevelIds.add(Integer.valueOf(level));
			}
			
			// Removes the record from every category or tier list whose id is not in riskLevelIds.
			// Emptied lists stay in both maps.
			Iterator i = resultsByLevel.keySet().iterator(); 

			while (i.hasNext() == true)
			{
				riskLevelId = (Integer)i.next();

				if (riskLevelIds != null && riskLevelIds.indexOf(riskLevelId) != -1)
					continue;
				
				appsInLevel = (List)resultsByLevel.get(riskLevelId);
				if (appsInLevel != null)
				appsInLevel.remove(result);
			}
			
			i = resultsByRisk.keySet().iterator(); 

			while (i.hasNext() == true)
			{
				riskLevelId = (Integer)i.next();

				if (riskLevelIds != null && riskLevelIds.indexOf(riskLevelId) != -1)
					continue;
				
				appsInLevel = (List)resultsByRisk.get(riskLevelId);
				if (appsInLevel != null)
				appsInLevel.remove(result);
			}
		}

		return 0;
	}

	/**
	 * Sorts each category list, each new-app tier list and the full results list. Lists with fewer
	 * than two records are skipped.
	 */
	private void sortAllResults()
	{
		Iterator i = resultsByLevel.values().iterator();
		List apps;
		
		while (i.hasNext() == true)
		{
			apps = (List)i.next();
			
			if (apps.size() > 1)
				sortRange(apps, 0, apps.size() - 1);
		}
		
		i = resultsByRisk.values().iterator();

		while (i.hasNext() == true)
		{
			apps = (List)i.next();
			
			if (apps.size() > 1)
				sortRange(apps, 0, apps.size() - 1);
		}
		
		if (this.results.size() > 1)
			sortRange(this.results, 0, this.results.size() - 1);
	}
	
	@Override
	public final void onCategoriesUpdated(List riskLevels)
	{
		// A null or empty list keeps the previous categories. Otherwise the id map is rebuilt, and
		// a later duplicate id overwrites an earlier one.
		if (riskLevels != null)
		if (riskLevels.size() != 0)
		{
			this.riskLevels = riskLevels;
			this.riskLevelsById.clear();
			
			Iterator i = riskLevels.iterator();
			Category level;

			while (i.hasNext() == true)
			{
				level = (Category)i.next();
				this.riskLevelsById.put(level.id, level);
			}
		}
	}
	
	/**
	 * Only status 2 or 3 records with a non-null first detail count. The n-th one is weighted by
	 * (priority/10000)/n^1.5, and 100 minus the weighted mean priority times 0.01 gives the score.
	 * For example, priorities 8000 then 4000 give weights 0.8 and about 0.141, a mean near 7399
	 * and a score of 26.
	 */
	private void updateScore()
	{
		int totalRisk = 0, count = 0, risk;
		
		double toReduce = 0, toReduceWeight, toReduceTotal = 0;
		AppDetail appDetail;
		
		for (AppRecord result : (List<AppRecord>)this.results)
		{
			if (result.status == 2 || result.status == 3)
			if (result.details != null && result.details.length > 0)
			{
				appDetail = result.details[0];
				if (appDetail != null)
				{
					count++;
					toReduceWeight = (appDetail.priority / 10000.0) / Math.pow(count, 1.5);
					toReduce += appDetail.priority * toReduceWeight;
					toReduceTotal += toReduceWeight;
					totalRisk += appDetail.priority;
				}
			}
		}

		// previousScore is saved on every call, so it holds the score from the prior update.
		previousScore = score;
		if (count > 0)
		{
			toReduce = toReduce / toReduceTotal;
			toReduce = toReduce * 0.01;
			risk = (int)Math.round(100.0 - toReduce);
			
			if (risk <= 100)
			{ if (risk < 0) risk = 0; }
			else
				risk = 100;
				
			score = risk;
		}
		else
			score = 100;
		
		if (pendingScoreNotify == true)
		{
			pendingScoreNotify = false;
			if (score > previousScore)
				handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * riskId 1, 2 or 3 picks the high, medium or low strings and is also the notification id, so a
	 * later call for the same tier replaces the notification. With more than one app, the title is
	 * the tier text formatted with the count. Otherwise the title is the per-app subject, which is
	 * null when appName is null.
	 */
	private static void showNotification(int riskId, PendingIntent intent, String appName, int appCount)
	{
		BDApplication a = BDApplication.instance;
		RemoteViews notificationView = new RemoteViews(a.getPackageName(), R.layout.clueful_notification);

		String title = null, text = null, subject = null;
		switch (riskId)
		{
		case 1:
			text = a.getString(R.string.notification_high);
			if (appName != null)
				subject = String.format(a.getString(R.string.notification_ticker_high), appName);
			break;
			
		case 2:
			text = a.getString(R.string.notification_medium);
			if (appName != null)
				subject = String.format(a.getString(R.string.notification_ticker_medium), appName);
			break;
			
		case 3:
			text = a.getString(R.string.notification_low);
			if (appName != null)
				subject = String.format(a.getString(R.string.notification_ticker_low), appName);
			break;
		}
		
		if (appCount > 1)
			title = String.format(text, appCount);
		else
			title = subject;

		notificationView.setTextViewText(R.id.notification_app_name,  a.getString(R.string.app_name));
		notificationView.setTextViewText(R.id.notification_app_desc,  title);

		// The subject is also the status-bar ticker text.
		Notification n = new Notification(R.drawable.icon_status, subject, System.currentTimeMillis());
		n.contentView = notificationView;
		n.contentIntent = intent;
		n.flags |= Notification.FLAG_AUTO_CANCEL;

		BDApplication.instance.notificationManager.notify(riskId, n);
	}
	
	/**
	 * Categories -1 and 0 only show a clean toast. Categories 1 and 2 notify at the moderate tier
	 * unless notifications are turned off in settings. Category 3 notifies at the high tier and
	 * also opens PrivacyDialog. Notified records are filed in instance.resultsByRisk, and the
	 * package is saved to the new-apps database.
	 */
	public static void notifyInstalledApp(AppRecord result)
	{
		if (result.appName == null)
			return;
		
		String notificationIntentAction = null;
		int riskId = 0, riskLevel = 0, appCount;
		BDApplication a = BDApplication.instance;
		
		riskId = getRiskCategory(result);
		switch (riskId)
		{
		case -1:
		case 0:
			AppUtils.showToast(a, String.format(a.getString(R.string.ScanOnInstallService_Notif_AppClean),
					result.packageName), true, true);
			return;
			
		case 1:
		case 2:
			if (AppSettings.getExistingInstance().isCluefulNotificationsEnabled() == false)
			{
				AppUtils.showToast(a, String.format(a.getString(R.string.toast_virus_free),
						result.packageName), true, true);
				
				return;
			}
			
			riskId = 2;
			riskLevel = 2147483645;
			notificationIntentAction = "com.meldarex.security.moderate";
			break;
			
		case 3:
			riskId = 1;
			riskLevel = 2147483646;
			notificationIntentAction = "com.meldarex.security.high";

			Intent i = new Intent(a, PrivacyDialog.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("PACKAGE", result.appName);
			a.startActivity(i);
			break;
		}
		
		HashMap resultsByRisk = instance.resultsByRisk;
		List appsInLevel;
		
		appsInLevel = (List)resultsByRisk.get(riskLevel);
		if (appsInLevel == null)
		{
			appsInLevel = new LinkedList();
			resultsByRisk.put(riskLevel, appsInLevel);
		}
		
		if (appsInLevel.indexOf(result) < 0)
			appsInLevel.add(result);

		// The count includes this record, so a second moderate app switches the title to the
		// formatted count text.
		appCount = appsInLevel.size();
		
		Context context = a.getApplicationContext();
		Intent notificationIntent = new Intent(context, AppsActivity.class);
		notificationIntent.setAction(notificationIntentAction);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra("MODE", 2);
		notificationIntent.putExtra("APPS_FILTER", riskLevel);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses the PendingIntent for this action and
		// replaces its extras with the current tier id.
		PendingIntent notificationPendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		showNotification(riskId, notificationPendingIntent, result.packageName, appCount);
		
		// forgetNewApp removes the same package name when the app is removed.
		NewAppEntry appEntry = new NewAppEntry();
		appEntry.packageName = result.appName;
		
		NewAppsDatabase.getInstance(BDApplication.instance, "CluefulNewApps").addNewApp(appEntry);
		NewAppsDatabase.releaseInstance();
	}
	
	/**
	 * Returns -1 for status 5 without a non-null first detail and 0 for status 4. Otherwise the
	 * first detail's priority decides: above 7000 gives 3, above 2000 gives 1, else 0. For
	 * example, status 2 with priority 7001 gives 3.
	 */
	private static int getRiskCategory(AppRecord result)
	{
		AppDetail appDetail;
		
		int level = (result.status == 5) ? -1 : 0;
		
		if (result.status != 4)
		if (result.details != null && result.details.length > 0)
		{
			appDetail = result.details[0];
			
			if (appDetail != null)
			{
				if (appDetail.priority > 7000)
					level = 3;
				else
				if (appDetail.priority > 2000)
					level = 1;
				else
					level = 0;
			}
		}
		
		return level;
	}
	
	/**
	 * Starts true. onError clears it, and onAppRemoved clears it at the end; volatile makes each
	 * write visible to other threads.
	 */
	protected static volatile boolean scanInProgress = true;
	/**
	 * scanStartTime is set in onScanStarted and used by onError to time a scan that ends with code
	 * 0.
	 */
	private long scanStartTime = 0, cloudScanTime = 0;
	
	/**
	 * installScanStart is non-zero only between onAppInstalled and the next evaluateApp of a
	 * result whose status is not 1.
	 */
	private long installScanStart = 0, installScanTime = 0;
	private boolean ignoreNextCloudEnd = false;
	
    /**
     * Turns a JSON array of names, given as strings or as objects with a "v" field, into display
     * text. Bulleted mode puts each name on a "\n\t- " line and turns empty or "*" names into one
     * remote-server line, with the "another" wording when the array has more than one entry. It
     * then adds a newline. A null array gives null.
     */
    private static String joinAppNames(JSONArray info, boolean bulleted)
    { 
    	String str = null, name;
    	JSONObject valueObj;

    	if (info != null)
    	{
    		StringBuilder sb = new StringBuilder(64);

    		int i, len = info.length();
    		boolean hasEmpty = false;
    		for (i = 0; i < len; i++)
    		{
        		valueObj = null;
        		
        		try
        		{
        			Object o = info.get(i);

        			if (o instanceof JSONObject)
        				valueObj = (JSONObject)o;
        		}
        		catch (Exception ex) { ex.printStackTrace(); }
        		catch (Throwable t) { t.printStackTrace(); }
        		
        		if (valueObj != null)
        		{
        			name = null;
        			try { name = valueObj.getString("v"); }
        			catch (Exception ex) {}
        		}
        		else
        		{
        			name = null;
        			try { name = info.getString(i); }
        			catch (Exception ex) {}
        		}

        		if (name != null)
        		{
		    		if (bulleted == true)
		    		{
		    			if (name.length() == 0 || name.equals("*"))
		    				hasEmpty = true;
		    			else
		    				sb.append("\n\t- " + name);
		    		}
				    else
				    if (i == 0)
				    	sb.append(name);
				    else
				    if (i == len - 1)
				    	sb.append(" " + BDApplication.instance.getString(R.string.and) + " " + name);
				    else
				    	sb.append(", " + name);
        		}
    		}

    		if (bulleted == true)
    		{
    			if (hasEmpty == true)
    			{
    				BDApplication a = BDApplication.instance;
    				sb.append("\n\t- " + ((len > 1)?(a.getString(R.string.another_remote_server)):
    					(a.getString(R.string.a_remote_server))));
    			}
    			
    			sb.append('\n');
    		}
    		
    		str = sb.toString();
    	}
    	
    	return str;
    }
	
	/**
	 * A listener that throws is skipped, so the others are still told.
	 */
	@Override
	public final void onScanStarted()
	{
		scanInProgress = true;
		scanStartTime = System.currentTimeMillis();
		cloudScanTime = 0;
		
		synchronized (listeners)
		{
			Iterator i = listeners.iterator();
			StatusListener listener;
			
			while (i.hasNext() == true)
			{
				listener = (StatusListener)i.next();
				try { listener.onScanStarted(); }
				catch (Exception ex) {}
			}
		}
	}
	
	/**
	 * Ends a scan for any code: it stores the code, sorts results before scoring, and tells
	 * listeners the scan finished. Code 0 also reports the scan time, unless onAppInstalled asked
	 * to skip it. Code -2 with no network registers a connectivity receiver.
	 */
	@Override
	public final void onError(int errorCode)
	{
		scanStatus = errorCode;
		scanInProgress = false;
		
		if (errorCode == 0)
		{
			if (ignoreNextCloudEnd == true)
				ignoreNextCloudEnd = false;
			else
			{
				String wat = "Time", label = "label";
				cloudScanTime = System.currentTimeMillis() - scanStartTime;
				
				EasyTracker.getInstance(BDApplication.instance).send(MapBuilder
						.createTiming("CluefulCloud", cloudScanTime, wat, label).build());
			}
		}
		
		if (errorCode == -2)
		{
			if (connectivityReceiver == null)
			{
				BDApplication applicationContext = BDApplication.instance;
				
				if (com.bd.android.shared.AppUtils.isNetworkAvailable(applicationContext) == false)
				{
					connectivityReceiver = new ConnectivityReceiver();
					applicationContext.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
				}
			}
		}
		
		// The sort must come first, because updateScore weights records by their place in results.
		sortAllResults();
		updateScore();
		
		
		synchronized (listeners)
		{
			Iterator i = listeners.iterator();
			StatusListener listener;
			
			while (i.hasNext() == true)
			{
				listener = (StatusListener)i.next();
				try { listener.onScanFinished(); }
				catch (Exception ex) {}
			}
		}
		
		System.gc();
	}

	/**
	 * The flag makes onError skip the next cloud timing, since the install scan is timed
	 * separately.
	 */
	@Override
	public final void onAppInstalled(String packageName)
	{
		ignoreNextCloudEnd = true;
		// evaluateApp reports the install scan time measured from this start, then zeroes it.
		installScanStart = System.currentTimeMillis();
		installScanTime = 0;
		
		if (pendingApps == null)
			pendingApps = new LinkedList();
		
		// The entry is matched in evaluateApp by comparing its packageName with result.appName.
		NewAppEntry entry = new NewAppEntry();
		entry.packageName = packageName;
		entry.notifyOnResult = true;
		pendingApps.add(entry);
	}

	/**
	 * Removes an uninstalled app's record. Listeners are told a scan started, the record's tier
	 * list shrinks or its notification is cancelled, the record leaves results and every category
	 * list, and the score is recomputed. Its pending entry and stored row are dropped, and
	 * listeners are told the scan finished.
	 */
	@Override
	public final void onAppRemoved(AppRecord result)
	{
		scanInProgress = true;
		
		synchronized (listeners)
		{
			Iterator i = listeners.iterator();
			StatusListener listener;
			
			while (i.hasNext() == true)
			{
				listener = (StatusListener)i.next();

				try { listener.onScanStarted(); }
				catch (Exception ex) {}
			}
		}
		
		String packageName = result.appName,
				notificationIntentAction = null;
		
		int riskId = 0, riskLevel = 0;
		BDApplication a = BDApplication.instance;
		HashMap resultsByRisk = this.resultsByRisk;
		List appsInLevel;
		
		riskId = getRiskCategory(result);
		// Category 0 maps to tier 2147483644 and notification id 3, categories 1 and 2 to
		// 2147483645 and id 2, and category 3 to 2147483646 and id 1. Category -1 leaves both at
		// 0.
		switch (riskId)
		{
		case 0:
			notificationIntentAction = "com.meldarex.security.low";
			riskId = 3;
			riskLevel = 2147483644;
			break;
			
		case 1:
		case 2:
			riskId = 2;
			riskLevel = 2147483645;
			notificationIntentAction = "com.meldarex.security.moderate";
			break;
			
		case 3:
			riskId = 1;
			riskLevel = 2147483646;
			notificationIntentAction = "com.meldarex.security.high";
			break;
			
		default:
			riskId = 0;
			break;
		}
		
		appsInLevel = (List)resultsByRisk.get(riskLevel);
		if (appsInLevel != null)
		if (appsInLevel.remove(result) == true)
		{
			int appCount = appsInLevel.size();
			
			// An emptied tier loses its key and its notification. Otherwise the notification is
			// reissued with the smaller count and no app name.
			if (appCount == 0)
			{
				resultsByRisk.remove(riskLevel);
				a.notificationManager.cancel(riskId);
			}
			else
			{
				Context context = a.getApplicationContext();
				Intent notificationIntent = new Intent(context, AppsActivity.class);
				notificationIntent.setAction(notificationIntentAction);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.putExtra("MODE", 2);
				notificationIntent.putExtra("APPS_FILTER", riskLevel);

				PendingIntent notificationPendingIntent = PendingIntent.getActivity(context, 0,
						notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				showNotification(riskId, notificationPendingIntent, null, appCount);		
			}
		}

		this.results.remove(result);
		
		// Category lists are emptied of this record, but their keys stay.
		Iterator keys = resultsByLevel.values().iterator();

		while (keys.hasNext() == true)
		{
			appsInLevel = (List)keys.next();
			appsInLevel.remove(result);
		}

		
		// pendingScoreNotify applies here too, so a removal that raises the score can post message
		// 2.
		updateScore();
		
		if (pendingApps != null)
		{
			NewAppEntry entry;
			Iterator i = pendingApps.iterator();
			
			while (i.hasNext() == true)
			{
				entry = (NewAppEntry)i.next();
				
				if (entry.packageName.equals(result.appName))
				{
					// The break right after the list removal keeps the iterator from being used
					// again after the change.
					pendingApps.remove(entry);
					
					if (pendingApps.size() == 0)
						pendingApps = null;
					
					break;
				}
			}
		}
		
		// Drops the package from the new-apps database, which initializeScanner reads pendingApps
		// from.
		forgetNewApp(packageName);

		scanInProgress = false;
		
		synchronized (listeners)
		{
			Iterator i = listeners.iterator();
			StatusListener listener;
			
			while (i.hasNext() == true)
			{
				listener = (StatusListener)i.next();
				// Unlike the other listener loops, an exception from onScanFinished here reaches the
				// caller.
				listener.onScanFinished();
			}
		}
	}
	
	/**
	 * Opens the shared database, removes the package and releases the database right away.
	 */
	protected static void forgetNewApp(String packageName)
	{
		NewAppsDatabase pendingAppsDatabase = NewAppsDatabase.getInstance(BDApplication.instance, "CluefulNewApps");
		pendingAppsDatabase.removeApp(packageName);
		NewAppsDatabase.releaseInstance();
	}
}
