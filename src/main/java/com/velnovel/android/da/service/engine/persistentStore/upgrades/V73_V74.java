/*
 * Adds a `carrier` table to the SQLite database inside a single transaction. performUpdates opens
 * the transaction, updateDatabaseSchema runs each statement that getDatabaseSchemaUpdates returns,
 * in list order, and the transaction commits only if every statement runs without throwing.
 */
package com.velnovel.android.da.service.engine.persistentStore.upgrades;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class V73_V74 extends BaseUpgrade
{
    private static String			TAG								= "V73_V74";
        
    /**
     * There is no IF NOT EXISTS, so execSQL throws if `carrier` already exists, and the whole
     * upgrade rolls back. With AUTOINCREMENT, SQLite does not hand out the id of a deleted row
     * again.
     */
    private static String			CREATE_TABLE_APP_CARRIER		= "CREATE TABLE `carrier` ("
																            + "`timestamp` BIGINT , "
																            + "`tel_code` VARCHAR , "
																            + "`tel` VARCHAR , "
																            + "`iso_country` VARCHAR , "
																            + "`iso_lang` VARCHAR , "
																            + "`mobile_network_id` INTEGER , "
																            + "`name` VARCHAR , "
																            + "`sms` VARCHAR , "
																            + "`sms_payload` VARCHAR , "
																            + "`is_toll` SMALLINT , "
																            + "`is_recurring` SMALLINT , "
																            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT "
																            + ");";

    
    public static void performUpdates(Context inApplicationContext, SQLiteDatabase inSQLiteDatabase)
    {
        // If any statement throws, setTransactionSuccessful is skipped and endTransaction rolls
        // back every change made since this call.
        inSQLiteDatabase.beginTransaction();

        try
        {
            updateDatabaseSchema(inSQLiteDatabase);
            inSQLiteDatabase.setTransactionSuccessful();
        }
        catch (Exception exception)
        {          
            // The exception is logged but not rethrown, so the caller returns normally whether or
            // not the table was created.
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
     * A new list is built on each call, and the order of the add calls is the order in which
     * execSQL runs the statements.
     */
    public static List<String> getDatabaseSchemaUpdates()
    {
        List<String> databaseUpdates = new ArrayList<String>();

        databaseUpdates.add(CREATE_TABLE_APP_CARRIER);
        
        return databaseUpdates;
    }
}
