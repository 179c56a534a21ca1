/*
 * Reads every row of the legacy location table, in id order, into UpgradeMappingHolders. Each
 * holder holds a Location built from the latitude, longitude and granularity columns, plus a
 * "location_id" mapping keyed by the row's id column. importLocations later matches these against
 * stored locations or bulk-inserts them.
 */
package com.velnovel.android.da.service.engine.persistentStore.legacy;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.service.engine.persistentStore.entities.UpgradeMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LegacyLocationController extends LegacyBaseController
{
    /**
     * Cut to 23 characters, the length Android holds log tags to.
     */
    private static final String logTag = StringUtil.left("LegacyLocationController", 23);

    public static List<UpgradeMappingHolder> loadLegacyLocations(SQLiteDatabase pDatabase)
    {
        List<UpgradeMappingHolder> result = new ArrayList<UpgradeMappingHolder>();

        Cursor cursor = null;
        try
        {
            cursor = pDatabase.rawQuery("SELECT * FROM location ORDER BY id ASC", null);
            // An empty table yields an empty list; column indexes are resolved once per query and
            // reused for every row.
            if (cursor != null && cursor.moveToFirst())
            {
                Map<String, Integer> legacyCols = mapColumnIndexes(cursor);
                do
                {
                    Location legacyLocation = new Location();
                    legacyLocation.setLatitude(cursor.getInt(legacyCols.get("latitude")));
                    legacyLocation.setLongitude(cursor.getInt(legacyCols.get("longitude")));
                    legacyLocation.setGranularity(cursor.getInt(legacyCols.get("granularity")));

                    // The mapping's mapped id is left for importLocations to fill with a stored
                    // location id.
                    UpgradeMapping upgradeMapping = buildUpgradeMapping(cursor, legacyCols, "location_id", "id", null);

                    UpgradeMappingHolder holder = new UpgradeMappingHolder();
                    holder.value = legacyLocation;
                    holder.mapping = upgradeMapping;

                    result.add(holder);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception E)
        {
            // A failure partway through the cursor is only logged, so rows read before it are
            // still returned.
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
