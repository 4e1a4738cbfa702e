package com.lantavia.websecurity;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;

import com.bd.android.shared.ConfigException;
import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.LicenseActivator;

/**
 * The main Web Security class. Keeps the enabled state and starts
 * or stops the WebSecurityService.
 */
public final class WebSecurityManager {		
	/**
	 * Process-wide singleton. The context from the first init is kept for the life of the process.
	 */
	private static WebSecurityManager instance = null;
	private Context context = null;
	private WebSecurityMarker callback = null;
	private LicenseActivator bdSdk = null;
	private WhiteListDb whiteList = null;
			
	/**
	 * Opens the database once so it gets created, then removes
	 * expired whitelist entries.
	 * 
	 * @param context
	 */
	private WebSecurityManager(Context context) {
		this.context = context;
		bdSdk = LicenseActivator.getInstance(context);
		
		try {
			// Opening once triggers DbHelper.onCreate, so the table exists before any whitelist
			// call.
			DbAdapter db = new DbAdapter(context);
			db.open();
			db.close();
		} catch (SQLException e) {
            ErrorReporter.logError("WebSecuritySDK" + " - " + "WebSecurity" + " - " + "WebSecurity" + ":" + e.toString());
        }
		
		// Replaces WhiteListDb's static instance, which the service reads through
		// WhiteListDb.getInstance.
		whiteList = WhiteListDb.create(context);
		whiteList.removeExpiredEntries();	
	}
		
	/**
	 * This function initializes the private WebSecurity instance.
	 * 
	 * @param context
	 */
	public static synchronized void init(Context context) {
		// Only the first call creates the instance, and later contexts are ignored.
		if (!(instance instanceof WebSecurityManager)) {
			instance = new WebSecurityManager(context);
		}
	}
		
	/**
	 * Returns the instance created by init().
	 * 
	 * @return Reference to the WebSecurityManager object.
	 * @throws ConfigException if init() was not called
	 */
	public static synchronized WebSecurityManager getInstance() throws ConfigException {
		if (!(instance instanceof WebSecurityManager)) {
			// instance should be initialized through .init()
			throw new ConfigException("TODO: explain this exception");
		}
		
  		return instance;
	}
		
	/**
	 * Enable or disable the Web Security system.
	 * 
	 * @param enable
	 */
	public final void setEnabled(final boolean enable) {
		// With a null context, nothing is started, stopped or persisted. Otherwise the service is
		// started or stopped before the flag is saved.
		if (context != null) {
			if (enable) {
				Intent startServiceRestart = new Intent(context, WebSecurityService.class);
				startServiceRestart.setAction("START_WEB_SECURITY");
				context.startService(startServiceRestart);
			} else {
				// check if service is running and stop it if so
				context.stopService(new Intent(context, WebSecurityService.class));
			}
			
			SettingsStore settings = SettingsStore.getInstance(context);
			settings.setEnabled(enable);
		}
	}
	
	/**
	 * Read persisted state of the system regarding web security.
	 * 
	 * @return true if and only if the feature is enabled
	 */
	public final boolean isEnabled() {
	    // True only when the license check passes and the persisted flag is set.
	    if (context != null && bdSdk.canUse(103, 16)) {
	        SettingsStore settings = SettingsStore.getInstance(context);
	        return settings.isEnabled();
	    }
	    
	    return false;
	}
	
	/**
	 * Adds the URL to the whitelist.
	 * 
	 * @param url
	 */
	public final void addUrl(String url) {
		long time = System.currentTimeMillis();
		// The URL is stored with " " as domain, the counterpart of domain entries, which are
		// stored with " " as URL.
		whiteList.insertUrl(url, " ", time);
	}
	
}
