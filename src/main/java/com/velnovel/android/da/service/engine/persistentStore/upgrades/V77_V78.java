/*
 * Creates the `zero_rated_time_slot` table in one transaction. performUpdates runs the statement
 * from getDatabaseSchemaUpdates and then calls updateDataContent, which is empty, before
 * committing.
 */
package com.velnovel.android.da.service.engine.persistentStore.upgrades;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class V77_V78
{
    private static String TAG = "V77_V78";   

    /**
     * Every column except `id` is NOT NULL, so an insert that leaves out `start_time`, `duration`,
     * `days` or `plan_config_id` fails. There is no IF NOT EXISTS, so the statement throws if the
     * table already exists.
     */
    private static String CREATE_TABLE_ZERO_RATED_TIME_SLOT = "CREATE TABLE `zero_rated_time_slot` ("
            + "`start_time` INTEGER NOT NULL, "
            + "`duration` INTEGER NOT NULL, "
            + "`days` INTEGER NOT NULL, "
            + "`plan_config_id` INTEGER NOT NULL, "
            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT "
            + ");";
    
    public static void performUpdates(Context inApplicationContext, SQLiteDatabase inSQLiteDatabase)
    {
        inSQLiteDatabase.beginTransaction();

        try {
            updateDatabaseSchema(inSQLiteDatabase);
            // This call adds nothing, because updateDataContent has an empty body.
            updateDataContent(inSQLiteDatabase);
            inSQLiteDatabase.setTransactionSuccessful();
            
        } catch (Exception exception) {          
            // Any failure is logged only, and the caller continues as if the upgrade had
            // succeeded.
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
        
        databaseUpdates.add(CREATE_TABLE_ZERO_RATED_TIME_SLOT);
        
        return databaseUpdates;
    }
    
    /**
     * Has no statements, so only the CREATE TABLE is committed.
     */
    private static void updateDataContent(SQLiteDatabase inSQLiteDatabase)
    {
       
    }
}
