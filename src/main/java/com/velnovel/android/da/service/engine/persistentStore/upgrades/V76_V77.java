/*
 * Adds an `is_rollover` column to `plan_config` in one transaction. performUpdates runs the schema
 * step and then the data step before committing, but the data step has no statements, so the ALTER
 * is the only change.
 */
package com.velnovel.android.da.service.engine.persistentStore.upgrades;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class V76_V77
{
    private static String			TAG		                        = "V76_V77";
    
    /**
     * Existing rows get 0. The column allows NULL, so later inserts may still store NULL
     * explicitly.
     */
    private static String			ALTER_TABLE_IS_ROLLOVER          = "ALTER TABLE `plan_config` ADD COLUMN `is_rollover` SMALLINT DEFAULT 0;";
    
    public static void performUpdates(Context inApplicationContext, SQLiteDatabase inSQLiteDatabase)
    {
        inSQLiteDatabase.beginTransaction();

        try
        {
            updateDatabaseSchema(inSQLiteDatabase);
            // This call changes nothing, because updateDataContent has an empty body.
            updateDataContent(inSQLiteDatabase);
            inSQLiteDatabase.setTransactionSuccessful();
        }
        catch (Exception exception)
        {          
            // The failure is logged and swallowed, and the rollback leaves `plan_config` without
            // the new column.
            Log.e(TAG, Log.format("Error [%s]", exception.getMessage()));
        }
        finally
        {
            inSQLiteDatabase.endTransaction();
        }
    }

    private static void updateDatabaseSchema(SQLiteDatabase inSQLiteDatabase)
    {
        for (String script : getDatabaseSchemaUpdates())
        {
            inSQLiteDatabase.execSQL(script);
        }
    }
    
    public static List<String> getDatabaseSchemaUpdates()
    {
        List<String> databaseUpdates = new ArrayList<String>();
        
        databaseUpdates.add(ALTER_TABLE_IS_ROLLOVER);
        
        return databaseUpdates;
    }
    /**
     * Has no statements, so the transaction commits only the ALTER above.
     */
    private static void updateDataContent(SQLiteDatabase inSQLiteDatabase)
    {
       
    }
}
