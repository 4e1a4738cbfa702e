/*
 * Wraps one SQLite database, named by databaseName, behind synchronized open, close, query, insert
 * and delete calls. The DbHelper built in the constructor creates the schema on first open and
 * fills columns and createTableSql through its owner reference, using buildCreateTableSql. Callers
 * open() before the other calls and close() after; query returns null while the database is
 * closed.
 */
package com.lantavia.websecurity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DbAdapter {

	protected DbHelper helper;
	protected SQLiteDatabase database; 
	private Context context; 

	ArrayList columns = null; 
	String createTableSql = null;


	public DbAdapter(Context context) { 
		this.context = context;
		helper = new DbHelper(this, this.context);
	}

	static String databaseName = "BDWebSecurity"; 

	// columns holds the table name followed by name/type pairs
	static String buildCreateTableSql(ArrayList columns) { 
		if (columns == null || columns.size() <= 1)
			return null;

		String tableName = (String) columns.get(0);
		String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " ( ";

		// With the table name plus four pairs, size is 9 and i runs 1, 3, 5, 7, pairing each name
		// with its type; a trailing name without a type is skipped.
		for (int i = 1; i < columns.size() - 1; i += 2) {
			if (i != 1)
				sql += " , ";
			sql += columns.get(i) + " " + columns.get(i+1);
		}

		sql += ");";

		return sql;
	}

	public final synchronized DbAdapter open() {
		boolean databaseExists = false;
		
		try {
			databaseExists = (context.getDatabasePath(databaseName)).exists();
		} catch (Exception e) {
			
		}
		
		// A held handle is reused only while the file still exists; otherwise getWritableDatabase
		// runs again so the helper can recreate the table.
		if (database == null || !databaseExists) {
			database = helper.getWritableDatabase();
		}

		return this;
	}

	public final synchronized void close() { 
		if (isOpen()) {
			database.close();
			database = null;
		}
	}

	private boolean isOpen() {
		return ((database != null) && database.isOpen());
	}

	public final synchronized Cursor query(String table, 
			String[] projection, 
			String selection) { 
		Cursor cursor = null; 

		if (isOpen()) {
			cursor = database.query(table, projection, 
					selection, null, null, null, null);
		}    

		return cursor; 
	}

	public final synchronized void insert(String table,
			ContentValues values) { 
		database.insert(table, null, values); 
	}

	public final synchronized void delete(String table, 
			String selection) { 
		database.delete(table, selection, null);
	}
}
