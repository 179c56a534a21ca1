/*
 * Moves check-in metric send states from the mdm_preferences shared preferences into one bitmask
 * stored under internal_metrics_mask in persistent_context. It then executes the SQL text of one
 * MccMncTuple per mobile_network row, all in a single transaction. Each of the seven preference
 * keys maps to a CheckInMetric bit, set when the stored state is Sent or Expired and cleared
 * otherwise. The async phase does no data work and only reports whether a writable database
 * exists.
 */
package com.velnovel.android.da.service.engine.persistentStore.upgrades;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.metrics.flags.CheckInMetric;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreHelper;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.data.MccMncTuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class V72_V73 extends BaseUpgrade
{
    private static final String SYNC_INSERT_OR_REPLACE_MASK_TEMPLATE =
            "INSERT OR REPLACE INTO persistent_context(key,value)"
                    + " VALUES('internal_metrics_mask', '%d')"
            ;
    private static final String FETCH_MOBILE_NETWORKS =
            "SELECT id,mcc,mnc"
                    + " FROM mobile_network"
            ;
    /**
     * Stored preference ints are matched against ordinal(): Sent is 2 and Expired is 3. An absent
     * key reads as 0, the same as Unset.
     */
    private enum SendState
    {
        // Do not change the ordering of these
        Unset,
        Set,
        Sent,
        Expired,
    }
    private static PersistentStoreHelper sPersistentStoreHelper;

    private static String TAG = "V72_V73";

    // ------------------------------------------
    // Public methods
    // ------------------------------------------

    public static void performUpdates(Context context, SQLiteDatabase database)
    {
        // On any exception the error is logged and the transaction rolls back, so neither the mask
        // nor the network statements are kept.
        database.beginTransaction();

        try
        {
            updateDatabaseSchema(database);
            updateDataContent(database, context);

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
     * Returns true whenever a writable database is obtained; nothing else is done.
     */
    public static boolean performAsyncUpdates(PersistentStoreHelper persistentStoreHelper)
    {
        boolean transactionSuccess = true;

        SQLiteDatabase database = persistentStoreHelper.getWritableDatabase();
        if (database != null)
        {
            // No-op at this stage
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
        // Currently no-op
    }

    private static void updateDataContent(SQLiteDatabase database, Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE);

        // Starts from 0, so bits for keys that are absent or not yet sent stay 0, and the clearing
        // branch has no effect in this sequence.
        int metricsMask = 0;
        // Build the metrics mask from the stored send states
        metricsMask = updateMetricsMaskFromSPValue(metricsMask,
                "configured_within_24h",
                preferences);
        metricsMask = updateMetricsMaskFromSPValue(metricsMask,
                "configured_within_3d",
                preferences);
        metricsMask = updateMetricsMaskFromSPValue(metricsMask,
                "sp_configured_within_24h",
                preferences);
        metricsMask = updateMetricsMaskFromSPValue(metricsMask,
                "sp_configured_within_3d",
                preferences);
        metricsMask = updateMetricsMaskFromSPValue(metricsMask,
                "sp_convert",
                preferences);
        metricsMask = updateMetricsMaskFromSPValue(metricsMask,
                "returned_within_7_days",
                preferences);
        metricsMask = updateMetricsMaskFromSPValue(metricsMask,
                "installed_for_28_days",
                preferences);

        // INSERT OR REPLACE stores the mask as a decimal string; for example, metric bits 1 and 4
        // set give '5'.
        database.execSQL(String.format(SYNC_INSERT_OR_REPLACE_MASK_TEMPLATE, metricsMask));

        // Each tuple's toString is executed as a statement. Rows for which MccMncTuple.newInstance
        // returned null were already skipped.
        for (MccMncTuple tuple : getMobileNetworksToUpdate(database))
        {
            database.execSQL(tuple.toString());
        }
    }

    /**
     * Maps the key to a CheckInMetric, and an unknown key leaves the mask unchanged. Example: with
     * Sent (2) stored for returned_within_7_days, RETURNED_7D's bit is ORed in; with Set (1) it is
     * cleared.
     */
    private static int updateMetricsMaskFromSPValue(int metricsMask, String preferenceKey, SharedPreferences preferences)
    {
        CheckInMetric metric = null;

        if ("configured_within_24h".equals(preferenceKey)) {
            metric = CheckInMetric.PLAN_24HOUR;
        } else if ("configured_within_3d".equals(preferenceKey)) {
            metric = CheckInMetric.PLAN_3D;
        } else if ("sp_configured_within_24h".equals(preferenceKey)) {
            metric = CheckInMetric.SP_CONFIG_24H;
        } else if ("sp_configured_within_3d".equals(preferenceKey)) {
            metric = CheckInMetric.SP_CONFIG_3D;
        } else if ("sp_convert".equals(preferenceKey)) {
            metric = CheckInMetric.SP_CONVERT;
        } else if ("returned_within_7_days".equals(preferenceKey)) {
            metric = CheckInMetric.RETURNED_7D;
        } else if ("installed_for_28_days".equals(preferenceKey)) {
            metric = CheckInMetric.INSTALLED_28D;
        }

        if (metric != null)
        {
            // Reads the int twice with default 0. A non-int value stored under the key makes
            // getInt throw ClassCastException, which rolls back the whole transaction.
            boolean sendState = (preferences.getInt(preferenceKey, 0) == SendState.Expired.ordinal())
                    || (preferences.getInt(preferenceKey, 0) == SendState.Sent.ordinal());
            if (sendState)
            {
                metricsMask |= metric.bit;
            }
            else
            {
                metricsMask &= ~metric.bit;
            }
        }

        return metricsMask;
    }

    // ------------------------------------------
    // Private data retrieval methods
    // ------------------------------------------

    private static List<MccMncTuple> getMobileNetworksToUpdate(SQLiteDatabase database)
    {
        // Reads id, mcc and mnc for every mobile_network row. A query error is logged and the
        // tuples built so far are returned, so the transaction can still commit with a partial
        // list.
        List<MccMncTuple> mobileNetworkIds = new ArrayList<MccMncTuple>();

        Cursor busyItems = null;

        try
        {
            busyItems = database.rawQuery(FETCH_MOBILE_NETWORKS, null);

            if (busyItems != null && busyItems.moveToFirst())
            {
                Map<String,Integer> availableColumns = getColumnIndexes(busyItems);

                int id_index = availableColumns.get("id");
                int mcc_index = availableColumns.get("mcc");
                int mnc_index = availableColumns.get("mnc");

                MccMncTuple tuple = null;

                do
                {
                    tuple = MccMncTuple.newInstance(busyItems.getInt(id_index),
                            busyItems.getString(mcc_index),
                            busyItems.getString(mnc_index));

                    if (tuple != null) {
                        mobileNetworkIds.add(tuple);
                    }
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

        return mobileNetworkIds;
    }
}
