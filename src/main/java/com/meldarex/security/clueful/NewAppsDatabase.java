/*
 * Singleton store of package names in one NEWAPPS table, built on DatabaseAdapter and acting as
 * its own DatabaseCallbacks. getInstance creates the instance on first use and opens it, which
 * raises a shared open count. releaseInstance lowers that count and drops the instance once it
 * reaches zero, so each getInstance needs one matching releaseInstance. Each read or write opens
 * the database itself when it is closed, does its work in a transaction, logs SQLException instead
 * of throwing, and closes again only if it did the opening.
 */
package com.meldarex.security.clueful;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.bd.android.shared.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

final class NewAppsDatabase extends DatabaseAdapter implements DatabaseCallbacks
{
	private static NewAppsDatabase instance = null;

	/**
	 * Counts the open calls that left a database handle; the adapter really closes only when the
	 * count returns to zero.
	 */
	protected static int         openCount     = 0;

	public static NewAppsDatabase getInstance(Context context, String name)
	{
		if (instance == null) { instance = new NewAppsDatabase(context, name); }

		instance.open();

		return instance;
	}

	public static void releaseInstance()
	{
		if (instance != null)
		{
			instance.close();

			if(openCount == 0)
			{
				instance = null;
			}
		}
	}

	@Override
	public synchronized DatabaseAdapter open()
	{
		// An adapter that is already open only has its count raised, so nested opens share one
		// connection.
		if (!isOpen()) { super.open(); }

		if(db != null)
		{
			++openCount;
		}

		return this;
	}

	@Override
	public synchronized void close()
	{
		if(openCount > 0)
		{
			// A close at count zero does nothing, so extra closes cannot push the count below
			// zero.
			if(--openCount == 0)
			{
				super.close();
			}
		}
	}

	private NewAppsDatabase(Context context, String name)
	{
		super(context, name);

		// Registers this object as the adapter's listener for creating and dropping tables.
		setListener(this);
	}

	private synchronized void initColumns()
	{
		ArrayList<String> columns = new ArrayList<String>();
		columns.add("NEWAPPS"); // table name
		columns.add("PACKAGE"); // column name
		columns.add("text UNIQUE"); // column type; replace then keeps one row per package

		this.addTable(columns);
	}

	public final List getNewApps()
	{
		boolean wasOpen = this.isOpen();
		if (!wasOpen) { this.open(); }
		List list = null;
		db.beginTransaction();
		Cursor cursor = null;

		try
		{
			cursor = query("NEWAPPS");

			// An empty table or a null cursor leaves list null, so callers get null, not an empty
			// list.
			if (cursor != null && cursor.moveToFirst())
			{
				list = new ArrayList(cursor.getCount());
				final int packageIndex = cursor.getColumnIndex("PACKAGE");
				
				do
				{
					NewAppEntry entry = new NewAppEntry();
					entry.packageName = cursor.getString(packageIndex);
					list.add(entry);
				}
				while(cursor.moveToNext());
			}

			db.setTransactionSuccessful();
		}
		catch(SQLException sqlexception)
		{
			ErrorReporter.logError(sqlexception.toString());
		}
		finally
		{
			db.endTransaction();
		}

		if(cursor != null)
		{
			cursor.close();
		}

		if(!wasOpen)
		{
			this.close();
		}

		return list;
	}

	public final synchronized void removeApp(String packageName)
	{
		// A null name is ignored without opening the database.
		if(packageName != null)
		{
			boolean wasOpen = this.isOpen();
			if (!wasOpen) { this.open(); }
			db.beginTransaction();

			try
			{
				// sqlEscapeString quotes the name, so a package name containing quotes still
				// matches as a literal.
				delete("NEWAPPS", "PACKAGE = "+DatabaseUtils.sqlEscapeString(packageName));

				db.setTransactionSuccessful();
			}
			catch(SQLException sqlexception)
			{
				ErrorReporter.logError(sqlexception.toString());
			}
			finally
			{
				db.endTransaction();
			}

			if (!wasOpen) { this.close(); }
		}
	}

	public final void addNewApp(NewAppEntry entry)
	{
		if(entry != null)
		{
			boolean wasOpen = this.isOpen();
			if (!wasOpen) { this.open(); }

			db.beginTransaction();
			ContentValues values = new ContentValues();
			try
			{
				values.put("PACKAGE", entry.packageName);

				replace("NEWAPPS", values);

				db.setTransactionSuccessful();
			}
			catch(SQLException sqlexception)
			{
				ErrorReporter.logError(sqlexception.toString());
			}
			finally
			{
				db.endTransaction();
			}

			if (!wasOpen) { this.close(); }

			values.clear();
		}
	}

	public final void createTables()
	{
		initColumns();
	}

	// drops the NEWAPPS table
	public final void dropTable(SQLiteDatabase db)
	{
		try
		{
			db.execSQL("DROP TABLE IF EXISTS NEWAPPS");
		}
		catch (Exception e)
		{
			ErrorReporter.logError(e.toString());
		}
	}
}
