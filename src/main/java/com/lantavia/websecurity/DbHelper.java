/*
 * Creates the whitelist schema, version 1, for DbAdapter: when the database file is first created,
 * it writes the table description into its owner's fields and runs the resulting CREATE TABLE
 * statement.
 */
package com.lantavia.websecurity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.ErrorReporter;

import java.util.ArrayList;

final class DbHelper extends SQLiteOpenHelper {
	final DbAdapter owner;
	
	public DbHelper(DbAdapter owner, Context context) { 
		// Using the shared databaseName ties this helper to the same file whose existence
		// DbAdapter.open checks.
		super(context, DbAdapter.databaseName, null, 1); 
		this.owner = owner;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		try {
			AppUtils.logError("DBAdapter-WebSecuritySDK", "LOG_GEO: AM INTRAT IN onCreate - " + "DBAdapter-WebSecuritySDK");

			// The table name comes first, then name/type pairs, in the order buildCreateTableSql
			// reads them. The names must match WhiteListDb's columns and whiteListTable.
			owner.columns = new ArrayList();
			owner.columns.add("WHITELIST_SDK");
			owner.columns.add(WhiteListDb.WHITELIST_ID);
			owner.columns.add("integer primary key autoincrement");
			owner.columns.add(WhiteListDb.WHITELIST_URL);
			owner.columns.add("text");
			owner.columns.add(WhiteListDb.WHITELIST_DOMAIN);
			owner.columns.add("text");
			owner.columns.add(WhiteListDb.WHITELIST_TIMESTAMP);		
			owner.columns.add("long");			

			owner.createTableSql = DbAdapter.buildCreateTableSql(owner.columns);
			db.execSQL(owner.createTableSql);
		} catch (Exception e) {
			// Failures are only logged, so getWritableDatabase still returns a database even when
			// the table was not created.
			ErrorReporter.logError(e.toString());
		}		
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {				

	}
}
