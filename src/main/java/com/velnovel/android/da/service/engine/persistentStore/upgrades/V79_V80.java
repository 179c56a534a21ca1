/*
 * Runs no statements: getDatabaseSchemaUpdates returns an empty list, so the loop in
 * updateDatabaseSchema does nothing and the transaction commits with no changes.
 */
package com.velnovel.android.da.service.engine.persistentStore.upgrades;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class V79_V80
{
    private static String TAG = "V79_V80";   

    /**
     * A transaction is still opened and committed even though it contains no statements.
     */
    public static void performUpdates(Context inApplicationContext, SQLiteDatabase inSQLiteDatabase)
    {
        inSQLiteDatabase.beginTransaction();

        try {
            updateDatabaseSchema(inSQLiteDatabase);
            inSQLiteDatabase.setTransactionSuccessful();
            
        } catch (Exception exception) {          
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
    
    /**
     * Returns an empty list. Statements added here would run in the order they are added, inside
     * performUpdates' transaction.
     */
    public static List<String> getDatabaseSchemaUpdates()
    {
        List<String> databaseUpdates = new ArrayList<String>();
        
        return databaseUpdates;
    }
}
