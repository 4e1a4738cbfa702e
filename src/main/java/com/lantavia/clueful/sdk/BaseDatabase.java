/*
 * Wraps one SQLite file that is opened through DatabaseHelper, and serializes open, close, query
 * and write calls on the instance lock. Subclasses queue CREATE TABLE statements with
 * addTableSchema, usually from the SchemaListener onCreate callback. The helper runs and clears
 * that queue when the file is first created or upgraded. The write helpers assume open() has
 * already been called, while queryTable returns null when the database is closed.
 */
package com.lantavia.clueful.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bd.android.shared.ErrorReporter;

import java.io.File;
import java.util.ArrayList;

class BaseDatabase
{
    protected SQLiteDatabase database=null;
    protected SchemaListener listener=null;
    protected DatabaseHelper helper;
    /**
     * Queued CREATE TABLE statements; addTableSchema fills it and DatabaseHelper.onCreate drains
     * it.
     */
    ArrayList pendingSchemas;
    private String name;
    private Context context;
    
    //----------------------------------------------------------------Constructor----------------------------------------------------------------
    
    public BaseDatabase(Context c,String name)
    {
        super();
        
        pendingSchemas=new ArrayList();
        context=c;
        this.name=name;
        helper=new DatabaseHelper(this,context,name,8);
    }
    
    final void setListener(SchemaListener schemaListener)
    {
        listener=schemaListener;
    }
    
    //----------------------------------------------------------------Database methods----------------------------------------------------------------
    
    public final void addTableSchema(ArrayList<String> list)
    {
        // Element 0 is the table name, and column names and types then alternate. For [T, _id,
        // integer primary key, A, text] the loop runs at i=1 and i=3 and builds CREATE TABLE IF
        // NOT EXISTS T ( _id integer primary key , A text);. A trailing unpaired element is
        // ignored, and a null list or a list with only a name queues null.
        String schema=null;
        if (list!=null && list.size()>1)
        {
            schema="CREATE TABLE IF NOT EXISTS "+list.get(0)+" ( ";
            for (int i=1;i<list.size()-1;i+=2)
            {
                if (i!=1) schema+=" , ";
                schema+=list.get(i)+" "+list.get(i+1);
            }
    
            schema+=");";
        }
       
        pendingSchemas.add(schema);
    }
    
    public final synchronized BaseDatabase open()
    {
        try
        {
            // Polls every 200 ms until the existing handle reports no lock held by any thread.
            while (database!=null && (database.isDbLockedByCurrentThread() || database.isDbLockedByOtherThreads()))
            {
                Thread.sleep(200);
            }    
        }
        catch (Exception e)
        {
            ErrorReporter.logError(e.toString());
        }
                
        boolean databaseFileExist=false;
        
        try
        {
            File dbFile=context.getDatabasePath(name);
    
            if (dbFile!=null)
                databaseFileExist=dbFile.exists();
        }
        catch (Exception ex)
        {
            
        }
        
        // Reopens when there is no handle or when the file has vanished from disk;
        // getWritableDatabase runs the helper's onCreate or onUpgrade when the file is new or on
        // an older version.
        if (database==null || !databaseFileExist)
            database=helper.getWritableDatabase();
        
        return this;
    }
    
    public final boolean isDatabaseOpen()
    {
        return database!=null && database.isOpen();
    }
    
    public final synchronized void closeDatabase()
    {
        if (isDatabaseOpen())
        {
            database.close();
            database=null;
        }
    }
    
    public final synchronized Cursor queryTable(String table,String selection)
    {
        Cursor res=null;
        
        if (isDatabaseOpen())
        {
            res=database.query(table,null,selection,null,null,null,null);
        }
        
        return res;
    }
    
    public final synchronized void insertRow(String table,ContentValues values)
    {
        // Precondition: open() must have been called, because database is used here without a null
        // check.
        database.insert(table,null,values);
    }

    public final synchronized void replaceRow(String table,ContentValues values)
    {
        database.replace(table,null,values);
    }

    public final synchronized void deleteRows(String table,String where)
    {
        // A null where clause deletes every row, which clearTable relies on.
        database.delete(table,where,null);
    }
    
    public final synchronized void clearTable(String table)
    {
        deleteRows(table,null);
    }
}
