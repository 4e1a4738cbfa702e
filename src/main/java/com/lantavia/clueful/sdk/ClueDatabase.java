/*
 * Stores clue data in four tables: per-app clue records (APPCLUES), clue descriptions (CLUESINFO),
 * categories, and a per-package list of detected clue ids (NBAPPS). Every public method follows
 * one pattern. It opens the file if it is closed and does its work inside a transaction. It logs
 * SQLException through ErrorReporter, so the transaction ends unmarked and rolls back. It then
 * closes the file only if this call opened it, so callers that keep the database open across
 * several calls avoid repeated open and close. Schemas are queued through the SchemaListener
 * callbacks that DatabaseHelper invokes while it creates or upgrades the file.
 */
package com.lantavia.clueful.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.bd.android.shared.ErrorReporter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

final class ClueDatabase extends BaseDatabase implements SchemaListener
{    
    //----------------------------------------------------------------Constructor----------------------------------------------------------------
    public ClueDatabase(Context c,String name)
    {
        super(c,name);
        // Registering before any open() matters, because the helper calls the listener's onCreate
        // to get the schemas queued before it executes them.
        setListener(this);
    }
    
    private synchronized void createTables()
    {
        // Each list holds the table name followed by column name and type pairs, as addTableSchema
        // expects; the list is cleared and reused for each table.
        ArrayList<String> cur=new ArrayList<String>();
        
        //clues info table
        cur.add("CLUESINFO");
        cur.add("_id");         cur.add("integer primary key");
        cur.add("SHORT");       cur.add("text");
        cur.add("LONG");        cur.add("text");
        cur.add("CATEGORY");    cur.add("text");
        cur.add("CAT_MASK");    cur.add("integer");
        cur.add("PERM");        cur.add("text");
        cur.add("WEIGHT");      cur.add("integer");
        cur.add("ICON");        cur.add("text");
        cur.add("VERSION");     cur.add("integer");
    
        addTableSchema(cur);
        cur.clear();
        
        //apps clues table storage
        cur.add("APPCLUES");
        // The autoincrement id lets several rows share one PACKAGE; saveAppClues only inserts, and
        // deleteAppClues removes every row of a package.
        cur.add("_id");        cur.add("integer primary key autoincrement");
        cur.add("PACKAGE");    cur.add("text");        
        cur.add("VERSION");    cur.add("text");
        cur.add("REV");        cur.add("integer");
        cur.add("CLUES");      cur.add("text");
        cur.add("PARAMS");     cur.add("text");
        cur.add("TS");         cur.add("text");
        
        addTableSchema(cur);
        cur.clear();
        
        //categories table
        cur.add("CATEGORIES");
        cur.add("_id");    cur.add("integer primary key");
        cur.add("RANK");   cur.add("integer");
        cur.add("SS");     cur.add("text");
        cur.add("SM");     cur.add("text");
        cur.add("LS");     cur.add("text");
        cur.add("LM");     cur.add("text");
        cur.add("ICON");   cur.add("text");
        
        addTableSchema(cur);
        cur.clear();
        
        //apps detections table
        cur.add("NBAPPS");
        // PACKAGE is the key, so replaceRow in saveAppInfo keeps one row per package.
        cur.add("PACKAGE");   cur.add("text primary key");        
        cur.add("VERSION");   cur.add("text");
        cur.add("CLUES");     cur.add("text");        
        
        addTableSchema(cur);
    }
    
