/*
 * Creates the `usage_stat` table and a two-column index on it in one transaction.
 * getDatabaseSchemaUpdates lists the table before the index, and updateDatabaseSchema runs them in
 * that order.
 */
package com.velnovel.android.da.service.engine.persistentStore.upgrades;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class V755_V760
{
    private static String TAG = "V755_V760";   

    /**
     * Only `id` is constrained. Every other column accepts NULL, so rows may be inserted with any
     * subset of values.
     */
    private static String CREATE_TABLE_USAGE_STAT = "CREATE TABLE `usage_stat` ("
            + "`app_version_id` INTEGER, "
            + "`end_time` BIGINT, "
            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "`interval_type` INTEGER, "
            + "`last_time_used` BIGINT, "
            + "`plan_config_id` INTEGER, "
            + "`start_time` BIGINT, "
            + "`time_in_foreground` BIGINT, "
            + "`last_event` INTEGER, "
            + "`launch_count` INTEGER"
            + ");";
    
    /**
     * The index names `usage_stat`, so it must run after the CREATE TABLE. Its column order means
     * it can serve lookups on `plan_config_id` alone or on both columns, but not on
     * `app_version_id` alone.
     */
    private static String CREATE_INDEX_USAGE_STAT = "CREATE INDEX `usagestat_index` ON `usage_stat` ( `plan_config_id`, `app_version_id` )";
    
    public static void performUpdates(Context inApplicationContext, SQLiteDatabase inSQLiteDatabase)
    {
        // If the index fails after the table was created, the rollback also removes the table.
        inSQLiteDatabase.beginTransaction();

        try {
            updateDatabaseSchema(inSQLiteDatabase);
            inSQLiteDatabase.setTransactionSuccessful();
            
        } catch (Exception exception) {          
            // The exception is logged and not rethrown.
            Log.e(TAG, Log.format("Error [%s]", exception.getMessage()));
            
        } finally {
            inSQLiteDatabase.endTransaction();
        }
    }

    private static void updateDatabaseSchema(SQLiteDatabase inSQLiteDatabase)
    {
        for (String script : getDatabaseSchemaUpdates()) {
            inSQLiteDatabase.execSQL(script);
        }
    }
    
    public static List<String> getDatabaseSchemaUpdates()
    {
        List<String> databaseUpdates = new ArrayList<String>();
        
        databaseUpdates.add(CREATE_TABLE_USAGE_STAT);
        databaseUpdates.add(CREATE_INDEX_USAGE_STAT);
        
        return databaseUpdates;
    }
}
