/*
 * Shrinks the usage database in three ways: summing plan usage rows into hourly or daily totals,
 * deleting usage before a time, and deleting usage stats that ended before a time. A collapse
 * walks in week-long chunks from a stored or earliest start time up to the cutoff. Each chunk is
 * grouped into usage_trim in a scratch database, then the originals are deleted and the sums
 * copied back in one transaction. The reached time is then saved to persistent_context so a later
 * run resumes there. Each public operation sets the shared trimming flag while it runs and clears
 * it and any stop request when done; both flags are accessed only through synchronized static
 * methods.
 */
package com.velnovel.android.da.service.engine.persistentStore.trim;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.format.DateUtils;

import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreHelper;

import java.util.Date;

public final class UsageTrimmer extends UsageTrimBase
{
    /**
     * Guarded by the class lock through the synchronized accessors. CollapseManager reads it to
     * decide whether a stop request applies.
     */
    private static boolean trimming      = false;
    /**
     * Checked twice per collapse chunk and cleared at the end of every operation.
     */
    private static boolean stopRequested = false;

    private static String  logTag                    = "UsageTableTrim";
    private static String  trimTableName             = "usage_trim";
    private static String  usageTableName            = "usage";

    private static String  dropTrimTableSql          = "DROP TABLE IF EXISTS '" + trimTableName + "';";
    private static String  createTrimTableSql        = "CREATE TABLE " + trimTableName + " (" + "app_version_id INTEGER, "
                                                             + "wifi_network_id INTEGER, " + "timestamp BIGINT, "
                                                             + "usage_category INTEGER, "
                                                             + "screen_session_id INTEGER, "
                                                             + "radio_access_technology INTEGER, "
                                                             + "plan_config_id INTEGER, " + "location_id INTEGER, "
                                                             + "mobile_network_id INTEGER, " + "flags TINYINT, "
                                                             + "ingress_usage BIGINT, " + "egress_usage BIGINT, "
                                                             + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                                             + "time_zone_offset INTEGER, " + "backfill_period INTEGER" + ");";

    /**
     * Default (hourly) grouping. Rows with plan_config_id > 0 and usage_category 0 in [start, end)
     * that share timestamp, location, app version, flags, plan, mobile network and category are
     * summed into one row. Wifi network and screen session become NULL, radio access technology
     * becomes 0, and backfill period takes the maximum.
     */
    private static String  selectUsageSql            = "select sum(ingress_usage) as ingress_usage, sum(egress_usage) as egress_usage, "
                                                             + " app_version_id, NULL as wifi_network_id, timestamp, usage_category, NULL as screen_session_id, 0 as radio_access_technology, plan_config_id, location_id, mobile_network_id, flags, time_zone_offset, MAX(backfill_period) as backfill_period"
                                                             + " from usage" +
                                                             // only select the
                                                             // records to be
                                                             // collapsed
                                                             " where plan_config_id > 0 and usage_category = 0 and timestamp >= %d and timestamp < %d"
                                                             + " group by location_id, timestamp, app_version_id, flags, plan_config_id, mobile_network_id, usage_category";
    /**
     * Daily grouping moves each timestamp to the start of its local day: add the offset, floor to
     * a multiple of 86400000, then subtract the offset. With an offset of 3600000, a timestamp of
     * 90000000 becomes 93600000, then 86400000, then 82800000. Location also becomes NULL.
     */
    private static String  selectDailyUsageSql       = "select sum(ingress_usage) as ingress_usage, sum(egress_usage) as egress_usage, "
                                                             + " app_version_id, NULL as wifi_network_id, (timestamp + (%d)) / 86400000 * 86400000 - (%d) as timestamp, usage_category, NULL as screen_session_id, 0 as radio_access_technology, plan_config_id, NULL as location_id, mobile_network_id, flags, time_zone_offset, MAX(backfill_period) as backfill_period"
                                                             + " from usage" +
                                                             // only select the
                                                             // records to be
                                                             // collapsed
                                                             " where plan_config_id > 0 and usage_category = 0 and timestamp >= %d and timestamp < %d"
                                                             + " group by (timestamp + (%d)) / 86400000 * 86400000 - (%d), app_version_id, flags, plan_config_id, mobile_network_id, usage_category";

    /**
     * The id column is not in the list, so the destination table supplies it for each copied row.
     */
    private static String  insertTrimSql             = "insert into %s (ingress_usage, egress_usage, app_version_id, wifi_network_id, timestamp, usage_category, screen_session_id, radio_access_technology, plan_config_id, location_id, mobile_network_id, flags, time_zone_offset, backfill_period)"
                                                             + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

