/*
 * Adds a `quota_type` column to `shared_plan_group` and a `quota` column to `shared_plan_device`
 * in one transaction. The two ALTER statements run in list order, and if either one fails, both
 * are rolled back.
 */
package com.velnovel.android.da.service.engine.persistentStore.upgrades;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class V74_V75 extends BaseUpgrade
{
    private static String			TAG		                                        = "V74_V75";
    
    /**
     * SQLite lets ALTER TABLE ADD COLUMN add a NOT NULL column only when it has a non-null
     * default. Every existing row therefore gets 'Unknown'.
     */
    private static String           ALTER_TABLE_SHARED_PLAN_GROUP                   = "ALTER TABLE `shared_plan_group` ADD COLUMN `quota_type` VARCHAR NOT NULL DEFAULT 'Unknown';";
    /**
     * Existing device rows get a quota of 0, and the NOT NULL rule forbids storing NULL in this
     * column later.
     */
    private static String           ALTER_TABLE_SHARED_PLAN_DEVICE                  = "ALTER TABLE `shared_plan_device` ADD COLUMN `quota` BIGINT NOT NULL DEFAULT 0;";
    
    public static void performUpdates(Context inApplicationContext, SQLiteDatabase inSQLiteDatabase)
    {
        inSQLiteDatabase.beginTransaction();

        try
        {
            updateDatabaseSchema(inSQLiteDatabase);
            inSQLiteDatabase.setTransactionSuccessful();
        }
        catch (Exception exception)
        {          
            // The error is logged and swallowed, so the caller returns normally even when the
            // columns were not added.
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

        databaseUpdates.add(ALTER_TABLE_SHARED_PLAN_GROUP);
        databaseUpdates.add(ALTER_TABLE_SHARED_PLAN_DEVICE);
        
        return databaseUpdates;
    }
}
