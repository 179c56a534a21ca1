package com.velnovel.android.da.service.engine.persistentStore.legacy;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.sdk.entities.WifiNetwork;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.service.engine.persistentStore.entities.UpgradeMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Used for loading legacy wifi networks from the database
 */
public final class LegacyWifiNetworkController extends LegacyBaseController
{
    /**
     * 23 is the Android log tag length limit; this class name is longer than that.
     */
    private static final String LOG_TAG = StringUtil.left("LegacyWifiNetworkController",
                                                          23);

    /**
     * Load wifi networks from the DB
     *
     * @param database Database reference
     * @return List of wifi networks
     */
    public static List<UpgradeMappingHolder> loadWifiNetworks(SQLiteDatabase database)
    {
        /* Define the return list */
        List<UpgradeMappingHolder> wifiNetworks = new ArrayList<UpgradeMappingHolder>();

        /* Init the query */
        Cursor legacyCursor = null;
        // An exception ends the load and the networks read so far are returned, so a missing wifi
        // table yields an empty list.
        try
        {
            /* construct the query */
            String sql = "SELECT * FROM wifi";

            /* Execute the query */
            legacyCursor = database.rawQuery(sql, null);

            /* If the cursor is valid, query succeeded */
            if (legacyCursor != null && legacyCursor.moveToFirst())
            {
                /* Build the column map */
                Map<String, Integer> columnFields = mapColumnIndexes(legacyCursor);

                /* Loop all WifiNetworks */
                do
                {
                    /* Instantiate a new WifiNetwork */
                    WifiNetwork wifiNetwork = new WifiNetwork();

                    // If a column is missing from the cursor, get() returns null and unboxing
                    // throws, ending the load at this row.
                    final int bssid = columnFields.get("bssid");
                    final int ssid = columnFields.get("ssid");

                    // A null bssid becomes the all-zero MAC string, so the network never holds a
                    // null bssid.
                    if (legacyCursor.isNull(bssid))
                    {
                        wifiNetwork.setBssid("00:00:00:00:00:00");
                    }
                    else
                    {
                        wifiNetwork.setBssid(legacyCursor.getString(bssid));
                    }
                    // A null ssid becomes the empty string.
                    if (legacyCursor.isNull(ssid))
                    {
                        wifiNetwork.setSsid("");
                    }
                    else
                    {
                        wifiNetwork.setSsid(legacyCursor.getString(ssid));
                    }

                    // Only the text "true", in any case, marks the network public; null or
                    // anything else gives false.
                    wifiNetwork.setIsPublic(Boolean.parseBoolean(legacyCursor.getString(columnFields.get("public"))));

                    /* Build the objects upgrade mapping */
                    UpgradeMapping upgradeMapping = buildUpgradeMapping(legacyCursor,
                                                                        columnFields,
                                                                        "wifi_id",
                                                                        "id",
                                                                        null);

                    /* Create the holder */
                    UpgradeMappingHolder wifiNetworkHolder = new UpgradeMappingHolder();
                    // The value and mapping come from the same row, which keeps each network
                    // paired with its legacy row.
                    wifiNetworkHolder.value = wifiNetwork;
                    wifiNetworkHolder.mapping = upgradeMapping;

                    /* Add to our List */
                    wifiNetworks.add(wifiNetworkHolder);

                } while (legacyCursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            /* Log the exception */
            Log.e(LOG_TAG, e.toString());
        }
        finally
        {
            /* Close the cursor */
            if (legacyCursor != null)
                legacyCursor.close();
        }
        /* Return the WifiNetworks list */
        return wifiNetworks;
    }

}
