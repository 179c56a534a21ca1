/*
 * Adds telephony tracking to the store in one transaction: a phone_number table, a telephony_log
 * table, a phone_number_id column on usage and a unique index on telephony_log. performUpdates
 * runs the statements from getDatabaseSchemaUpdates unconditionally and in list order. If any
 * statement fails, setTransactionSuccessful is skipped, so endTransaction rolls back the whole set
 * and the error is only logged.
 */
package com.velnovel.android.da.service.engine.persistentStore.upgrades;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class V81_V82
{
    private static String TAG = V81_V82.class.getSimpleName();
	
	private static String CREATE_TABLE_PHONE_NUMBER = "CREATE TABLE `phone_number` " +
														"( " +
															"`country_iso` TEXT, " +
															"`area_code` TEXT, " +
															"`number` INTEGER, " +
															"`is_short_code` TINYINT, " + 
															"`is_toll_free` TINYINT, " +
															"`id` INTEGER PRIMARY KEY AUTOINCREMENT " +
														");";
	
	private static String CREATE_TABLE_TELEPHONY_LOG = "CREATE TABLE `telephony_log` " +
														"( " +
														"`usage_category` INTEGER, " +
														"`log_id` INTEGER, " +
														"`id` INTEGER PRIMARY KEY AUTOINCREMENT " +
														");";
	
	private static String UPDATE_USAGE_TABLE = "ALTER TABLE `usage` ADD COLUMN `phone_number_id` INTEGER";
	/**
	 * Makes each (usage_category, log_id) pair unique, so inserting a second row with the same
	 * pair fails with a constraint error.
	 */
	private static String ALTER_TABLE_TELEPHONY_LOG_ADD_UNIQUE_INDEX = "CREATE UNIQUE INDEX `telephony_log_unique_index` " +
																		"ON `telephony_log` ( `usage_category`, `log_id` );";
																	
    
    public static void performUpdates(Context inContext,
                                      SQLiteDatabase inDatabase)
    {        
        inDatabase.beginTransaction();
        
        try
        {
        	updateDatabaseSchema(inDatabase);
            
            inDatabase.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            Log.e(TAG, Log.format("Error [%s]", ex.getMessage()));
        }
        finally
        {
            inDatabase.endTransaction();
        }
    }
    
    private static void updateDatabaseSchema(SQLiteDatabase inDatabase)
    {
        for (String sql : getDatabaseSchemaUpdates())
        {
            inDatabase.execSQL(sql);
        }
    }
    
    public static List<String> getDatabaseSchemaUpdates()
    {
        List<String> sqlStatements = new ArrayList<String>();
        
        sqlStatements.add(CREATE_TABLE_PHONE_NUMBER);
        sqlStatements.add(CREATE_TABLE_TELEPHONY_LOG);
        sqlStatements.add(UPDATE_USAGE_TABLE);
        // The index statement comes after CREATE_TABLE_TELEPHONY_LOG because the telephony_log
        // table must already exist when the index is built.
        sqlStatements.add(ALTER_TABLE_TELEPHONY_LOG_ADD_UNIQUE_INDEX);
                
        return sqlStatements;
    }
}