    /**
     * Its conditions match the select queries, so exactly the rows that were summed for a range
     * are deleted and replaced by their sums.
     */
    private static String  deletePlanUsageSql        = "delete from usage where plan_config_id > 0 and usage_category = 0 "
                                                             + "and timestamp >= %d and timestamp < %d";

    /**
     * Unlike the collapse delete, this one ignores plan and category.
     */
    private static String  deleteUsageRangeSql       = "delete from usage where timestamp >= %d and timestamp < %d";

    /**
     * Column order matches insertTrimSql, so copyRows can bind by cursor position.
     */
    private static String  selectTrimmedSql          = "select ingress_usage, egress_usage, app_version_id, wifi_network_id,"
                                                             + " timestamp, usage_category, screen_session_id,"
                                                             + " radio_access_technology, plan_config_id, location_id, mobile_network_id, flags, time_zone_offset, backfill_period"
                                                             + " from usage_trim";

    private static String  clearTrimTableSql         = "delete from usage_trim";
    private static String  selectContextSql          = "select value from persistent_context where key like '%s' ";
    /**
     * Earliest timestamp over all category 0 usage, whatever the plan; used when no collapse
     * progress is stored.
     */
    private static String  selectEarliestUsageSql    = "select min(timestamp) from usage where usage.usage_category = 0";
    private static String  deleteUsageStatSql        = "delete from usage_stat where end_time < %d";
    /**
     * Stores the reached collapse time under the given key, replacing any earlier value.
     */
    private static String  upsertContextSql          = "INSERT OR REPLACE INTO persistent_context(key,value) VALUES('%s', '%d')";
    private static String  tempDatabaseName          = "mdm_temp.db";

    /**
     * Delete the temporary database
     * 
     * @param context The context.
     */
    private static void deleteTempDatabase(Context context)
    {
        context.deleteDatabase(tempDatabaseName);
    }

    /**
     * Copy the specified range of usage to the trim table
     * 
     * @param startTimeMillis Start time in milliseconds.
     * @param endTimeMillis End time in milliseconds.
     * @param version Interval (hourly, daily)
     */
    private static void copyUsageRange(final SQLiteDatabase sourceDb, final SQLiteDatabase destDb, final long startTimeMillis,
            final long endTimeMillis, final int version)
    {
        Cursor selectUsageCursor = null;

        // Select query for the appropriate interval
        switch (version)
        {
        // Only 2 selects daily grouping; any other value uses the hourly query.
        case 2:
            // The offset is multiplied by 1000 before being added to millisecond timestamps.
            long timeZoneOffset = TimeUtils.getTimeZoneOffset() * 1000L;
            // The offset fills the first, second, fifth and sixth placeholders, and the range
            // fills the third and fourth.
            selectUsageCursor = sourceDb.rawQuery(English.format(selectDailyUsageSql,
                                                                 timeZoneOffset,
                                                                 timeZoneOffset,
                                                                 startTimeMillis,
                                                                 endTimeMillis,
                                                                 timeZoneOffset,
                                                                 timeZoneOffset),
                                                  null);
            break;
        default:
            selectUsageCursor = sourceDb.rawQuery(English.format(selectUsageSql, startTimeMillis, endTimeMillis), null);
            break;
        }

        copyRows(selectUsageCursor, destDb, trimTableName);
    }

