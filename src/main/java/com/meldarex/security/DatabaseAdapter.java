/*
 * Creates the app's SQLite file at schema version 1 with two tables; callers run open() to fill
 * the protected db handle and close() to release it, both synchronized on the helper.
 */
package com.meldarex.security;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database: the threats found (malware) and the installed apps still to be scanned
 * (pending_apps).
 */
public class DatabaseAdapter extends SQLiteOpenHelper {
	protected SQLiteDatabase db = null;

	public DatabaseAdapter(Context context) {
		super(context, "bdapp.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE malware (package TEXT, path TEXT, threat TEXT, type INTEGER)");
		// package is the primary key, so a package appears at most once among pending apps.
		database.execSQL("CREATE TABLE pending_apps (package TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	public synchronized DatabaseAdapter open() {
		db = getWritableDatabase();
		return this;
	}

	@Override
	public synchronized void close() {
		super.close();
		// db is cleared after closing, so any later use needs open() again.
		db = null;
	}
}
