package com.lantavia.websecurity;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Browser;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.Endpoints;
import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.HttpManager;
import com.bd.android.shared.HttpManagerBuilder;
import com.bd.android.shared.HttpResult;
import com.bd.android.shared.LicenseActivator;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Background service that watches browser history for visited URLs, checks each with the server
 * and broadcasts an UrlScanResult. From API level 10 it uses content observers; below that it runs
 * a logcat reader thread.
 */
public class WebSecurityService extends Service {
	String chromePackage = "com.android.chrome";
	String browserPackage = "com.android.browser";
	StatusListener statusListener;
	WhiteListDb whiteList = null;
	
	/**
	 * Arguments for logcat: "-c" clears the buffer, and the filter keeps only the listed tags at
	 * the given levels while "*:S" silences every other tag.
	 */
	public static final String[] clearLogCommand = {"logcat", "-c"};
	public static final String[] logFilterCommand = {"logcat", "ActivityManager:I PackageManager:W webkit:V browser:V SearchDialog:I *:S"};
    
	ContentResolver resolver = null;
	
	private HistoryObserver browserObserver = null;
	private HistoryObserver chromeObserver = null;
		
	protected Process logProcess = null;
	private Thread checkThread = null;
	
	ArrayList cleanThreatTypes = null;
	SettingsStore settings = null;
	
	/**
	 * The Chrome and Samsung providers are addressed by URI, and bookmarksUri is the platform
	 * browser table. registerObservers watches all four.
	 */
	Uri chromeBookmarksUri = Uri.parse("content://com.android.chrome.browser/bookmarks");
	Uri chromeHistoryUri = Uri.parse("content://com.android.chrome.browser/history");
	Uri bookmarksUri = Browser.BOOKMARKS_URI;
	Uri samsungHistoryUri = Uri.parse("content://com.sec.android.app.sbrowser.browser/history");
	
	Executor executor = null;
	
	// cached result of the license check for this feature
	boolean serviceAvailable = false;

