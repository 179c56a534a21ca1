/*
 * Brings the store up to schema version 72 in two phases. The synchronous performUpdates only
 * flags, inside a transaction, that an async upgrade to 72 is required; performAsyncUpdates later
 * does the data work. The async phase fills in localized_display_name and locale for app_version
 * rows that have both null. It takes them from a sibling row of the same app and version_string,
 * else falls back to the app's display or package name, then reopens recent check-ins and rewinds
 * the reporter's start time. Progress goes through static fields set by startAsyncUpgradeProgress
 * and cleared by finishAsyncUpgradeProgress, so those calls must surround any
 * notifyAsyncUpgradeProgress call, which uses the stored helper.
 */
package com.velnovel.android.da.service.engine.persistentStore.upgrades;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreHelper;
import com.velnovel.android.da.service.engine.persistentStore.entities.CheckInStatusEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class V68_V72 extends BaseUpgrade
{
    private static String TAG = "V68_V72";

    // ------------------------------------------
    // Public methods
    // ------------------------------------------

    public static void performUpdates(Context context, SQLiteDatabase database)
    {
        // If the schema step throws, the exception is only logged and setTransactionSuccessful is
        // skipped, so endTransaction rolls back and the method still returns normally.
        database.beginTransaction();

        try
        {
            updateDatabaseSchema(database);

            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Log.e(TAG, Log.format("Error [%s]", e.getMessage()));
        }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * Returns false when no writable database is available or when the data phase throws, and true
     * otherwise. No outer transaction is opened here: updateAppVersionContent commits its own, so
     * its changes stay even if a later step fails.
     */
    public static boolean performAsyncUpdates(PersistentStoreHelper persistentStoreHelper)
    {
        boolean transactionSuccess = true;

        SQLiteDatabase database = persistentStoreHelper.getWritableDatabase();
        if (database != null)
        {
            try
            {
                updateDataContent(database, persistentStoreHelper);
            }
            catch (Exception e)
            {
                // Any exception, including a failed SQL statement, becomes a false result instead
                // of propagating to the caller.
                transactionSuccess = false;
                Log.e(TAG, Log.format("Error [%s]", e.getMessage()));
            }
        }
        else
        {
            transactionSuccess = false;
        }

        return transactionSuccess;
    }

    // ------------------------------------------
    // Private methods
    // ------------------------------------------

    private static void updateDatabaseSchema(SQLiteDatabase database)
    {
        // Indicate that the async upgrade is required
        setAsyncUpgradeRequired(database, 72);
    }

    /**
     * Order matters. Progress tracking starts first so notify calls have a helper, then
     * app_version rows are filled, then reporter state is reset, and progress reaches 100. Only
     * after all of that is the upgrade marked completed, so a throw in any earlier step skips
     * setAsyncUpgradeCompleted.
     */
    private static void updateDataContent(SQLiteDatabase database, PersistentStoreHelper persistentStoreHelper)
    {
        startAsyncUpgradeProgress(persistentStoreHelper);
        updateAppVersionContent(database);

        // Reset the reporter state variables to recover from version 5.1.0
        resetReporterStateVariablesToRecoverFrom5_1_0(database);

        finishAsyncUpgradeProgress();
        setAsyncUpgradeCompleted(database);
    }

    /**
     * Issues one UPDATE per app_id covering all of that app's listed row ids, inside a single
     * transaction that commits only if every statement succeeds. If one throws, endTransaction
     * rolls back and the exception propagates.
     */
    private static void updateAppVersionContent(SQLiteDatabase database)
    {
        SparseArray<AppVersionRecord> appVersionRecords = getAppVersionsToUpdate(database);

        // Counts apps, not rows. With nothing to fix, the loop is skipped and an empty transaction
        // commits.
        int totalFields = appVersionRecords.size();
        int fieldsUpdated = 0;

        // Perform updates to each app_version
        String locale = Locale.getDefault().toString();
        try
        {
            database.beginTransaction();

            for (int i = 0; i < totalFields; i++)
            {
                AppVersionRecord appVersionRecord = appVersionRecords.valueAt(i);

                // Apps for which no sibling supplied a locale, or whose sibling's locale was null,
                // get the device's default locale string, read once before the loop.
                if (StringUtil.isEmpty(appVersionRecord.locale))
                {
                    appVersionRecord.locale = locale;
                }

                // The display name falls back from the sibling's localized name to the app's
                // display_name, then package_name, then the literal U/A. Single quotes are doubled
                // so the name stays one SQL string literal. Example: ids 4 and 9 with display name
                // Bob's give SET localized_display_name='Bob''s',locale='en_US' WHERE id IN (4,9).
                database.execSQL(String.format(Constants.Query.NULL_UPDATE_TEMPLATE,
                        StringUtil.join(Arrays.asList(
                                String.format("%s='%s'",
                                        "localized_display_name",
                                        (appVersionRecord.localizedDisplayName != null
                                                ? appVersionRecord.localizedDisplayName
                                                : (appVersionRecord.displayName != null
                                                        ? appVersionRecord.displayName
                                                        : (appVersionRecord.packageName != null
                                                                ? appVersionRecord.packageName
                                                                : "U/A"))).replace("'", "''")),
                                String.format("%s='%s'",
                                        "locale",
                                        appVersionRecord.locale)),
                                ","),
                        StringUtil.join(appVersionRecord.appVersionIds, ","))
                        );

                // Progress is computed before the increment, so the first app reports 0 and the
                // last reports round((n-1)/n*99). For 4 apps that is 0, 25, 50 and 74; 100 comes
                // only from finishAsyncUpgradeProgress.
                notifyAsyncUpgradeProgress(calculatePercentageComplete(
                        fieldsUpdated,
                        totalFields,
                        (int) 0,
                        (int) 99
                        ));

                fieldsUpdated++;
            }

            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * Merges app_version rows that match on app_id, locale, localized display name, version
     * string, installer package (null treated as empty) and market_type. Each such row is mapped
     * to the lowest id in its group, and references in usage and app_installation_event are
     * repointed before the higher-id rows are deleted. Progress is reported at 60, 80, 90 and 99.
     */
    private static void deleteDuplicateAppVersions(SQLiteDatabase database)
    {
        // Create a table of from_id -> to_id mappings for duplicate entries
        database.execSQL(Constants.Query.DROP_DUPLICATE_MAPPING_TABLE);
        database.execSQL(Constants.Query.CREATE_DUPLICATE_MAPPING_TABLE);
        database.execSQL(Constants.Query.CREATE_DUPLICATE_MAPPING_INDEX);
        // Each row's mapping points to the smallest other matching id, which for the group's
        // lowest row is larger than itself. Removing from_id < to_id therefore leaves only rows to
        // merge into the minimum. Example: ids 3, 5 and 8 give 5->3 and 8->3, while 3->5 is
        // removed.
        database.execSQL(Constants.Query.DELETE_INVALID_MAPPINGS);

        notifyAsyncUpgradeProgress(60);

        // Perform updates for usage table
        database.execSQL(String.format(Constants.Query.UPDATE_APP_VERSIONS_TEMPLATE, "usage"));
        notifyAsyncUpgradeProgress(80);

        // Perform updates for app_installation_event table
        database.execSQL(String.format(Constants.Query.UPDATE_APP_VERSIONS_TEMPLATE, "app_installation_event"));
        notifyAsyncUpgradeProgress(90);

        // Delete all the relevant rows in the app_version table
        // Delete the mapping table
        database.execSQL(Constants.Query.DELETE_DUPLICATE_APP_VERSIONS);
        // The mapping table is dropped only after the delete, which reads its from_id list. Rows
        // are deleted only once both referencing tables have been repointed.
        database.execSQL(Constants.Query.DROP_DUPLICATE_MAPPING_TABLE);

        notifyAsyncUpgradeProgress(99);
    }

    /**
     * Marks Pending every reporter_check_in whose timestamp is at or after a cutoff, then sets
     * last_usage_report_time to that same instant and deletes last_usage_report_end_time.
     */
    private static void resetReporterStateVariablesToRecoverFrom5_1_0(SQLiteDatabase database)
    {
        // Change the state of checkins since the later of seven days ago and the reset date to 'Pending'
        long sevenDaysAgo = TimeUtils.clampDateToUtcStartOfDay(new Date()).getTime() - 604800000L; // 7 days in ms
        // The cutoff is the later of the fixed reset date and UTC midnight seven days ago, so
        // check-ins are never reopened further back than seven days. With today's UTC midnight T,
        // the cutoff is max(reset date, T - 604800000).
        long newDate = TimeUtils.getDateFromSqlTimestamp(REPORTER_STATE_RESET_DATE).getTime();
        newDate = (newDate < sevenDaysAgo ? sevenDaysAgo : newDate);
        // The cutoff is bound as epoch milliseconds here, while the start-time key below gets the
        // same instant as an SQL timestamp string.
        database.execSQL(English.format(Constants.Query.RESET_CHECKIN_STATE_TEMPLATE, CheckInStatusEnum.Pending.name(), newDate));

        // Force reporter to restart if reporter had gone beyond the date in question
        database.execSQL(String.format(Constants.Query.RESET_REPORTER_START_DATE_TEMPLATE,
                TimeUtils.getSqlTimestamp(new Date(newDate))));
        database.execSQL(Constants.Query.RESET_REPORTER_END_DATE);
    }

    // ------------------------------------------
    // Private data retrieval methods
    // ------------------------------------------

    private static SparseArray<AppVersionRecord> getAppVersionsToUpdate(SQLiteDatabase database)
    {
        // Starts from the apps whose rows need filling, then overlays the localized name and
        // locale found on a sibling row. A query error is logged and the records gathered so far
        // are returned, so the update may fall back to the app names for some apps.
        SparseArray<AppVersionRecord> appVersionRecords = getAppVersionsWithNulls(database);

        Cursor localizedValues = null;

        try
        {
            localizedValues = database.rawQuery(Constants.Query.FETCH_MATCHES, null);

            if (localizedValues != null && localizedValues.moveToFirst())
            {
                Map<String,Integer> availableColumns = getColumnIndexes(localizedValues);

                int app_id;
                String displayName, locale;

                do
                {
                    app_id = localizedValues.getInt(availableColumns.get("app_id"));
                    displayName = localizedValues.getString(availableColumns.get("localized_display_name"));
                    locale = localizedValues.getString(availableColumns.get("locale"));

                    // Only apps already collected get values. When an app has several distinct
                    // sibling name/locale pairs, the last row read wins for the whole app. A
                    // sibling whose own fields are null sets null here, which sends the update
                    // down the fallback chain.
                    AppVersionRecord appVersionRecord = appVersionRecords.get(app_id);

                    if (appVersionRecord != null)
                    {
                        appVersionRecord.localizedDisplayName = displayName;
                        appVersionRecord.locale = locale;
                    }
                }
                while (localizedValues.moveToNext());
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }
        finally
        {
            if (localizedValues != null)
            {
                localizedValues.close();
            }
        }

        return appVersionRecords;
    }

    /**
     * Collects every app_version row with both localized_display_name and locale null into one
     * record per app_id, listing its row ids. The app's display and package names come from the
     * joined app table and are null when no app row matches, because the join is a LEFT JOIN.
     * Errors are logged and a partial result is returned.
     */
    private static SparseArray<AppVersionRecord> getAppVersionsWithNulls(SQLiteDatabase database)
    {
        SparseArray<AppVersionRecord> appVersionRecords = new SparseArray<AppVersionRecord>();

        Cursor busyItems = null;

        try
        {
            busyItems = database.rawQuery(Constants.Query.FETCH_NULLS, null);

            if (busyItems != null && busyItems.moveToFirst())
            {
                Map<String,Integer> availableColumns = getColumnIndexes(busyItems);

                int app_id_col = availableColumns.get("app_id");
                int app_version_col = availableColumns.get("id");
                int display_name_col = availableColumns.get("display_name");
                int package_name_col = availableColumns.get("package_name");

                int app_id;
                int app_version_id;
                String displayName;
                String packageName;

                AppVersionRecord appVersionRecord;

                do
                {
                    app_id = busyItems.getInt(app_id_col);
                    app_version_id = busyItems.getInt(app_version_col);
                    displayName = busyItems.getString(display_name_col);
                    packageName = busyItems.getString(package_name_col);

                    // The SparseArray keyed by app_id merges rows of the same app. The names come
                    // from the app table, so later rows overwrite them with the same values.
                    appVersionRecord = appVersionRecords.get(app_id);
                    if (appVersionRecord == null)
                    {
                        appVersionRecord = new AppVersionRecord();
                        appVersionRecords.put(app_id, appVersionRecord);
                    }

                    appVersionRecord.appVersionIds.add(app_version_id);
                    appVersionRecord.displayName = displayName;
                    appVersionRecord.packageName = packageName;
                }
                while (busyItems.moveToNext());
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }
        finally
        {
            if (busyItems != null)
            {
                busyItems.close();
            }
        }

        return appVersionRecords;
    }

    // ------------------------------------------
    // Progress notification methods
    // ------------------------------------------

    private static PersistentStoreHelper sPersistentStoreHelper;
    /**
     * Together with the helper above, holds the state of the current async run. sPercentage is a
     * high-water mark that only rises.
     */
    private static int sPercentage = 0;

    /**
     * Resets the high-water mark and reports 0 at once, so 0 is reported even when there are no
     * rows to update.
     */
    private static void startAsyncUpgradeProgress(PersistentStoreHelper persistentStoreHelper)
    {
        sPercentage = 0;
        sPersistentStoreHelper = persistentStoreHelper;
        sPersistentStoreHelper.notifyPersistentStoreMigrationProgress(sPercentage);
    }

    /**
     * Reports 100, which no later value can exceed, before clearing the helper that notify needs.
     */
    private static void finishAsyncUpgradeProgress()
    {
        notifyAsyncUpgradeProgress(100);
        sPersistentStoreHelper = null;
    }

    private static void notifyAsyncUpgradeProgress(int percentage)
    {
        // Only strictly higher values are passed on, so a repeated or smaller percentage, such as
        // a rounded value equal to the last one, is dropped.
        if (percentage > sPercentage)
        {
            sPercentage = percentage;
            sPersistentStoreHelper.notifyPersistentStoreMigrationProgress(sPercentage);

            Log.format("<--> notifyAsyncUpgradeProgress(%d)", sPercentage);
        }
    }

    /**
     * Scales inputPortion/totalPortion to 0..cap, rounding to nearest and clamping, then adds
     * bias, so results span bias to bias+cap. Example: 3 of 8 with cap 99 gives round(37.125) =
     * 37.
     */
    private static int calculatePercentageComplete(int inputPortion, int totalPortion, int bias, int cap)
    {
        return Math.min(
                Math.max(
                        ((int) Math.round(((double) inputPortion / totalPortion) * cap)),
                        0),
                cap) + bias;
    }

    // ------------------------------------------
    // Private classes
    // ------------------------------------------

    private final static class Constants
    {
        public static class Query
        {
            public static final String CREATE_DUPLICATE_MAPPING_INDEX =
                    "CREATE INDEX idx_from_id ON app_version_mapping (from_id)";
            public static final String CREATE_DUPLICATE_MAPPING_TABLE =
                    "CREATE TABLE app_version_mapping AS SELECT"
                            + " av.id from_id,"
                            + " MIN(av2.id) to_id"
                            + " FROM app_version av, app_version av2"
                            + " WHERE av.app_id = av2.app_id"
                            + " AND av.locale = av2.locale"
                            + " AND av.localized_display_name = av2.localized_display_name"
                            + " AND av.version_string = av2.version_string"
                            + " AND COALESCE(av.installer_package, '') = COALESCE(av2.installer_package, '')"
                            + " AND av.market_type = av2.market_type"
                            + " AND av.id <> av2.id"
                            + " GROUP BY 1";
            public static final String DROP_DUPLICATE_MAPPING_TABLE =
                    "DROP TABLE IF EXISTS app_version_mapping";
            /**
             * Repoints app_version_id through the mapping. COALESCE keeps the current id when the
             * subquery finds no mapping and yields NULL.
             */
            public static final String UPDATE_APP_VERSIONS_TEMPLATE =
                    "UPDATE %s SET "
                            + "app_version_id = COALESCE("
                            + "(SELECT to_id FROM app_version_mapping"
                            + " WHERE from_id = app_version_id)"
                            + ", app_version_id"
                            + ")";
            public static final String DELETE_INVALID_MAPPINGS =
                    "DELETE FROM app_version_mapping" +
                            " where from_id < to_id";
            public static final String DELETE_DUPLICATE_APP_VERSIONS =
                    "DELETE FROM app_version" +
                            " WHERE id" +
                            " IN (SELECT from_id FROM app_version_mapping)";
            public static final String RESET_REPORTER_START_DATE_TEMPLATE =
                    "UPDATE persistent_context SET value = '%s' where key = 'last_usage_report_time'";
            public static final String RESET_REPORTER_END_DATE =
                    "DELETE FROM persistent_context where key = 'last_usage_report_end_time'";
            public static final String RESET_CHECKIN_STATE_TEMPLATE =
                    "UPDATE reporter_check_in SET status = '%s' where timestamp >= %d";
            public static final String NULL_UPDATE_TEMPLATE =
                    "UPDATE app_version SET %s WHERE id IN (%s)";
            /**
             * Pairs each row missing both fields with every other row of the same app_id and
             * version_string. It returns distinct app_id, name and locale triples taken from the
             * sibling row.
             */
            public static final String FETCH_MATCHES =
                    "SELECT av.app_id AS app_id"
                            + ", av2.localized_display_name AS localized_display_name"
                            + ", av2.locale AS locale"
                            + " FROM"
                            + " app_version av, (SELECT * FROM app_version) av2"
                            + " WHERE av.id <> av2.id"
                            + " AND av.app_id = av2.app_id"
                            + " AND av.version_string = av2.version_string"
                            + " AND av.localized_display_name IS NULL"
                            + " AND av.locale IS NULL"
                            + " GROUP BY 1, 2, 3";
            public static final String FETCH_NULLS =
                    "SELECT"
                            + " av.id AS id"
                            + ", av.app_id AS app_id"
                            + ", av.version_string AS version_string"
                            + ", a.package_name AS package_name"
                            + ", a.display_name AS display_name"
                            + " FROM app_version AS av"
                            + " LEFT JOIN app AS a ON av.app_id=a.id"
                            + " WHERE localized_display_name is null"
                            + " and locale is null"
                            + " ORDER BY av.app_id";
        }
    } /* End: Constants */

    /**
     * Parsed with getDateFromSqlTimestamp and used as the cutoff only when it is later than seven
     * days ago.
     */
    private static final String REPORTER_STATE_RESET_DATE = "2015-01-21 00:00:00.0";

    /**
     * One record per app_id. appVersionIds lists every row updated together, and the name fields
     * feed the fallback chain in updateAppVersionContent.
     */
    private static final class AppVersionRecord
    {
        public List<Integer> appVersionIds;
        public String localizedDisplayName;
        public String locale;
        public String displayName;
        public String packageName;

        public AppVersionRecord()
        {
            appVersionIds = new ArrayList<Integer>();
        }
    } /* End: AppVersionRecord */
}