    /**
     * Copies rows from a cursor into the given table of a database
     * 
     * @param cursor The cursor
     * @param destDb The destination database
     * @param tableName The destination table
     */
    private static void copyRows(final Cursor cursor, final SQLiteDatabase destDb, String tableName)
    {
        // A null or empty cursor inserts nothing. Rows go in within one transaction on destDb, so
        // a failure midway rolls back every row from this call.
        if (cursor != null && cursor.moveToFirst())
        {
            String sql = English.format(insertTrimSql, tableName);
            SQLiteStatement insertUsageStatement = destDb.compileStatement(sql);

            int ingressUsageIndex;
            int egressUsageIndex;
            int appVersionIdIndex;
            int wifiNetworkIdIndex;
            int timestampIndex;
            int usageCategoryIndex;
            int screenSessionIndex;
            int rATIndex;
            int planConfigIndex;
            int locationIdIndex;
            int mobileNetworkIdIndex;
            int flagsIndex;
            int timeZoneOffsetIndex;
            int backfillPeriodIndex;

            ingressUsageIndex = cursor.getColumnIndex("ingress_usage");
            egressUsageIndex = cursor.getColumnIndex("egress_usage");
            appVersionIdIndex = cursor.getColumnIndex("app_version_id");
            wifiNetworkIdIndex = cursor.getColumnIndex("wifi_network_id");
            timestampIndex = cursor.getColumnIndex("timestamp");
            usageCategoryIndex = cursor.getColumnIndex("usage_category");
            screenSessionIndex = cursor.getColumnIndex("screen_session_id");
            rATIndex = cursor.getColumnIndex("radio_access_technology");
            planConfigIndex = cursor.getColumnIndex("plan_config_id");
            locationIdIndex = cursor.getColumnIndex("location_id");
            mobileNetworkIdIndex = cursor.getColumnIndex("mobile_network_id");
            flagsIndex = cursor.getColumnIndex("flags");
            timeZoneOffsetIndex = cursor.getColumnIndex("time_zone_offset");
            backfillPeriodIndex = cursor.getColumnIndex("backfill_period");

            // Values are bound to parameter cursorIndex + 1. This only works because every source
            // query lists its 14 columns in the same order as insertTrimSql.
            int[] columnIndices =
            {
                    ingressUsageIndex, egressUsageIndex, appVersionIdIndex, wifiNetworkIdIndex,
                    timestampIndex, usageCategoryIndex, screenSessionIndex, rATIndex,
                    planConfigIndex, locationIdIndex, mobileNetworkIdIndex, flagsIndex,
                    timeZoneOffsetIndex, backfillPeriodIndex
            };

            destDb.beginTransaction();
            try
            {
            do
            {
                insertUsageStatement.clearBindings();

                int index;
                for (int i = 0; i < columnIndices.length; i++)
                {
                    index = columnIndices[i];
                    
                    if (cursor.isNull(index))
                    {
                        insertUsageStatement.bindNull(index + 1);
                    }
                    else
                    {
                        // Every column, including the summed usage, is read and written as a long.
                        insertUsageStatement.bindLong(index + 1, cursor.getLong(index));
                    }
                }
                insertUsageStatement.execute();
                
            } while (cursor.moveToNext());

            destDb.setTransactionSuccessful();
            }
            finally
            {
                destDb.endTransaction();
                insertUsageStatement.close();
                cursor.close();
            }
        }
        if (cursor != null)
            cursor.close();
    }

    /**
     * Copy the trimmed rows from the trim table to the usage table.
     * 
     * @param sourceDb The source (temp) SqlLite database.
     * @param destDb The destination.
     */
    private static void copyTrimmedRows(SQLiteDatabase sourceDb, SQLiteDatabase destDb)
    {
        // Reads the whole of usage_trim, so the caller clears that table after each chunk to avoid
        // copying rows twice.
        copyRows(sourceDb.rawQuery(selectTrimmedSql, null), destDb, usageTableName);
    }

    /**
     * Read the next_hourly_collapse_start_time or next_daily_collapse_start_time context.
     * 
     * @param database The database object.
     * @param version Hourly or daily.
     * @return The collapse start time.
     */
    private static long getCollapseStart(final SQLiteDatabase database, final int version)
    {
        String collapseStartTimeKey = null;

        // Version 2 maps to the daily key and any other value to the hourly key, matching
        // copyUsageRange and the progress write in performCollapse2.
        switch (version)
        {
        case 2:
            collapseStartTimeKey = "next_daily_collapse_start_time";
            break;
        default:
            collapseStartTimeKey = "next_hourly_collapse_start_time";
            break;
        }

        // Check what the next start time should be
        long collapseStartTimeMillis = readContextLong(database, collapseStartTimeKey);

        // Readjust the start time if it's unset or in the future.
        if (collapseStartTimeMillis == 0 || collapseStartTimeMillis > System.currentTimeMillis())
        {
            Cursor selectEarliestUsageCursor = null;

            try
            {
                selectEarliestUsageCursor = database.rawQuery(selectEarliestUsageSql, null);

                // Earliest usage was found
                if (selectEarliestUsageCursor != null && selectEarliestUsageCursor.moveToFirst())
                {
                    // If this query fails, the stored value stays as it was. When that value is 0,
                    // performCollapse2 returns false.
                    collapseStartTimeMillis = selectEarliestUsageCursor.getLong(0);
                }
            }
            catch (Exception e)
            {
                Log.e(logTag, e.toString());
            }
            finally
            {
                if (selectEarliestUsageCursor != null)
                {
                    selectEarliestUsageCursor.close();
                }
            }
        }

        return collapseStartTimeMillis;
    }