	/**
	 * Stop monitoring and start it again.
	 */
	final void restartMonitoring() {
		// stopAll must run first because registerObservers and startCheckThread only act on null
		// fields. Without it, nothing would be registered again.
		stopAll();
		if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			registerObservers();
		} else {
			startCheckThread();
		}
	}

	/**
	 * Broadcast a clean result for the URL without asking the server.
	 * 
	 * @param url
	 * @param browserPackage
	 */
	final void sendCleanResult(String url, String browserPackage) {
		// The threat list is cleanThreatTypes, which onCreate sets to [1], the clean code, so no server
		// call is needed.
		UrlScanResult result = new UrlScanResult();
		result.status = 200;
		result.url = url;
		result.threatTypes = cleanThreatTypes;
		result.browserPackage = browserPackage;
		WebSecurityUtils.broadcastResult(this, result);
	}

	/**
	 * Ask the server about the URL and broadcast the result. Clean domains
	 * go into the whitelist, harmful URLs are removed from the browser history.
	 * 
	 * @param url
	 * @param browserPackage
	 */
	final void scanUrl(String url, String browserPackage) {
		// Any exception below is logged, and the result is still broadcast. If the failure comes
		// before the response, url and browserPackage stay null and status stays 0.
		UrlScanResult result = new UrlScanResult();
		try {
			HttpManager client = new HttpManagerBuilder().build();
			JSONObject request = new JSONObject();
			request.putOpt("url", url);
			HttpResult response = client.postString(Endpoints.statusEndpoint, request.toString());
			result.url = url;
			result.browserPackage = browserPackage;
			// Other statuses report only the code, and threatTypes stays null.
			if (200 != response.statusCode) {
				result.status = response.statusCode;
			} else {
				result.status = response.statusCode;
				result.threatTypes = WebSecurityUtils.parseStatusCodes(response.content);
				// 1 means clean. The domain is whitelisted only when the body says it is not grey,
				// and it is stored with " " as URL so it matches by domain.
				if (result.threatTypes.contains(1)) {
					if (response.content.contains("\"domain_grey\":false")) {
						String domain = WebSecurityUtils.extractDomain(url);
						whiteList.insertUrl(" ", domain, System.currentTimeMillis());
					}
				} else {
					// remove the URL from history, both with and without the trailing slash
					ContentResolver contentResolver = getContentResolver();
					if (url.charAt(url.length() - 1) == '/') {
						Browser.deleteFromHistory(contentResolver, url);
						Browser.deleteFromHistory(contentResolver, url.substring(0, url.length() - 1));
					}
					if (url.charAt(url.length() - 1) != '/') {
						Browser.deleteFromHistory(contentResolver, url);
						Browser.deleteFromHistory(contentResolver, url + "/");
					}
				}
			}
		} catch (Exception e) {
			ErrorReporter.logError("WebSecuritySDK - WebSecurityService$CheckingThread - doInBackground: " + e.toString());
		}
		WebSecurityUtils.broadcastResult(this, result);
	}
	
	@Override 
	public IBinder onBind(Intent arg0) { 
		return null; 
	}
	
	/**
	 * Initialize the SDK, the settings, the executor and the license listener.
	 */ 
	@Override 
	public void onCreate() {
		super.onCreate();

		// init must run here so that getInstance in onDestroy finds an instance, and so that
		// WhiteListDb.create has run before onStartCommand reads it.
		WebSecurityManager.init(this);
		
		cleanThreatTypes = new ArrayList();
		cleanThreatTypes.add(1);
		settings = SettingsStore.getInstance(this);
		executor = Executors.newSingleThreadExecutor();
		
		// The field default is replaced by the first installed known system browser.
		browserPackage = WebSecurityUtils.getDefaultBrowserPackage(this);
		LicenseActivator sdk = LicenseActivator.getInstance(getApplicationContext());
		statusListener = new StatusListener(this);
		sdk.addListener(statusListener);
		serviceAvailable = sdk.canUse(103, 16);
	} // onCreate(..)
	
	/**
	 * Start the logcat reader thread, if it isn't already running.
	 */
	final void startCheckThread() {
		// Only one reader thread runs at a time. stopAll clears the field so that a later call can
		// start a new one.
		if (checkThread == null) {
			LogcatReader logcatReader = new LogcatReader(this);
			checkThread = new Thread(logcatReader);
			checkThread.setName("WebSecurity");
			checkThread.start();	
		}
	}
	
	/**
	 * The logcat reader could not start or stopped on an error: the failure is logged and the
	 * reader thread ends.
	 */
	static void onLogcatFailure(WebSecurityService service) {
		ErrorReporter.logError("WebSecuritySDK - WebSecurityService - LogcatReader: logcat failed");
	}
	
	/**
	 * Create a new CheckingThread to check a URL.
	 * 
	 * @param url
	 * @param browserPackage The app being monitored. 
	 */
	final synchronized void checkUrl(final String url, final String browserPackage) {
		CheckingThread chkThread = new CheckingThread(this);
		chkThread.execute(url, browserPackage);
	}
	
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) {	
		int result;
		
		// Without an intent or an action there is nothing to start, so the service stops and asks
		// not to be restarted.
		if (intent == null ) {
			stopSelf();
			result = Service.START_NOT_STICKY;
		} else {
			String action = intent.getAction(); 
			
			if (action == null) {
				stopSelf();
				result = Service.START_NOT_STICKY;
			} else {
				
				if (action.equals("START_WEB_SECURITY")) { 
					// This is the instance built by WhiteListDb.create in the WebSecurityManager
					// constructor, which the init call in onCreate guarantees has run.
					whiteList = WhiteListDb.getInstance();
					
					whiteList.removeExpiredEntries();
					
					if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD_MR1) {
						registerObservers();							
					} else {
						startCheckThread();
					}
				}
				// Every non-null action, known or not, asks the system to redeliver the intent
				// after killing the service.
				result = Service.START_REDELIVER_INTENT;
			}
		}						
		
		return result;
	}
		
	/**
	 * Each observer is registered only if it is not already. The default-browser observer also
	 * needs a known system browser installed; the Chrome observer is always added.
	 */
	final void registerObservers() {
		resolver = getContentResolver();
		
		if (browserObserver == null && WebSecurityUtils.hasBrowser(this)) {
			AppUtils.logError("WebSecurityService", "LOG_GEO: MA INREGISTREZ CU OBSERVER DEFAULT");
			browserObserver = new HistoryObserver(this, true);
			// One observer covers both URIs, including their descendants.
			resolver.registerContentObserver(bookmarksUri, true, browserObserver);
			resolver.registerContentObserver(samsungHistoryUri, true, browserObserver);
		}
		
		if (chromeObserver == null) {
			chromeObserver = new HistoryObserver(this, false);
			AppUtils.logError("WebSecurityService", "LOG_GEO: MA INREGISTREZ CU OBSERVER CHROME");			
			resolver.registerContentObserver(chromeBookmarksUri, true, chromeObserver);
			resolver.registerContentObserver(chromeHistoryUri, true, chromeObserver);
		}
	} // registerObservers()
		
	/**
	 * Stops both monitoring modes. Each step checks for null, so repeated calls do nothing more.
	 */
	final void stopAll() {
		if (checkThread != null) {
			checkThread.interrupt();
			checkThread = null;
		}
		if (logProcess != null) {
			logProcess.destroy();
			logProcess = null;
		}		
		if (resolver != null) {
			AppUtils.logError("WebSecurityService", "LOG_GEO: UNREGISTER OBSERVER");
			if (browserObserver != null) {
				resolver.unregisterContentObserver(browserObserver);
				browserObserver = null;
			}

			if (chromeObserver != null) {
				resolver.unregisterContentObserver(chromeObserver);
				chromeObserver = null;
			}
			
			// A null resolver tells later calls that no observers are registered.
			resolver = null;		
		} // if
	}
	
	@Override
	public void onDestroy() { 
		try {
			// While the feature is still enabled, the service cleans up and then starts itself
			// again. Any exception here, including ConfigException, is swallowed, and the license
			// listener is still removed.
			if (!WebSecurityManager.getInstance().isEnabled()) {
				super.onDestroy();
				
				// the log reader thread and the observers must be stopped
				stopAll();
				
			} else {
				stopAll();
																	
				// start Service again
				Intent startServiceRestart = new Intent(this, WebSecurityService.class);
				startServiceRestart.setAction("START_WEB_SECURITY");
				startService(startServiceRestart);
			}
		} catch (Exception e) {
		}
		LicenseActivator sdk = LicenseActivator.getInstance(getApplicationContext());
		sdk.removeListener(statusListener);
	}
}
//WebSecurityService
