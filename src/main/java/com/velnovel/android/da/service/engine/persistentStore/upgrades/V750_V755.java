/*
 * Adds a `backfill_period` column to `usage`, drops three tables, and deletes a fixed set of keys
 * from `persistent_context`, all in one transaction. The statements run in list order, and any
 * failure undoes all of them.
 */
package com.velnovel.android.da.service.engine.persistentStore.upgrades;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class V750_V755
{
    private static String TAG = "V750_V755";   

    /**
     * No default is given, so existing `usage` rows read NULL in `backfill_period` until a value
     * is written.
     */
    private static String ALTER_TABLE_USAGE = "ALTER TABLE `usage` ADD COLUMN `backfill_period` INTEGER;";
    
    /**
     * IF EXISTS lets each of these drops succeed when the table is absent, so a missing table does
     * not abort the transaction.
     */
    private static String DROP_CHECKIN_MILESTONE_ITEM_TABLE = "DROP TABLE IF EXISTS `checkin_milestone_item`;";
    private static String DROP_COMPLETED_SURVEY_TABLE = "DROP TABLE IF EXISTS `completed_survey`;";
    private static String DROP_STORE_ITEM_TABLE = "DROP TABLE IF EXISTS `store_item`;";
    
    /**
     * Removes only rows whose `key` is one of the listed strings. A key with no matching row
     * simply matches nothing and raises no error.
     */
    private static String DELETE_LDB_ROWS = "DELETE FROM `persistent_context` WHERE key IN ('checkin_count', 'store_request_last_modified_time', 'data_buffer_balance','data_buffer_max_balance','data_buffer_total_balance','data_buffer_bonus_balance','data_buffer_redeem_was_succesful','checkin_milestone_request_last_modified_time','next_data_buffer_checkin_time','last_data_buffer_metadata_check_time','last_data_buffer_check_time');";

    public static void performUpdates(Context inApplicationContext, SQLiteDatabase inSQLiteDatabase)
    {
        // The drops and the delete share this transaction, so a failure in any of them leaves both
        // the tables and the `persistent_context` rows unchanged.
        inSQLiteDatabase.beginTransaction();

        try
        {
            updateDatabaseSchema(inSQLiteDatabase);
            inSQLiteDatabase.setTransactionSuccessful();
        }
        catch (Exception exception)
        {          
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
        
        databaseUpdates.add(ALTER_TABLE_USAGE);
        databaseUpdates.add(DROP_CHECKIN_MILESTONE_ITEM_TABLE);
        databaseUpdates.add(DROP_COMPLETED_SURVEY_TABLE);
        databaseUpdates.add(DROP_STORE_ITEM_TABLE);
        
        // The row delete is queued after the ALTER and the drops, so it runs last.
        databaseUpdates.add(DELETE_LDB_ROWS);
        
        return databaseUpdates;
    }
}
