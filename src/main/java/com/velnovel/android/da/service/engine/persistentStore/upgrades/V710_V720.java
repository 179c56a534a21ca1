/*
 * Updates the plan tables in one transaction. It adds a device_count column to available_plan,
 * copies the current plan's cost into persistent_context, empties available_plan and
 * plan_cost_calculation, and resets the plan sync keys. The cost copy must run before the deletes,
 * because it reads available_plan. Any exception is logged and the whole transaction rolls back.
 */
package com.velnovel.android.da.service.engine.persistentStore.upgrades;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class V710_V720
{
    private static String TAG = "V710_V720";
    /**
     * A NOT NULL column added to an existing table needs a default, so every existing row gets 0.
     */
    private static String UPDATE_AVAILABLE_PLAN_TABLE = "ALTER TABLE `available_plan` ADD COLUMN `device_count` INTEGER NOT NULL DEFAULT 0;";
    /**
     * Copies the cost of each plan flagged is_my_plan = '1', replacing a stored my_plan_cost (key is
     * unique). With no such plan, nothing is inserted.
     */
    private static String UPDATE_PERSISTENT_CONTEXT_VALUE = "INSERT OR REPLACE INTO `persistent_context` (key, value) SELECT 'my_plan_cost', cost FROM `available_plan` WHERE is_my_plan = '1';";

    public static void performUpdates(Context context, SQLiteDatabase database)
    {
        database.beginTransaction();

        try
        {
            updateDatabaseSchema(database);
            clearAvailablePlansAndCalculations(database);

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
        // Statements run in list order, so the column is added before the cost insert.
        for (String sql : getDatabaseSchemaUpdates())
        {
            database.execSQL(sql);
        }
    }

    public static List<String> getDatabaseSchemaUpdates()
    {
        List<String> sql = new ArrayList<String>();
        sql.add(UPDATE_AVAILABLE_PLAN_TABLE);
        sql.add(UPDATE_PERSISTENT_CONTEXT_VALUE);

        return sql;
    }

    /**
     * Sets plan_request_last_modified_time to an empty string and the two other plan times to 0.
     * update only changes keys that already exist, so absent keys are not created.
     */
    private static void clearAvailablePlansAndCalculations(SQLiteDatabase database)
    {
        database.delete("available_plan", null, null);
        database.delete("plan_cost_calculation", null, null);

        ContentValues contentValues = new ContentValues();
        contentValues.put("value", "");
        database.update("persistent_context",
                contentValues,
                "key = ?",
                new String[]{"plan_request_last_modified_time"});


        ContentValues resetContentValues = new ContentValues();
        resetContentValues.put("value", 0L);
        database.update("persistent_context",
                resetContentValues,
                "key = ? OR key = ?",
                new String[]{"last_plan_prices_update_time", "last_check_for_new_available_plans_time"});
    }
}
