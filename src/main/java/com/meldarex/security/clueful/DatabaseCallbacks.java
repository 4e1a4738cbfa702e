/*
 * Hooks to declare tables when the database is created and drop them on upgrade.
 */
package com.meldarex.security.clueful;

import android.database.sqlite.SQLiteDatabase;

public abstract interface DatabaseCallbacks
{
	public abstract void createTables();

	public abstract void dropTable(SQLiteDatabase sqlitedatabase);
}