    /**
     * Read a persistent context value as a long.
     * 
     * @param database The database object.
     * @param key The context key.
     * @return The stored value, or 0 if it could not be read.
     */
    private static long readContextLong(final SQLiteDatabase database, final String key)
    {
        Cursor contextCursor = null;
        long returnVal = 0;

        try
        {
            contextCursor = database.rawQuery(English.format(selectContextSql, key), null);

            // Start time for next collapse was found
            if (contextCursor != null && contextCursor.moveToFirst())
            {
                // Returns 0 when no row matches or the query throws; the first matching row is
                // used.
                returnVal = contextCursor.getLong(0);
            }
        }
        catch (Exception e)
        {
            Log.e(logTag, e.toString());
        }
        finally
        {
            if (contextCursor != null)
            {
                contextCursor.close();
            }
        }
        return returnVal;
    }

    /**
     * Perform collapse.
     * 
     * @param persistentStoreHelper Database helper
     * @param version The version to be collapsed.
     * @param collapseBeforeTimeMillis Collapse usage before this time, in milliseconds.
     * @return True if the operation was successful
     */
    public static boolean performCollapse2(PersistentStoreHelper persistentStoreHelper,
                                           final int version,
                                           final long collapseBeforeTimeMillis)
    {
        Date startDate = new Date();
        StringBuilder logBuilder = new StringBuilder("--> performCollapse(). Start time: ").append(startDate);

        // Fetch databases
        final SQLiteDatabase usageDatabase = persistentStoreHelper.getWritableDatabase();
        // Each collapse opens its own scratch database file. It is deleted again when the range
        // check fails and in the finally block.
        TempDatabaseHelper tempDatabaseHelper = new TempDatabaseHelper(persistentStoreHelper.context, tempDatabaseName);
        final SQLiteDatabase tempDatabase = tempDatabaseHelper.getWritableDatabase();

        if (null == usageDatabase || null == tempDatabase)
        {
            return false;
        }

        // Comes from stored progress, or from the earliest usage when the progress is unset or in
        // the future.
        long startTimeMillis = getCollapseStart(usageDatabase, version);

        // More than one day must lie before the cutoff. With the start at day 10 00:00 and the
        // cutoff at day 11 00:00, nothing runs and false is returned.
        if (0 == startTimeMillis
                || collapseBeforeTimeMillis <= startTimeMillis + DateUtils.DAY_IN_MILLIS)
        {
            tempDatabase.close();
            tempDatabaseHelper.close();
            deleteTempDatabase(persistentStoreHelper.context);
            return false;
        }

        try
        {
            setTrimming(true);

            // Create the trim table in the temp database
            tempDatabase.execSQL(dropTrimTableSql);
            tempDatabase.execSQL(createTrimTableSql);

            // Progress is counted in whole weeks. Ten weeks of backlog gives 10, and after three
            // chunks the percentage below is 300, that is 30.0% in tenths.
            long totalIntervalsToTrim = (collapseBeforeTimeMillis - startTimeMillis) / DateUtils.WEEK_IN_MILLIS;
            long intervalsTrimmed = 0;
            int oldPercentage = 0;

            // Loop through week-long intervals from startTimeMillis to
            // collapseBeforeTimeMillis and consolidate the usage rows.
            for (long secondsTrimmed = 0; startTimeMillis < collapseBeforeTimeMillis; startTimeMillis = startTimeMillis
                    + DateUtils.WEEK_IN_MILLIS)
            {
                // Sum the usage into the temp database
                secondsTrimmed = Math.min(startTimeMillis + DateUtils.WEEK_IN_MILLIS,
                                          collapseBeforeTimeMillis);
                // Each chunk ends a week later or at the cutoff, whichever comes first, so the
                // last chunk may be shorter.
                copyUsageRange(usageDatabase, tempDatabase, startTimeMillis, secondsTrimmed, version);

                // Stopping here leaves the source rows untouched; the partly filled scratch table
                // is discarded with the temp database.
                if (isStopRequested())
                {
                    break;
                }

                // Deletion and copy-back share one transaction, so originals are never removed
                // without their sums being written.
                usageDatabase.beginTransaction();
                try
                {

                // Delete the source usage from the full database
                usageDatabase.execSQL(English.format(deletePlanUsageSql, startTimeMillis, secondsTrimmed));

                // Move the summed rows back into the real table
                copyTrimmedRows(tempDatabase, usageDatabase);
                usageDatabase.setTransactionSuccessful();
                }
                finally
                {
                    usageDatabase.endTransaction();
                }

                // Cleared so that the next chunk's copy-back reads only its own sums.
                tempDatabase.execSQL(clearTrimTableSql);

                String key = null;

                switch (version)
                {
                case 2:
                    key = "next_daily_collapse_start_time";
                    break;
                default:
                    key = "next_hourly_collapse_start_time";
                    break;
                }

                // Saved after the chunk commits, so the next run starts at the end of the last
                // finished chunk.
                usageDatabase.execSQL(English.format(upsertContextSql, key, secondsTrimmed));

                intervalsTrimmed += 1;
                // Track the percentage trimmed
                int percentage = (int) (((float) intervalsTrimmed / (float) totalIntervalsToTrim) * 1000);
                if (percentage > oldPercentage)
                {
                    oldPercentage = percentage;
                    StringBuilder percentageLogBuilder = new StringBuilder("performAsyncCollapsing. Percentage: ").append(percentage / 10f).append("%");
                }

                // Stopping here comes after the progress write, so no chunk is left half done.
                if (isStopRequested())
                {
                    break;
                }

                // An interrupt during this pause lands in the catch below and makes the call
                // return false.
                Thread.sleep(50);
            }

            usageDatabase.execSQL(dropTrimTableSql);
        }
        catch (Exception e)
        {
            // Errors return false, yet the finally block still discards the temp database, clears
            // caches and resets both flags. Chunks committed before the error stay in place.
            Log.e(logTag, Log.format("Error [%s]", e.getMessage()));
            return false;
        }
        finally
        {
            if (tempDatabase.isOpen())
            {
                tempDatabase.close();
                tempDatabaseHelper.close();
            }

            deleteTempDatabase(persistentStoreHelper.context);
            // Runs on every exit after the range check, so caches are cleared even after an error.
            persistentStoreHelper.clearCaches();

            setStopRequested(false);
            setTrimming(false);

            new StringBuilder("<-- performCollapse(). End time: ").append(new Date());
        }

        return true;
    }

