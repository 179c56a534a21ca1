/*
 * Creates the `checkin_milestone_item` table in one transaction, using the same flow as the other
 * upgrades: getDatabaseSchemaUpdates supplies the statements, updateDatabaseSchema runs them in
 * order, and performUpdates commits or rolls back. V750_V755 later drops this table with DROP
 * TABLE IF EXISTS.
 */
package com.velnovel.android.da.service.engine.persistentStore.upgrades;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class V740_V750
{
    private static String			    TAG					= "V740_V750";
    
    /**
     * `checkin_milestone_id` is both NOT NULL and UNIQUE, so each milestone id can appear in at
     * most one row. A second insert with the same id fails with a constraint error instead of
     * adding a duplicate.
     */
    private static String               CREATE_TABLE_CHECKIN_MILESTONE_ITEM = "CREATE TABLE `checkin_milestone_item` (" 
                                                                            + "`checkin_milestone_id` INTEGER NOT NULL , "
                                                                            + "`checkins` INTEGER , "
                                                                            + "`collected` INTEGER , "
                                                                            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT , "
                                                                            + "`points_max` INTEGER , "
                                                                            + "`points_min` INTEGER , "
                                                                            + "`type` VARCHAR , "
                                                                            + " UNIQUE (`checkin_milestone_id`)" 
                                                                            + ");";

    
    public static void performUpdates(Context inApplicationContext, SQLiteDatabase inSQLiteDatabase)
    {
        // The CREATE statement runs inside this transaction. If it throws, for example because the
        // table already exists, nothing is committed.
        inSQLiteDatabase.beginTransaction();

        try
        {
            updateDatabaseSchema(inSQLiteDatabase);
            inSQLiteDatabase.setTransactionSuccessful();
        }
        catch (Exception exception)
        {          
            // A failure is only logged here. The caller gets no exception and cannot tell that the
            // table is missing.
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
     * Holds only the single CREATE statement; any statement added later runs after it, in the
     * order added.
     */
    public static List<String> getDatabaseSchemaUpdates()
    {
        List<String> databaseUpdates = new ArrayList<String>();
        
        databaseUpdates.add(CREATE_TABLE_CHECKIN_MILESTONE_ITEM);
        
        return databaseUpdates;
    }
}
