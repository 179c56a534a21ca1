/*
 * Reads every legacy operator row (its id, plan id and mcc/mnc codes) into UpgradeMappingHolders.
 * Each holder holds a MobileNetwork built from mcc and mnc, plus two mappings. importOperators
 * then fills the first mapping with the stored network's id and saves the second unchanged.
 */
package com.velnovel.android.da.service.engine.persistentStore.legacy;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.service.engine.persistentStore.entities.UpgradeMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LegacyOperatorController extends LegacyBaseController
{
    private static final String logTag = StringUtil.left("LegacyOperatorController", 23);

    public static List<UpgradeMappingHolder> loadLegacyOperators(SQLiteDatabase pDatabase)
    {
        List<UpgradeMappingHolder> result = new ArrayList<UpgradeMappingHolder>();

        Cursor cursor = null;
        try
        {
            // Only these four columns are selected, so the column map and the builders below can
            // refer only to these names.
            final String query = "SELECT _id,plan_id,mcc,mnc FROM operators";

            // Query the data
            cursor = pDatabase.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst())
            {
                Map<String, Integer> legacyCols = mapColumnIndexes(cursor);
                do
                {
                    MobileNetwork legacyMobileNetwork = readMobileNetwork(cursor, legacyCols, "mcc", "mnc");

                    // mapping ties the operator's _id to a mobile network. altMapping ties the
                    // same _id to the row's legacy plan, passing plan_id as the extra column.
                    UpgradeMapping upgradeMapping = buildUpgradeMapping(cursor, legacyCols, "operator_id_mobile_network_id", "_id", null);
                    UpgradeMapping altUpgradeMapping = buildUpgradeMapping(cursor, legacyCols, "operator_id_legacy_plan_id", "_id", "plan_id");

                    UpgradeMappingHolder holder = new UpgradeMappingHolder();
                    holder.value = legacyMobileNetwork;
                    holder.mapping = upgradeMapping;
                    holder.altMapping = altUpgradeMapping;

                    result.add(holder);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception E)
        {
            // Errors are only logged: holders built before the failure are returned, and an empty
            // table gives an empty list.
            Log.e(logTag, E.toString());
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }
}