    /**
     * Perform usage trim.
     * 
     * @param persistentStoreHelper Database helper
     * @param beforeTimeMillis Delete usage before this time
     * @return True if the operation was successful
     */
    public static boolean performUsageTrim2(PersistentStoreHelper persistentStoreHelper, final long beforeTimeMillis)
    {
        Date startDate = new Date();
        StringBuilder logBuilder = new StringBuilder("--> performUsageTrim(). Start time: ").append(startDate);

        boolean returnVal = true;

        try
        {
            setTrimming(true);

            final SQLiteDatabase usageDatabase = persistentStoreHelper.getWritableDatabase();

            // Delete any usage before the given time
            usageDatabase.execSQL(English.format(deleteUsageRangeSql, 0L, beforeTimeMillis));
        }
        catch (SQLException e)
        {
            Log.e(logTag, "Caught an exception while deleting usage rows. ex: " + e.getMessage());
            returnVal = false;
        }
        finally
        {
            persistentStoreHelper.clearCaches();
            setStopRequested(false);
            setTrimming(false);
        }

        return returnVal;
    }

    /**
     * Perform usage stat trim.
     * 
     * @param persistentStoreHelper Database helper
     * @param beforeTimeMillis Delete usage stats that ended before this time
     * @return True if the operation was successful
     */
    public static boolean performUsageStatTrim2(PersistentStoreHelper persistentStoreHelper, final long beforeTimeMillis)
    {
        Date startDate = new Date();
        StringBuilder logBuilder = new StringBuilder("--> performUsageStatTrim(). Start time: ").append(startDate);

        boolean returnVal = true;

        try
        {
            setTrimming(true);

            final SQLiteDatabase usageDatabase = persistentStoreHelper.getWritableDatabase();

            // Delete any usage stats that ended before the given time
            usageDatabase.execSQL(English.format(deleteUsageStatSql, beforeTimeMillis));
        }
        catch (SQLException e)
        {
            Log.e(logTag, "Caught an exception while deleting usage_stat rows. ex: " + e.getMessage());
            returnVal = false;
        }
        finally
        {
            persistentStoreHelper.clearCaches();
            setStopRequested(false);
            setTrimming(false);
        }

        return returnVal;
    }

    public synchronized static boolean isTrimming()
    {
        return UsageTrimmer.trimming;
    }

    private synchronized static void setTrimming(boolean trimming)
    {
        UsageTrimmer.trimming = trimming;
    }

    private synchronized static boolean isStopRequested()
    {
        return UsageTrimmer.stopRequested;
    }

    /**
     * Public so that CollapseManager.requestStopTrimming can set it; a running collapse sees it at
     * its next check.
     */
    public synchronized static void setStopRequested(boolean stopRequested)
    {
        UsageTrimmer.stopRequested = stopRequested;
    }
}
