/*
 * Renames the persistent_context key next_trim_start_time to next_hourly_collapse_start_time and
 * keeps its value. It runs inside one transaction, which is logged and rolled back if the
 * statement throws.
 */
package com.velnovel.android.da.service.engine.persistentStore.upgrades;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class V720_V730
{
    private static String TAG = "V720_V730";
    /**
     * With no old key this changes nothing. If key is unique and the new key already exists, the
     * UPDATE fails and the rename is rolled back.
     */
    private static String UPDATE_PERSISTENT_CONTEXT_VALUE = "UPDATE persistent_context SET key = 'next_hourly_collapse_start_time' WHERE key = 'next_trim_start_time';";

    public static void performUpdates(Context context, SQLiteDatabase database)
    {
        database.beginTransaction();

        try
        {
            updateDatabaseSchema(database);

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

    public static List<String> getDatabaseSchemaUpdates()
    {
        List<String> sql = new ArrayList<String>();
        sql.add(UPDATE_PERSISTENT_CONTEXT_VALUE);

        return sql;
    }
}
