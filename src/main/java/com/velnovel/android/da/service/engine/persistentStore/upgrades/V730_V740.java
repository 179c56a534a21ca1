/*
 * Recreates the store_item table from scratch and sets the store sync timestamp in
 * persistent_context to '0'. Both steps run in one transaction that is logged and rolled back on
 * any exception. Dropping first discards all existing store items, and the timestamp reset runs
 * after the new table exists.
 */
package com.velnovel.android.da.service.engine.persistentStore.upgrades;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class V730_V740
{
    private static String TAG = "V730_V740";
    private static String DROP_TABLE_STORE_ITEM =
            "DROP TABLE IF EXISTS `store_item`;";
    /**
     * store_item_id is unique, so inserting a second row with the same value fails unless a
     * conflict clause is given. limit is backquoted because it is an SQL keyword.
     */
    private static String CREATE_TABLE_STORE_ITEM =
            "CREATE TABLE `store_item` "
                    + "("
                    + "`id` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`limit` INTEGER , "
                    + "`price` INTEGER , "
                    + "`store_item_id` INTEGER NOT NULL , "
                    + "`title` VARCHAR NOT NULL , "
                    + "`type` VARCHAR , "
                    + " UNIQUE (`store_item_id`)"
                    + ");";
    /**
     * Only updates an existing store_request_last_modified_time row; if the key is absent nothing
     * is inserted. KEY matches the key column because SQLite identifiers are case-insensitive.
     */
    private static String RESET_STORE_SYNC_TIMESTAMP =
            "UPDATE `persistent_context` "
                    + "SET `value` = '0' "
                    + "WHERE KEY = 'store_request_last_modified_time';";

    public static void performUpdates(Context context, SQLiteDatabase database)
    {
        database.beginTransaction();

        try
        {
            updateDatabaseSchema(database);
            resetStoreSyncTimestamp(database);

            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Log.e(TAG, Log.format("Error [%s]", e.getMessage()));
        }
        finally
        {
            database.endTransaction();
        }
    }

    private static void updateDatabaseSchema(SQLiteDatabase database)
    {
        for (String sql : getDatabaseSchemaUpdates())
        {
            database.execSQL(sql);
        }
    }

    /**
     * DROP must come before CREATE, since CREATE TABLE without IF NOT EXISTS fails when the table
     * is already present.
     */
    public static List<String> getDatabaseSchemaUpdates()
    {
        List<String> sql = new ArrayList<String>();
        sql.add(DROP_TABLE_STORE_ITEM);
        sql.add(CREATE_TABLE_STORE_ITEM);

        return sql;
    }

    private static void resetStoreSyncTimestamp(SQLiteDatabase database)
    {
        database.execSQL(RESET_STORE_SYNC_TIMESTAMP);
    }
}
