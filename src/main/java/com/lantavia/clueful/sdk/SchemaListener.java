/*
 * Hooks that let a database owner queue schemas and drop tables.
 */
package com.lantavia.clueful.sdk;

import android.database.sqlite.SQLiteDatabase;

public interface SchemaListener
{
    public void onUpgrade(SQLiteDatabase db);
    
    public void onCreate();
}
