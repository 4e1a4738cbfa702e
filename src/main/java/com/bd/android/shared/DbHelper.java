/*
 * Wraps one SQLite database file at schema version 1 and leaves creating and upgrading tables to a
 * DbCallback. insert and delete each run in their own transaction and log failures rather than
 * throwing, so callers cannot tell whether a write happened. query returns a raw Cursor, or null.
 */
package com.bd.android.shared;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DbHelper extends SQLiteOpenHelper {

	/**
	 * When null, a new database is created with no tables and upgrades do nothing.
	 */
	private DbCallback callback = null;

	public DbHelper(Context context, String databaseName, DbCallback callback) {
		super(context, databaseName, null, 1);
		this.callback = callback;
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) {
		if (callback != null) {
			callback.onCreate(db);
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (callback != null) {
			callback.onUpgrade();
		}
	}
	
	public final void insert(String tableName, ContentValues cv) {
	
		SQLiteDatabase database = null;	
		try {
			database = this.getWritableDatabase();
			database.beginTransaction();
			// insertOrThrow raises on a constraint or other failure. The transaction then ends
			// without being marked successful, so nothing is kept.
			database.insertOrThrow(tableName, null, cv);
			database.setTransactionSuccessful();
			 
		} catch (SQLException e) {
			ErrorReporter.logError("BDAndroidShared - DBGenericAdapter " + e.toString());
		} catch (Exception e) {
			ErrorReporter.logError("BDAndroidShared - DBGenericAdapter " + e.toString());
		} finally {
			if (database != null) {
				database.endTransaction();
			}
		}
			
	}
	
	public final void delete(String tableName, String whereClause) {
		
		SQLiteDatabase database = null;
		try {
			database = this.getWritableDatabase();
			database.beginTransaction();
			// No bind arguments are passed, so whereClause must be complete SQL, and a null clause
			// removes every row. Only SQLException is caught; anything else propagates after the
			// finally block ends the transaction.
			database.delete(tableName, whereClause, null);
			database.setTransactionSuccessful();
			 
		} catch (SQLException e) {
			ErrorReporter.logError("BDAndroidShared - Stats- DBGenericAdapter " + e.toString());
		} finally {
			if (database != null) {
				database.endTransaction();
			}
		}
	}

	public final Cursor query(String sql) {
		Cursor cursor = null;
		try {
			// Returns null when the query fails. Otherwise the caller owns the Cursor and must
			// close it.
			cursor = this.getReadableDatabase().rawQuery(sql, null);
		} catch (Exception e) {
			ErrorReporter.logError(e.toString());
		}
		return cursor;
	}
}
