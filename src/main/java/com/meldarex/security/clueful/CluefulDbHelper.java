/*
 * SQLiteOpenHelper that builds the schema through its owning DatabaseAdapter. onCreate lets the
 * owner's listener queue table definitions first, then runs each queued statement and empties the
 * queue. onUpgrade drops tables through the listener and calls onCreate again, so a version change
 * discards the stored data.
 */
package com.meldarex.security.clueful;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bd.android.shared.ErrorReporter;

import java.util.ArrayList;

final class CluefulDbHelper extends SQLiteOpenHelper
{
	final DatabaseAdapter owner;

	public CluefulDbHelper(DatabaseAdapter databaseadapter, Context context, String name, int version)
	{
		super(context, name, null, version);
		owner = databaseadapter;
	}

	public final void onCreate(SQLiteDatabase sqlitedatabase)
	{
		if(owner.listener != null)
		{
			// Runs before the loop so the listener can add its statements to createStatements
			// first.
			owner.listener.createTables();
		}

		if(!owner.createStatements.isEmpty())
		{
			for(String s : (ArrayList<String>)owner.createStatements)
			{
				try
				{
					// A failing statement is logged and skipped; the rest still run.
					sqlitedatabase.execSQL(s);
				}
				catch(Exception exception)
				{
					ErrorReporter.logError(exception.toString());
				}
			}

			// Clearing keeps a later onCreate call from running the same statements again.
			owner.createStatements.clear();
		}
	}

	public final void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion)
	{
		if(owner.listener != null)
		{
			owner.listener.dropTable(sqlitedatabase);
		}
		onCreate(sqlitedatabase);
	}
}
