/*
 * Creates the `widget_config` table in one transaction, through the same flow of statement list,
 * execute loop, and commit or rollback that the other upgrades use.
 */
package com.velnovel.android.da.service.engine.persistentStore.upgrades;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class V78_V79
{
    private static String TAG = "V78_V79";   

    /**
     * `id` is declared INTEGER and made the PRIMARY KEY by a table constraint, so in SQLite it
     * aliases the rowid and is assigned when an insert omits it. Without AUTOINCREMENT, the id of
     * a deleted row can be handed out again.
     */
    private static String CREATE_TABLE_WIDGET_CONFIG = "CREATE TABLE `widget_config` ("
            + "`height` INTEGER , "
            + "`id` INTEGER , "
            + "`page` INTEGER , "
            + "`type` INTEGER , "
            + "`width` INTEGER , "
            + "PRIMARY KEY (`id`) "
            + ")";
   
    public static void performUpdates(Context inApplicationContext, SQLiteDatabase inSQLiteDatabase)
    {
        // If the CREATE throws, endTransaction rolls it back and the table does not exist
        // afterwards.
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
        
        databaseUpdates.add(CREATE_TABLE_WIDGET_CONFIG);
        
        return databaseUpdates;
    }
}
