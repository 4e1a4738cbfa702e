/*
 * Bridges SQLiteOpenHelper callbacks to a BaseDatabase. On creation, it lets the owner's listener
 * queue table schemas and then executes and clears them. On upgrade, it lets the listener drop
 * tables first and then reruns the same creation step.
 */
package com.lantavia.clueful.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bd.android.shared.ErrorReporter;

import java.util.ArrayList;

final class DatabaseHelper extends SQLiteOpenHelper
{
    final BaseDatabase owner;
        
    //----------------------------------------------------------------Constructor----------------------------------------------------------------
    
    public DatabaseHelper(BaseDatabase o,Context c,String n,int v)
    {
        super(c,n,null,8);
        owner = o;
    }

    //----------------------------------------------------------------SQLiteOpenHelper implementation----------------------------------------------------------------

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        //notify listener first
        if (owner.listener!=null)
        {
            // Must run before the loop below, because the listener's onCreate is what fills
            // pendingSchemas.
            owner.listener.onCreate();
        }
        
        //execute pending schema generation
        if (!owner.pendingSchemas.isEmpty())
        {
            for (String s:(ArrayList<String>)owner.pendingSchemas)
            {
                try
                {
                    // Each statement runs on its own, so a failing one is logged and the rest
                    // still run.
                    db.execSQL(s);
                }
                catch (Exception ex)
                {
                    ErrorReporter.logError(ex.toString());
                }
            }

            // Clearing stops the same statements from running again on a later create or upgrade.
            owner.pendingSchemas.clear();
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion)
    {
        //notify listener first
        if (owner.listener!=null)
        {    
            owner.listener.onUpgrade(db);
        }
        
        //generate new schema
        onCreate(db);
    }
}
