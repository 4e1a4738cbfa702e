/*
 * Reacts to changes in browser history providers by reading the newest visit and queuing a
 * UrlCheckTask for it on the service's single executor. One instance watches the stock and Samsung
 * history, another Chrome's bookmarks then history; both share the service's resolver, URIs and
 * executor. Before any query it stops the service if the license check or the enabled setting
 * fails, and any query error makes the service restart monitoring.
 */
package com.lantavia.websecurity;

import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.Browser;

/**
 * Custom observer used to monitor URL access events.
 * The flag browserHistory tells which browser is watched:
 * 		{@code true : default browser and Samsung browser}
 * 		{@code false : Chrome}
 * 
 */
final class HistoryObserver extends ContentObserver {	
	final WebSecurityService service;
	
	/**
	 * A flag telling this observer which browser it monitors urls from
	 */
	private boolean browserHistory = true;
	
	public HistoryObserver(WebSecurityService service, boolean browserHistory) {
		// With a null handler, onChange runs on whichever thread delivers the notification.
		super(null);
		this.service = service;
		this.browserHistory = browserHistory;
	}

	@Override
	public final void onChange(boolean selfChange) {		
		if (!WebSecurityUtils.isServiceAvailable(service)) {			
			service.stopSelf();			
			return;
		}
		
		if (!service.settings.isEnabled()) {
			service.stopSelf();
			return;
		}
		if(browserHistory) {
			try {
				// Sorting by date ascending and taking the last row gives the most recent entry
				// dated before now; column 1 of HISTORY_PROJECTION is the URL.
				Cursor cursor = service.resolver.query(service.bookmarksUri, Browser.HISTORY_PROJECTION, 
	                   "date < " + System.currentTimeMillis(), null, "date");
				if(cursor!=null)
				{
					if(cursor.getCount() > 0) {
						if (cursor.moveToLast()) {
							String currentUrl = cursor.getString(1);
							service.executor.execute(new UrlCheckTask(service, currentUrl, service.browserPackage));
						}					
					}		
					cursor.close();
					// The Samsung provider is queried only when the first query returned a cursor,
					// and its URL is tagged with the default browser package.
					cursor = service.resolver.query(service.samsungHistoryUri, Browser.HISTORY_PROJECTION, 
				                   "date < " + System.currentTimeMillis(), null, "date");
					if(cursor!=null)
					{
						if(cursor.getCount() > 0) {
							if (cursor.moveToLast()) {
								String currentUrl = cursor.getString(1);
								service.executor.execute(new UrlCheckTask(service, currentUrl, service.browserPackage));
							}					
						}		
						cursor.close();
					}
				}
			} catch (Exception e) {
				service.restartMonitoring();
			}
		} else {
			try {
				// fall back to the history table when the bookmarks table is empty
				Cursor cursor = service.resolver.query(service.chromeBookmarksUri, Browser.HISTORY_PROJECTION, 
                    "date < " + System.currentTimeMillis(), null, "date");			
			
				if (cursor == null || cursor.getCount() <= 0) {
					if (cursor != null) {
						cursor.close();
					}
					cursor = service.resolver.query(service.chromeHistoryUri, Browser.HISTORY_PROJECTION, 
                    "date < " + System.currentTimeMillis(), null, "date");
				}
			
				if(cursor!=null){
					if(cursor.getCount() > 0) {
						if (cursor.moveToLast()) {
							String currentUrl = cursor.getString(1);
							service.executor.execute(new UrlCheckTask(service, currentUrl, service.chromePackage));
						}					
					}		
					cursor.close();
				}
			} catch(Exception e) {
				service.restartMonitoring();
			}
		}
	}	
} // HistoryObserver