    public final void saveAppClues(List<AppClue> list)
    {
        if (list == null) return;

        // Remembers whether the caller already had the file open, so the close at the end only
        // undoes this call's own open.
        boolean alreadyOpen=isDatabaseOpen();
        if (!alreadyOpen)
        {
            open();
        }
    
        database.beginTransaction();
        ContentValues values=new ContentValues();
        
        try
        {
            for (AppClue c:list)
            {
                // One ContentValues is reused, and clearing it stops values of the previous
                // element from carrying over.
                values.clear();
                values.put("PACKAGE",c.packageName);
                values.put("VERSION",c.version);
                values.put("REV",c.revision);
                values.put("CLUES",c.clues);
                values.put("PARAMS",c.params);
                values.put("TS",c.timestamp);
                // A plain insert, never a replace: saving the same package twice leaves two rows.
                insertRow("APPCLUES", values);
            }
    
            database.setTransactionSuccessful();
        }
        catch (SQLException ex)
        {
            ErrorReporter.logError(ex.toString());
        }
        finally
        {
            // If setTransactionSuccessful has not run, endTransaction rolls back every insert of
            // this batch.
            database.endTransaction();
        }
    
        if (!alreadyOpen) closeDatabase();
        values.clear();
    }

/**
 * Streams all APPCLUES rows to the visitor and returns how many were handed over. One AppClue is
 * reused for every row, so a visitor that keeps a row must copy it, for instance with the AppClue
 * copy constructor. On the first row only a return of exactly 0 continues, while on later rows
 * only -1 stops. A visitor returning 1 therefore stops after one row, and one returning 0, 0, -1
 * over five rows gives 3.
 */
public final int iterateAppClues(AppClueVisitor v)
{
    Cursor cur=null;
    int res=0;

    boolean alreadyOpen=isDatabaseOpen();
    if (!alreadyOpen)
    {
        open();
    }

    database.beginTransaction();

    try
    {
        cur=queryTable("APPCLUES", null);
        if (cur!=null)
        {
            if (cur.moveToFirst())
            {
                int package_=cur.getColumnIndex("PACKAGE");
                int version_=cur.getColumnIndex("VERSION");
                int rev_=cur.getColumnIndex("REV");
                int clues_=cur.getColumnIndex("CLUES");
                int params_=cur.getColumnIndex("PARAMS");
                int ts_=cur.getColumnIndex("TS");

                AppClue c=new AppClue();
                c.packageName=cur.getString(package_);
                c.version=cur.getString(version_);
                c.revision=cur.getInt(rev_);
                c.clues=cur.getString(clues_);
                c.params=cur.getString(params_);
                c.timestamp=cur.getString(ts_);
                // res counts rows handed to the visitor, including the row on which it asks to
                // stop.
                ++res;
                if (v.visit(c)==0)
                    while (cur.moveToNext())
                    {
                        c.packageName=cur.getString(package_);
                        c.version=cur.getString(version_);
                        c.revision=cur.getInt(rev_);
                        c.clues=cur.getString(clues_);
                        c.params=cur.getString(params_);
                        c.timestamp=cur.getString(ts_);
                        ++res;
                        if (v.visit(c)==-1) break;
                    }
            }
        }

        database.setTransactionSuccessful();
    }
    catch (Exception ex)
    {
        // Any exception, including one thrown by the visitor, is logged, and res still holds the
        // rows visited before it.
        ErrorReporter.logError(ex.toString());
    }
    finally
    {
        database.endTransaction();
    }

    if (cur!=null) cur.close();
    if (!alreadyOpen) closeDatabase();

    return res;
}

/**
 * Deletes every APPCLUES row whose PACKAGE matches a listed entry, all in one transaction.
 */
public final void deleteAppClues(List<AppClue> list)
{
    boolean alreadyOpen=isDatabaseOpen();
    if (!alreadyOpen)
    {
        open();
    }
    
    database.beginTransaction();

    try
    {
        for (AppClue c:list)
        {
            // sqlEscapeString quotes the value and doubles inner quotes, so a'b becomes 'a''b';
            // String.valueOf turns a null name into the text null, which matches only a package
            // stored with that text.
            deleteRows("APPCLUES", "PACKAGE = "+DatabaseUtils.sqlEscapeString(String.valueOf(c.packageName)));
        }

        database.setTransactionSuccessful();
    }
    catch (SQLException ex)
    {
        ErrorReporter.logError(ex.toString());
    }
    finally
    {
        database.endTransaction();
    }

    if (!alreadyOpen) closeDatabase();
}

/**
 * Returns the comma-terminated id list that saveAppInfo stored for the package, or null when the
 * name is null, no row exists or the query fails. Unlike the other reads, it runs without a
 * transaction.
 */
public final String getClues(String packageName)
{
    String res=null;
    
    if (packageName==null) return res;
    boolean alreadyOpen=isDatabaseOpen();
    if (!alreadyOpen)
    {
        open();
    }
    
    Cursor cur=null;
    
    try
    {
        cur=queryTable("NBAPPS", "PACKAGE = "+DatabaseUtils.sqlEscapeString(packageName));
        if (cur!=null)
        {
            if (cur.moveToFirst())
            {
                int clues_=cur.getColumnIndex("CLUES");
                res=cur.getString(clues_);
            }
        }
    }
    catch (SQLException ex)
    {
        ErrorReporter.logError(ex.toString());
    }
    
    if (cur!=null) cur.close();
    if (!alreadyOpen) closeDatabase();
            
    return res;
}

/**
 * Stores in NBAPPS the ids of an app's details that have priority 0. Details with ids 3 and 7 at
 * priority 0 and one at priority 1 give the text 3,7, with a trailing comma. Returns true only
 * when the row was written. With no priority-0 detail it returns false without opening the
 * database, so any earlier row for the package stays.
 */
public final boolean saveAppInfo(AppRecord appInfo)
{
    boolean res=false;

    if (appInfo==null || appInfo.details==null) return res;
    
    StringBuilder sb=null;
    for (int i=0;i<appInfo.details.length;++i)
    {
        AppDetail detail=appInfo.details[i];
        if (detail!=null && detail.priority==0)
        {
            if (sb==null) sb=new StringBuilder(64);
            sb.append(detail.id).append(',');
        }
    }

    if (sb==null) return false;

    boolean alreadyOpen=isDatabaseOpen();
    if (!alreadyOpen)
    {
        open();
    }
    
    database.beginTransaction();
    
    ContentValues values=new ContentValues();

    try
    {
        values.put("PACKAGE", appInfo.appName);
        values.put("VERSION", appInfo.versionName);
        values.put("CLUES", sb.toString());        
        // Replacing on the PACKAGE key overwrites any earlier clue list for this package.
        replaceRow("NBAPPS", values);
        database.setTransactionSuccessful();
        res=true;
    }
    catch (SQLException ex)
    {
        ErrorReporter.logError(ex.toString());
    }
    finally
    {
        database.endTransaction();
    }
    
    if (!alreadyOpen) closeDatabase();
    values.clear();
    
    return res;
}

public final void deleteAppInfo(String packageName)
{
    boolean alreadyOpen=isDatabaseOpen();
    if (!alreadyOpen)
    {
        open();
    }
    
    database.beginTransaction();

    try
    {
        // Removes the NBAPPS row for one package, with the name escaped as in deleteAppClues.
        deleteRows("NBAPPS", "PACKAGE = "+DatabaseUtils.sqlEscapeString(String.valueOf(packageName)));

        database.setTransactionSuccessful();
    }
    catch (SQLException ex)
    {
        ErrorReporter.logError(ex.toString());
    }
    finally
    {
        database.endTransaction();
    }
    
    if (!alreadyOpen) closeDatabase();
}

/**
 * Loads every CLUESINFO row into a LinkedList of ClueInfo. Returns null when the table is empty,
 * when the query fails before the first row, or when queryTable finds the database closed.
 */
public final List getClueInfos()
{
    Cursor cur=null;
        
    List list=null;
 
    boolean alreadyOpen=isDatabaseOpen();
    if (!alreadyOpen)
    {
        open();
    }
    
    database.beginTransaction();
    
    try
    {
        cur=queryTable("CLUESINFO", null);
        if (cur!=null)
        {
            if (cur.moveToFirst())
            {
                int id_=cur.getColumnIndex("_id");
                int short_=cur.getColumnIndex("SHORT");
                int long_=cur.getColumnIndex("LONG");
                int category_=cur.getColumnIndex("CATEGORY");
                int categoryMask_=cur.getColumnIndex("CAT_MASK");
                int permission_=cur.getColumnIndex("PERM");
                int weight_=cur.getColumnIndex("WEIGHT");
                int icon_=cur.getColumnIndex("ICON");
                int version_=cur.getColumnIndex("VERSION");
    
                // The list is created only after a first row is found, which is why an empty table
                // yields null rather than an empty list.
                list=new LinkedList();
               
                ClueInfo clue=new ClueInfo();            
                clue.id=cur.getInt(id_);
                clue.shortName=cur.getString(short_);
                clue.longName=cur.getString(long_);
                clue.category=cur.getString(category_);
                clue.categoryMask=cur.getInt(categoryMask_);
                clue.permission=cur.getString(permission_);
                clue.weight=cur.getInt(weight_);       
                clue.icon=cur.getString(icon_);
                clue.version=cur.getInt(version_);
                list.add(clue);
    
                while (cur.moveToNext())
                {
                    clue=new ClueInfo();            
                    clue.id=cur.getInt(id_);
                    clue.shortName=cur.getString(short_);
                    clue.longName=cur.getString(long_);
                    clue.category=cur.getString(category_);
                    clue.categoryMask=cur.getInt(categoryMask_);
                    clue.permission=cur.getString(permission_);
                    clue.weight=cur.getInt(weight_);  
                    clue.version=cur.getInt(version_);
                    clue.icon=cur.getString(icon_);
                    list.add(clue);
                }                
            }
        }
        
        database.setTransactionSuccessful();
    }
    catch (SQLException ex)
    {
        ErrorReporter.logError(ex.toString());
    }
    finally
    {
        database.endTransaction();
    }
    
    if (cur!=null) cur.close();
    if (!alreadyOpen) closeDatabase();
    
    return list;    
}

/**
 * Writes each ClueInfo keyed by _id; a replace means a row with an existing id is overwritten
 * instead of failing on the primary key.
 */
public final void saveClueInfos(List list)
{
    if (list == null) return;

    boolean alreadyOpen=isDatabaseOpen();
    if (!alreadyOpen)
    {
        open();
    }
    
    database.beginTransaction();
    ContentValues values=new ContentValues();
    
    try
    {
        for (ClueInfo c:(List<ClueInfo>)list)
        {
            values.clear();
            values.put("_id",c.id);
            values.put("SHORT",c.shortName);
            values.put("LONG",c.longName);
            values.put("CATEGORY",c.category);
            values.put("CAT_MASK",c.categoryMask);
            values.put("PERM",c.permission);
            values.put("WEIGHT",c.weight);
            values.put("VERSION",c.version);
            values.put("ICON",c.icon);
            replaceRow("CLUESINFO", values);
        }

        database.setTransactionSuccessful();
    }
    catch (SQLException ex)
    {
        ErrorReporter.logError(ex.toString());
    }
    finally
    {
        database.endTransaction();
    }
    
    if (!alreadyOpen) closeDatabase();
    values.clear();
}

public final void clearCategories()
{
    boolean alreadyOpen=isDatabaseOpen();
    if (!alreadyOpen)
    {
        open();
    }
    
    database.beginTransaction();
      
    try
    {
        // Deletes all rows through a null where clause, and the table itself stays.
        clearTable("CATEGORIES");
        database.setTransactionSuccessful();
    }
    catch (SQLException ex)
    {
        ErrorReporter.logError(ex.toString());
    }
    finally
    {
        database.endTransaction();
    }
    
    if (!alreadyOpen) closeDatabase();
}

/**
 * Reads all CATEGORIES rows into Category objects, in the order the query returns them; returns
 * null when the table is empty or cannot be read.
 */
public final List getCategories()
{
    List list=null;

    Cursor cur=null;
    
    boolean alreadyOpen=isDatabaseOpen();
    if (!alreadyOpen)
    {
        open();
    }
    
    database.beginTransaction();
        
    try
    {
        cur=queryTable("CATEGORIES", null);
        if (cur!=null)
        {
            if (cur.moveToFirst())
            {
                // The initial capacity of 4 only sizes the list, which grows for more rows.
                list=new ArrayList(4);
                int id_=cur.getColumnIndex("_id");
                int rank_=cur.getColumnIndex("RANK");
                int ss_=cur.getColumnIndex("SS");
                int sm_=cur.getColumnIndex("SM");
                int ls_=cur.getColumnIndex("LS");
                int lm_=cur.getColumnIndex("LM");
                cur.getColumnIndex("ICON");
    
                // A do-while, because moveToFirst has already positioned the cursor on the first
                // row.
                do
                {
                    Category c=new Category();
                    c.id=cur.getInt(id_);
                    c.rank=cur.getInt(rank_);
                    c.ss=cur.getString(ss_);
                    c.sm=cur.getString(sm_);
                    c.ls=cur.getString(ls_);
                    c.lm=cur.getString(lm_);                
                    list.add(c);
                }
                while (cur.moveToNext());
            }
        }
        
        database.setTransactionSuccessful();
    }
    catch (SQLException ex)
    {
        ErrorReporter.logError(ex.toString());
    }
    finally
    {
        database.endTransaction();
    }
    
    if (cur!=null) cur.close();
    if (!alreadyOpen) closeDatabase();
    
    return list;
}

/**
 * Replaces categories keyed by _id, and rows missing from the list stay, so a full swap needs
 * clearCategories first.
 */
public final void saveCategories(List list)
{
    if (list == null) return;

    boolean alreadyOpen=isDatabaseOpen();
    if (!alreadyOpen)
    {
        open();
    }
    
    database.beginTransaction();
    ContentValues values=new ContentValues();
    
    try
    {
        for (Category c:(List<Category>)list)
        {
            values.clear();
            values.put("_id",c.id);
            values.put("RANK",c.rank);
            values.put("SS",c.ss);
            values.put("SM",c.sm);
            values.put("LS",c.ls);
            values.put("LM",c.lm);
            // ICON is always stored as an empty string here.
            values.put("ICON","");
            replaceRow("CATEGORIES", values);
        }

        database.setTransactionSuccessful();
    }
    catch (SQLException ex)
    {
        ErrorReporter.logError(ex.toString());
    }
    finally
    {
        database.endTransaction();
    }
    
    if (!alreadyOpen) closeDatabase();
    values.clear();
}
//----------------------------------------------------------------SchemaListener implementation----------------------------------------------------------------
    
    @Override
    public final void onCreate()
    {
        // Only queues the four CREATE TABLE statements; DatabaseHelper executes them right after
        // this returns.
        createTables();
    }

    /**
     * Runs on a version change before the tables are recreated. Only APPCLUES is dropped, so its
     * rows are lost. CLUESINFO, CATEGORIES and NBAPPS keep their data, because CREATE TABLE IF NOT
     * EXISTS leaves existing tables alone.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db)
    {
        //execute here prior tables destruction        
        try
        {        
            db.execSQL("DROP TABLE IF EXISTS APPCLUES");
        }
        catch (Exception ex)
        {
            ErrorReporter.logError(ex.toString());
        }        
    }
}
