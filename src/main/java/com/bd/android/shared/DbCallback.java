/*
 * These are the hooks that DbHelper calls when its database is first created or upgraded.
 */
package com.bd.android.shared;

import android.database.sqlite.SQLiteDatabase;

public interface DbCallback {
	public void onCreate(SQLiteDatabase db);
	public void onUpgrade();
}
