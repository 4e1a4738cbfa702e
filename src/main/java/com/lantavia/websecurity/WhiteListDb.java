package com.lantavia.websecurity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.ErrorReporter;

/**
 * Whitelist of URLs and domains found trustworthy; entries
 * expire after 30 minutes.
 * 
 */

final class WhiteListDb extends DbAdapter {
	/**
	 * One static lock serializes every instance, because create can replace the instance while
	 * older ones are still in use.
	 */
	private static final Object lock = new Object();
	
	private static WhiteListDb instance = null;
	
	/**
	 * ID column
	 */
	public static String WHITELIST_ID = "_id";
	
	/**
	 * URL column
	 */
	public static String WHITELIST_URL = "URL";
	
	/**
	 * Domain column
	 */
	public static String WHITELIST_DOMAIN = "DOMAIN";
	
	/**
	 * Time stamp column (the time when the URL
	 * was introduced/updated into/in the list).
	 */
	public static String WHITELIST_TIMESTAMP = "TIMESTAMP";
    
	/**
	 * Path used to point to the white
	 * list table
	 */
	public static  String whiteListTable = "WHITELIST_SDK";
    
	private String[] allColumns = new String[] {WHITELIST_ID, WHITELIST_URL, WHITELIST_DOMAIN, WHITELIST_TIMESTAMP};
	
	private WhiteListDb(Context context) {
		super(context);
	}
	
	/**
	 * Use this method to get the private instance of the
	 * white list database SDK.
	 * @param context
	 * @return
	 */
	public static WhiteListDb create(Context context) {
		// Each call replaces the shared instance, and earlier instances keep working on the same
		// file.
		instance = new WhiteListDb(context);
		return instance;
	}
	
	/**
	 * @return the instance last made by create(), or null.
	 */
	public static WhiteListDb getInstance() {
		return instance;
	}

	// doubles single quotes so a value can't end the SQL string literal
	private static String escape(String value) {
		// For example, "it's" becomes "it''s". A null value becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Insert an URL into the whitelist, provided that it is not 
	 * already present in the whitelist.
	 * @param URL 
	 * @param timestamp 
	 * @param domain 
	 */
	protected final void insertUrl(String URL, String domain, long timestamp) {	
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put(WHITELIST_URL, URL);
			values.put(WHITELIST_DOMAIN, domain);
			values.put(WHITELIST_TIMESTAMP, timestamp);
			Cursor cursor = null;
			open();
			try {
				// The duplicate check uses the exact URL and domain pair. An existing pair keeps
				// its old timestamp.
				String whereClause = "URL = " + "'" + escape(URL) + "'" + " AND DOMAIN = " + "'" + escape(domain) + "'" + " ";
				cursor = query(whiteListTable, allColumns, whereClause);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.close();
				} else {
					AppUtils.logError("LOG_GEO", "LOG_GEO: ADAUG DOMENIU IN BAZA DE DATE: " +  domain + " DE LA URL: " + URL);
					database.beginTransaction();
					insert(whiteListTable, values);
					database.setTransactionSuccessful();
					
				}
			} catch (SQLException e) {
				if (cursor != null) {
					cursor.close();
				}
				
				ErrorReporter.logError("WebSecuritySDK" + " - " + "WebSecuritySQL" + " - " + "insertUrlInWhiteList" + ": " + e.toString());
			} finally {
				// A transaction began only when the query found no matching row, so it is ended only
				// if one is pending.
				if (database.inTransaction()) {
					database.endTransaction();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			// Every call opens and closes the database around its work.
			close();	
		}	
	}
	
	/**
	 * Check if an URL or domain exists in the whitelist.
	 * Entries older than 30 minutes are dropped from the list
	 * and not counted.
	 * 
	 * @param url 
	 * @param domain 
	 * 
	 * @return true only if the URL or the domain is found
	 */
	protected final boolean isInWhiteList(String URL, String domain) {
		boolean rc = false;
		
		synchronized (lock) {
			Cursor found = null;
			
			try {
				open();
		
				// A row counts when either the URL or the domain matches.
				String whereClause = "URL = " + "'" + escape(URL) + "'" + " OR DOMAIN = " + "'" + escape(domain) + "'" + " ";
				found = query(whiteListTable, allColumns, whereClause);
		
				if (found == null || found.getCount() <= 0) {
					if (found != null) {
						found.close();
					}
					close();
					return rc;
				}
				
				// 30 min × 60 s × 1000 ms = 1,800,000 ms, the same limit removeExpiredEntries
				// uses.
				long timeInterval = 30 * 60 * 1000;
				// Only the first matching row's timestamp is checked. If it has expired, every row
				// matching the clause is deleted and the result is false.
				if (found.moveToFirst()
						&& System.currentTimeMillis() - found.getLong(found.getColumnIndex(WHITELIST_TIMESTAMP)) > timeInterval) {
					// URL expired. Delete it from the DB.
					database.beginTransaction();
					try {
						delete(whiteListTable, whereClause);
						database.setTransactionSuccessful();
					} catch (SQLException e) {
						ErrorReporter.logError("WebSecuritySDK" + " - " + "WebSecuritySQL" + " - " + "isInWhiteList" + ": " + e.toString());
					} finally {
						database.endTransaction();
					}
					found.close();
					close();
				} else {
					found.close();
					close();
					rc = true;
				}
			} catch (Exception e) {
				ErrorReporter.logError("WebSecuritySDK" + " - " + "WebSecuritySQL" + " - " + "isInWhiteList" + ": " + e.toString());
				if (found != null) {
					found.close();
				}
				close();
				return rc;
			}	
		}
		return rc;
	}
	
	/**
	 * Removes the entries older than 30 minutes.
	 */
	protected final void removeExpiredEntries() {
		synchronized (lock) {
			// The clause becomes "<now in ms> - TIMESTAMP > 1800000", and SQLite evaluates it for
			// each row.
			String whereClause = System.currentTimeMillis() + " - " + WHITELIST_TIMESTAMP + " > 1800000";
			open();
			database.beginTransaction();
			try {
				delete(whiteListTable, whereClause);
				database.setTransactionSuccessful();
			} catch (SQLException e) {
				ErrorReporter.logError("WebSecuritySDK" + " - " + "WebSecuritySQL" + " - " + "updateTimeStamp" + ": " + e.toString());
			} finally {
				database.endTransaction();	
			}
			close();
		}
	}
}
// WhiteListDb
