/*
 * Upgrades the local SQLite store by adding an is_admin flag to shared_plan_device and then
 * correcting existing data, all in one transaction. performUpdates asks needsSchemaUpdate whether
 * the column is missing and runs the ALTER only in that case. It then runs the data passes, so the
 * column exists before updateSharedPlanAdmins writes to it. updateSharedPlanAdmins walks groups,
 * their users and their devices to set the flag. tryToFixPlanConfigErrors walks subscribers and
 * their groups to move plan configs onto a single group.
 */
package com.velnovel.android.da.service.engine.persistentStore.upgrades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.SharedPlanUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class V80_V81
{
    private static String TAG = V80_V81.class.getSimpleName();
    
    /**
     * The flag is added as NOT NULL DEFAULT 0, so every existing device row reads as non-admin
     * until updateSharedPlanAdmins sets it. SQLite needs a non-null default to add a NOT NULL
     * column to a table that already has rows.
     */
    private static String ALTER_TABLE_SHARED_PLAN_DEVICE = "ALTER TABLE `shared_plan_device` ADD COLUMN `is_admin` SMALLINT NOT NULL DEFAULT 0";
    
    public static void performUpdates(Context inContext,
                                      SQLiteDatabase inDatabase)
    {
        // The schema step and both data passes share this one transaction, which commits only if
        // setTransactionSuccessful is reached before endTransaction.
        inDatabase.beginTransaction();
        
        try
        {
            // Update database schema only if necessary
            if (needsSchemaUpdate(inDatabase))
            {
                updateDatabaseSchema(inDatabase);
            }
            
            // Runs whether or not the ALTER was needed, so the data passes also run when the
            // column already existed.
            updateDataContent(inDatabase);
            
            inDatabase.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            // A failure in any step lands here before setTransactionSuccessful, so endTransaction
            // rolls back every change. The error is logged and not rethrown to the caller.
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
     * Builds a new list on each call, and updateDatabaseSchema executes it in order. Here the list
     * holds only the single ALTER statement.
     */
    public static List<String> getDatabaseSchemaUpdates()
    {
        List<String> sqlStatements = new ArrayList<String>();
        
        sqlStatements.add(ALTER_TABLE_SHARED_PLAN_DEVICE);
                
        return sqlStatements;
    }
    
    private static void updateDataContent(SQLiteDatabase inDatabase)
    {
        // Mark the admin devices of each shared plan group
        updateSharedPlanAdmins(inDatabase);
        
        // Move plan configs of mobile subscribers that belong to several shared plan groups onto a single group
        tryToFixPlanConfigErrors(inDatabase);
    }
    
    /**
     * Queries shared_plan_device with all columns and checks the cursor's column names;
     * getColumnIndex returns -1 when is_admin is absent, which means the ALTER is needed. If the
     * query throws an SQLException, for example because the table is missing, the error is logged
     * and false is returned, so the ALTER is skipped.
     */
    private static boolean needsSchemaUpdate(SQLiteDatabase inDatabase)
    {
        boolean needsSchemaUpdate = false;
        
        Cursor c = null;
        
        try
        {
            // 1. Table SharedPlanDevice
            c = inDatabase.query("shared_plan_device", null, null, null, null, null, null);
            if (c.getColumnIndex("is_admin") == -1)
            {
                needsSchemaUpdate = true;
            }
        }
        catch (SQLException ex)
        {
            Log.e(TAG, "Error while fetching table shared_plan_device", ex);
        }
        finally
        {
            if (c != null)
                c.close();
        }
        
        return needsSchemaUpdate;
    }
    
    /**
     * Marks admin devices by walking three nested cursors: each group, the users whose
     * shared_plan_group_id matches that group, and each of those users' devices. For every device,
     * SharedPlanUtil.isSharedPlanAdmin receives the group's hashed admin password, its server
     * group id and the device's server_device_id. When it returns true, that device row gets
     * is_admin set. Devices that fail the check are not written and keep their current value.
     */
    @SuppressWarnings("deprecation")
    private static void updateSharedPlanAdmins(SQLiteDatabase inDatabase)
    {
        Cursor groups = null, users = null, devices = null;
        
        try
        {
            ContentValues values = new ContentValues();
            // ContentValues binds the Boolean true as 1 in SQLite, and this one instance is reused
            // for every matching device.
            values.put("is_admin", true);
            
            groups = inDatabase.query("shared_plan_group", new String[]
            {
                    "id", "server_group_id", "hashed_admin_password"
            }, null, null, null, null, null);
            
            if (groups != null)
            {
                // Update each shared plan group and their admin devices
                int groupId;
                String hashedPassword, serverGroupId;
                
                while (groups.moveToNext())
                {
                    // Cache group data in memory
                    hashedPassword = groups.getString(groups.getColumnIndex("hashed_admin_password"));
                    serverGroupId = groups.getString(groups.getColumnIndex("server_group_id"));
                    groupId = groups.getInt(groups.getColumnIndex("id"));
                    
                    users = inDatabase.query("shared_plan_user", new String[]
                    {
                            "id"
                    }, "shared_plan_group_id = ?", new String[]
                    {
                        String.valueOf(groupId)
                    }, null, null, null);
                    
                    if (users != null)
                    {
                        int userId;
                        while (users.moveToNext())
                        {
                            userId = users.getInt(users.getColumnIndex("id"));
                            
                            devices = inDatabase.query("shared_plan_device", new String[]
                            {
                                    "id", "server_device_id"
                            }, "shared_plan_user_id = ?", new String[]
                            {
                                    String.valueOf(userId)
                            }, null, null, null);
                            
                            if (devices != null)
                            {
                                int sharedPlanDeviceId;
                                while (devices.moveToNext())
                                {
                                    if (SharedPlanUtil.isSharedPlanAdmin(hashedPassword, serverGroupId, devices.getString(devices.getColumnIndex("server_device_id"))))
                                    {
                                        // Update admin status for this device
                                        sharedPlanDeviceId = devices.getInt(devices.getColumnIndex("id"));
                                        inDatabase.update("shared_plan_device", values, "id = ?", new String[]
                                        {
                                            String.valueOf(sharedPlanDeviceId)
                                        });
                                    }
                                }
                                
                                // Each user's device cursor is closed once its rows are read,
                                // before the next user's query replaces the reference.
                                SafeCloseCursor(devices);
                            }
                        }
                        
                        SafeCloseCursor(users);
                    }
                }
            }
        }
        finally
        {
            // Closes whatever cursors are still referenced when the loops end or an exception
            // escapes. The exception is not caught here, so it reaches performUpdates and rolls
            // back the transaction.
            if (groups != null)
                groups.close();
            if (users != null)
                users.close();
            if (devices != null)
                devices.close();
        }
    }
        
    /**
     * For each mobile subscriber, finds its shared plan groups whose server_group_id is exactly 32
     * characters long. When more than one such group exists, every plan config of those groups is
     * moved onto the group with the lowest id. Groups with a null or differently sized server id
     * are skipped: they are not counted and their plan configs stay where they are.
     */
    @SuppressWarnings("deprecation")
    private static void tryToFixPlanConfigErrors(SQLiteDatabase inDatabase)
    {
        Cursor mobileSubscriber = null, sharedPlanGroups = null, sharedPlanPlanConfigs = null;
        try
        {
            mobileSubscriber = inDatabase.query("mobile_subscriber", new String[]
            {
                "id"
            }, null, null, null, null, null);
            
            if (mobileSubscriber != null)
            {
                int mobileSubscriberId, groupId, planConfigId, groupCount, minId;
                String serverGroupId;
                
                while (mobileSubscriber.moveToNext())
                {
                    mobileSubscriberId = mobileSubscriber.getInt(mobileSubscriber.getColumnIndex("id"));
                    
                    Log.format("    mobileSubscriberId [%d]", mobileSubscriberId);
                    
                    sharedPlanGroups = inDatabase.query("shared_plan_group", new String[]
                    {
                            "id", "server_group_id"
                    }, "mobile_subscriber_id = ?", new String[]
                    {
                        String.valueOf(mobileSubscriberId)
                    }, null, null, null, null);
                    
                    if (sharedPlanGroups != null)
                    {
                        groupCount = 0;
                        // Starting at Integer.MAX_VALUE makes the first qualifying group id become
                        // the minimum. The value is written only when at least two groups
                        // qualified, so MAX_VALUE itself is never stored.
                        minId = Integer.MAX_VALUE;
                        // Collects plan config ids across all qualifying groups of this
                        // subscriber; the Set drops any id seen twice.
                        Set<Integer> planConfigIds = new HashSet<Integer>();
                        
                        while (sharedPlanGroups.moveToNext())
                        {
                            groupId = sharedPlanGroups.getInt(sharedPlanGroups.getColumnIndex("id"));
                            serverGroupId = sharedPlanGroups.getString(sharedPlanGroups.getColumnIndex("server_group_id"));
                            
                            Log.format("    groupId [%d], serverGroupId [%s]", groupId, serverGroupId);
                            
                            if (serverGroupId != null && serverGroupId.length() == 32)
                            {
                                // Step 1: Retrieve all plan configs for the group
                                sharedPlanPlanConfigs = inDatabase.query("shared_plan_plan_config", new String[]
                                {
                                    "id"
                                }, "shared_plan_group_id = ?", new String[]
                                {
                                    String.valueOf(groupId)
                                }, null, null, null, null);
                                
                                if (sharedPlanPlanConfigs != null)
                                {
                                    while (sharedPlanPlanConfigs.moveToNext())
                                    {
                                        planConfigId = sharedPlanPlanConfigs.getInt(sharedPlanPlanConfigs.getColumnIndex("id"));
                                        
                                        // Cache the plan config ids in memory
                                        planConfigIds.add(planConfigId);
                                        
                                        Log.format("    planConfigId [%d]", planConfigId);
                                    }
                                    
                                    SafeCloseCursor(sharedPlanPlanConfigs);
                                }
                                
                                // Step 2: Progressively get the min group id
                                minId = Math.min(minId, groupId);
                                
                                Log.format("    minGroupId [%d]", minId);
                                
                                groupCount++;
                                
                                Log.format("    groupCount [%d]", groupCount);
                            }
                        }
                        // Closes this subscriber's group cursor before the next subscriber's query
                        // reuses the reference.
                        SafeCloseCursor(sharedPlanGroups);
                        
                        // Step 3: Fix potential collisions
                        if (groupCount > 1) // This means we have plans from different shared plan groups associated to this mobile subscriber, which needs fixing
                        {
                            // Example: groups 5 and 9 both have 32-character server ids, group 5
                            // owns config 11 and group 9 owns configs 14 and 15. groupCount is 2
                            // and minId is 5, so rows 11, 14 and 15 all get shared_plan_group_id
                            // 5, and row 11 is rewritten with the value it already had.
                            ContentValues values = new ContentValues();
                            values.put("shared_plan_group_id", minId);
                            
                            for (int cachedplanConfigId : planConfigIds)
                            {
                                inDatabase.update("shared_plan_plan_config", values, "id = ?", new String[]
                                {
                                    String.valueOf(cachedplanConfigId)
                                });
                                
                                Log.format("    updating(planConfigId [%d] with groupId [%d]", cachedplanConfigId, minId);
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            if (mobileSubscriber != null)
                mobileSubscriber.close();
            if (sharedPlanGroups != null)
                sharedPlanGroups.close();
            if (sharedPlanPlanConfigs != null)
                sharedPlanPlanConfigs.close();
        }
    }
    
    /**
     * Closes the cursor when it is not null. The loops call it so that each inner cursor is
     * released on every iteration.
     */
    private static void SafeCloseCursor(Cursor inCursor)
    {
        if (inCursor != null)
            inCursor.close();
    }
}
