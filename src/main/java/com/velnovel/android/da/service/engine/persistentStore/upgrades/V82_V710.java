/*
 * Adds tables for available plans, regions, plan cost calculations, store items and completed
 * surveys. It also adds voice_limit, text_limit and cost columns to both shared_plan_plan_config
 * and plan_config. performUpdates executes the list from getDatabaseSchemaUpdates in order inside
 * one transaction, without checking what already exists. If any statement throws, the transaction
 * is left unmarked, endTransaction rolls back all of the statements and the error is only logged.
 */
package com.velnovel.android.da.service.engine.persistentStore.upgrades;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class V82_V710
{
    private static String TAG = V82_V710.class.getSimpleName();
    
    /**
     * plan_id is UNIQUE, so a second row with the same plan_id is rejected with a constraint
     * error. Apart from the id, carrier_logo, is_valid, plan, plan_name and timestamp are the only
     * nullable columns.
     */
    private static String CREATE_TABLE_AVAILABLE_PLAN = "CREATE TABLE `available_plan` " +
    													"(" +
    														"`carrier_logo` VARCHAR , " +
    														"`carrier_name` VARCHAR NOT NULL , " +
    														"`cost` FLOAT NOT NULL , " +
    														"`data_limit` BIGINT NOT NULL , " +
    														"`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
    														"`is_my_plan` SMALLINT NOT NULL , " +
    														"`is_recommended` SMALLINT NOT NULL , " +
    														"`is_valid` SMALLINT , " +
    														"`last_recommended_priority` INTEGER NOT NULL , " +
    														"`mobile_subscriber_id` INTEGER NOT NULL , " +
    														"`recommended_priority` INTEGER NOT NULL , " +
    														"`plan` VARCHAR , " +
    														"`plan_id` VARCHAR NOT NULL , " +
    														"`plan_name` VARCHAR , " +
    														"`feature_score` INTEGER NOT NULL , " +
    														"`plan_price` FLOAT NOT NULL , " +
    														"`text_limit` BIGINT NOT NULL , " +
    														"`timestamp` VARCHAR , " +
    														"`voice_limit` BIGINT NOT NULL , " +
    														" UNIQUE (`plan_id`)" +
    													")";
    
    private static String CREATE_TABLE_AVAILABLE_REGION = "CREATE TABLE `available_region` " + 
    														"(" +
    														"`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
    														"`name` VARCHAR , " +
    														"`region_code` VARCHAR " +
    														");";
    
    /**
     * Creates the plan_cost_calculation table. available_plan_id is a plain NOT NULL integer with
     * no foreign key clause, and start_date, end_date and timestamp are stored as BIGINT.
     */
    private static String CREATE_TABLE_RECOMMENDED_PLAN = "CREATE TABLE `plan_cost_calculation` " +
    														"(" +
    														"`available_plan_id` INTEGER NOT NULL , " +
    														"`data_buffer` DOUBLE PRECISION NOT NULL , " +
    														"`data_overage_cost` FLOAT NOT NULL , " +
    														"`data_roaming_cost` FLOAT NOT NULL , " +
    														"`end_date` BIGINT NOT NULL , " +
    														"`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
    														"`actual_price` FLOAT NOT NULL , " +
    														"`start_date` BIGINT NOT NULL , " +
    														"`text_buffer` DOUBLE PRECISION NOT NULL , " +
    														"`text_long_distance_cost` FLOAT NOT NULL , " +
    														"`text_overage_cost` FLOAT NOT NULL , " +
    														"`text_roaming_cost` FLOAT NOT NULL , " +
    														"`timestamp` BIGINT NOT NULL , " +
    														"`voice_buffer` DOUBLE PRECISION NOT NULL , " +
    														"`voice_long_distance_cost` FLOAT NOT NULL , " +
    														"`voice_overage_cost` FLOAT NOT NULL , " +
    														"`voice_roaming_cost` FLOAT NOT NULL " +
    														");";
    
    /**
     * store_item_id is UNIQUE and separate from the autoincrement id, so each store item id can
     * appear only once.
     */
    private static String CREATE_TABLE_STORE_ITEM = "CREATE TABLE `store_item` " +
    												"(" +
														"`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
														"`store_item_id` INTEGER NOT NULL , " +
														"`title` VARCHAR NOT NULL , " +
														"`label` VARCHAR NOT NULL , " +
														"`icon_label` VARCHAR NOT NULL , " +
														"`price` INTEGER , " +
														"`limit` INTEGER , " +
														"UNIQUE (`store_item_id`)" +
													");";
    
    /**
     * survey_id is UNIQUE, so a survey can be recorded as completed only once in this table.
     */
    private static String CREATE_TABLE_COMPLETED_SURVEY = "CREATE TABLE `completed_survey` " +
    														"(" +
															"`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
															"`survey_id` INTEGER NOT NULL , " +
															"`timestamp` BIGINT NOT NULL , " + 
															"UNIQUE (`survey_id`)" +
    													");";
    
    /**
     * Uses one ALTER per column because SQLite's ADD COLUMN adds a single column per statement and
     * execSQL runs one statement. The NOT NULL columns need DEFAULT 0 so that rows already in the
     * table get a value.
     */
    private static String[] UPDATE_SHARED_PLAN_PLAN_CONFIG_TABLE = 
    	new String[] {"ALTER TABLE `shared_plan_plan_config` ADD COLUMN `voice_limit` INTEGER NOT NULL DEFAULT 0; ",
    				  "ALTER TABLE `shared_plan_plan_config` ADD COLUMN `text_limit` INTEGER NOT NULL DEFAULT 0; ",
    				  "ALTER TABLE `shared_plan_plan_config` ADD COLUMN `cost` FLOAT NOT NULL DEFAULT 0;" 
    	};
    
    /**
     * Adds the same three columns with the same defaults to plan_config.
     */
    private static String[] UPDATE_PLAN_CONFIG_TABLE = 
    	new String[] {"ALTER TABLE `plan_config` ADD COLUMN `voice_limit` INTEGER NOT NULL DEFAULT 0; ",
    				  "ALTER TABLE `plan_config` ADD COLUMN `text_limit` INTEGER NOT NULL DEFAULT 0; ",
    				  "ALTER TABLE `plan_config` ADD COLUMN `cost` FLOAT NOT NULL DEFAULT 0;" 
    	};
    
    
    public static void performUpdates(Context inContext, SQLiteDatabase inDatabase)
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
    
    /**
     * Builds a new list on each call: the five CREATE TABLE statements come first, then the six
     * ALTER statements.
     */
    public static List<String> getDatabaseSchemaUpdates()
    {
        List<String> sqlStatements = new ArrayList<String>();
        
        sqlStatements.add(CREATE_TABLE_AVAILABLE_PLAN);
        sqlStatements.add(CREATE_TABLE_AVAILABLE_REGION);
        sqlStatements.add(CREATE_TABLE_RECOMMENDED_PLAN);
        sqlStatements.add(CREATE_TABLE_STORE_ITEM);
        sqlStatements.add(CREATE_TABLE_COMPLETED_SURVEY);
        // Arrays.asList appends each ALTER as its own list entry, keeping the ALTERs after the
        // CREATE TABLE statements and in array order.
        sqlStatements.addAll(Arrays.asList(UPDATE_SHARED_PLAN_PLAN_CONFIG_TABLE));
        sqlStatements.addAll(Arrays.asList(UPDATE_PLAN_CONFIG_TABLE));
                
        return sqlStatements;
    }
}
