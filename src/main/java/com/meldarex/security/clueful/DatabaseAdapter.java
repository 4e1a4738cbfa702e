package com.meldarex.security.clueful;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bd.android.shared.ErrorReporter;

import java.util.ArrayList;

/**
 * Wraps one named SQLite database at version 1. addTable collects CREATE statements in
 * createStatements in call order.
 */
class DatabaseAdapter
{
	protected CluefulDbHelper helper;
	protected SQLiteDatabase db = null;
	protected DatabaseCallbacks listener = null;
	ArrayList createStatements = new ArrayList();
	/**
	 * The context to which this database pertains
	 */
	private Context context;
	/**
	 * The name of the database associated with this adapter
	 */
	private String name;

	public DatabaseAdapter(final Context context, final String name)
	{
		this.context = context;
		this.name = name;
		this.helper = new CluefulDbHelper(this, this.context, this.name, 1);
	}

	final void setListener(final DatabaseCallbacks listener)
	{
		this.listener = listener;
	}

	/**
	 * Queue a CREATE TABLE statement for the database
	 * @param columns table name followed by pairs of column name and column type <br>
	 * e.g. { "purchase", "id", "INTEGER PRIMARY KEY AUTOINCREMENT", "mac", "TEXT", "amount", "REAL" }
	 */
	public final void addTable(final ArrayList columns)
	{
		String sql;
		// A null list or a list with fewer than two entries queues null, so there is still one
		// entry per call.
		if ((columns != null) && (columns.size() > 1))
		{
			sql = "CREATE TABLE IF NOT EXISTS " + columns.get(0) + " ( ";
			// Entries after the table name are read in pairs, and an odd trailing entry is
			// dropped. E.g. { t, id, INTEGER, x } gives "CREATE TABLE IF NOT EXISTS t ( id
			// INTEGER);", and { t } alone gives "( );".
			for (int j = 1; j < (columns.size() - 1); j = j + 2)
			{
				if (j != 1)
					sql = sql + " , ";
				sql = sql + columns.get(j) + " " + columns.get(j + 1);
			}
			sql = sql + ");";
		}
		else
			sql = null;
		this.createStatements.add(sql);
	}

	public synchronized DatabaseAdapter open()
	{
		try
		{
			// Polls every 200 ms while a thread still holds the current connection's lock. An
			// interruption is logged and the open goes ahead anyway.
			while ((this.db != null) && ((this.db.isDbLockedByCurrentThread()) || (this.db.isDbLockedByOtherThreads())))
				Thread.sleep(200L);
		}
		catch (final Exception e)
		{
			ErrorReporter.logError(e.toString());
		}
		this.db = this.helper.getWritableDatabase();
		return this;
	}

	public final boolean isOpen()
	{
		return (this.db != null) && (this.db.isOpen());
	}

	/**
	 * Close database connection
	 */
	public synchronized void close()
	{
		if (isOpen())
		{
			// db is cleared before the helper closes, so isOpen reports false even if helper.close
			// fails.
			db.close();
			this.db = null;
			try
			{
				this.helper.close();
			}
			catch (final Exception e)
			{
				ErrorReporter.logError(e.toString());
			}
		}
	}

	public final synchronized Cursor query(final String table)
	{
		// Returns null rather than throwing when the database is not open.
		return isOpen() ? db.query(table, null, null, null, null, null, null) : null;
	}

	public final synchronized void replace(final String table, final ContentValues cv)
	{
		// Unlike query, replace and delete do not check isOpen, so open() must run first.
		db.replace(table, null, cv);
	}

	public final synchronized int delete(final String table, final String where)
	{
		return db.delete(table, where, null);
	}
}
