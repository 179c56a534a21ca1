/*
 * Creates `zero_rated_app_rule`, rebuilds `wifi_network` by copying it into a new table and
 * renaming that table, and adds a unique index on the result. It then masks the `usage` flags and
 * deletes triggered alerts whose rule no longer exists. Schema and data steps share one
 * transaction, so either all of them apply or none do.
 */
package com.velnovel.android.da.service.engine.persistentStore.upgrades;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class V75_V76
{
    private static String			TAG										= "V75_V76";

    private static String			CREATE_TABLE_ZERO_RATED_APP_RULE        = "CREATE TABLE `zero_rated_app_rule` ("
                                                                                    + "`app_id` INTEGER NOT NULL , "
                                                                                    + "`plan_config_id` INTEGER NOT NULL , "
                                                                                    + "`id` INTEGER PRIMARY KEY AUTOINCREMENT "
                                                                                    + ");";

    /**
     * This defines the shape of the rebuilt `wifi_network`. `bssid` and `ssid` become NOT NULL,
     * and only four columns are kept.
     */
    private static String			CREATE_TEMP_WIFI_NETWORK_TABLE          = "CREATE TABLE `wifi_network_temp` ("
                                                                                    + "`bssid` VARCHAR NOT NULL , "
                                                                                    + "`ssid` VARCHAR NOT NULL , "
                                                                                    + "`id` INTEGER PRIMARY KEY AUTOINCREMENT , "
                                                                                    + "`is_public` SMALLINT"
                                                                                    + ");";

    /**
     * Copies `id` explicitly, so every row keeps its old id. An old row with a NULL `ssid` or
     * `bssid` breaks the NOT NULL rule, making the insert fail and the whole upgrade roll back.
     */
    private static String			COPY_WIFI_NETWORK_TABLE                 = "INSERT INTO 'wifi_network_temp' ('id', 'ssid', 'bssid', 'is_public') SELECT id, ssid, bssid, is_public FROM wifi_network;";

    /**
     * The old table must be dropped before the rename, because the rename cannot target a name
     * that is still in use.
     */
    private static String			DROP_TABLE_WIFI_NETWORK                 = "DROP TABLE 'wifi_network';";

    private static String			RENAME_TEMP_WIFI_NETWORK_TABLE          = "ALTER TABLE 'wifi_network_temp' RENAME TO 'wifi_network';";

    /**
     * This must run after the rename because it names `wifi_network`. If the copied rows hold a
     * duplicate (bssid, ssid) pair, index creation fails and everything rolls back.
     */
    private static String			ALTER_TABLE_WIFI_NETWORK_ADD_UNIQUE_INDEX        = "CREATE UNIQUE INDEX `wifi_network_unique_index` ON `wifi_network` ( `bssid`, `ssid` );";

    /**
     * Keeps only the three lowest bits. For example, a flags value of 13 (binary 1101) becomes 5
     * (binary 101).
     */
    private static String			UPDATE_USAGE_FLAGS                      = "UPDATE 'usage' SET flags = flags & 7;";

    /**
     * Deletes triggered alerts whose `alert_rule_id` matches no `alert_rule` id. Under SQL NOT IN
     * rules, a row with a NULL `alert_rule_id` is not deleted.
     */
    private static String			DELETE_INVALID_ALERT_RULES              = "DELETE FROM 'triggered_alert' WHERE alert_rule_id NOT IN (SELECT id FROM 'alert_rule');";
    private static String			DELETE_INVALID_SHARED_PLAN_ALERT_RULES  = "DELETE FROM 'shared_plan_triggered_alert' WHERE shared_plan_alert_rule_id NOT IN (SELECT id FROM 'shared_plan_alert_rule');";

    public static void performUpdates(Context inApplicationContext, SQLiteDatabase inSQLiteDatabase)
    {
        inSQLiteDatabase.beginTransaction();

        try
        {
            updateDatabaseSchema(inSQLiteDatabase);
            // The data cleanup runs after the schema steps in the same transaction, so a failure
            // in either step discards both.
            updateDataContent(inSQLiteDatabase);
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

    /**
     * The order matters: create the temp table, copy into it, drop the old table, rename, then add
     * the index, since each step relies on the one before it.
     */
    public static List<String> getDatabaseSchemaUpdates()
    {
        List<String> databaseUpdates = new ArrayList<String>();

        databaseUpdates.add(CREATE_TABLE_ZERO_RATED_APP_RULE);
        databaseUpdates.add(CREATE_TEMP_WIFI_NETWORK_TABLE);
        databaseUpdates.add(COPY_WIFI_NETWORK_TABLE);
        databaseUpdates.add(DROP_TABLE_WIFI_NETWORK);
        databaseUpdates.add(RENAME_TEMP_WIFI_NETWORK_TABLE);
        databaseUpdates.add(ALTER_TABLE_WIFI_NETWORK_ADD_UNIQUE_INDEX);

        return databaseUpdates;
    }

    /**
     * Runs three data statements, each of which changes only rows that match its condition.
     */
    private static void updateDataContent(SQLiteDatabase inSQLiteDatabase)
    {
        inSQLiteDatabase.execSQL(UPDATE_USAGE_FLAGS);
        inSQLiteDatabase.execSQL(DELETE_INVALID_ALERT_RULES);
        inSQLiteDatabase.execSQL(DELETE_INVALID_SHARED_PLAN_ALERT_RULES);
    }
}
