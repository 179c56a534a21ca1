package com.velnovel.android.da.service.engine.persistentStore.legacy;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.service.engine.common.utils.AppVersionController;
import com.velnovel.android.da.service.engine.persistentStore.entities.UpgradeMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the legacy packages table into holders that pair each row's AppVersion with the
 * UpgradeMapping built from the same row.
 */
public final class LegacyPackageController extends LegacyBaseController
{
    /**
     * 23 is the log tag length limit Android enforces on older releases; this class name is
     * exactly that long.
     */
    private static final String LOG_TAG = StringUtil.left("LegacyPackageController", 23);

    /**
     * Load Packages from the DB
     *
     * @param legacyPackageManager Package manager used to resolve the market type
     * @param legacyDB Database reference
     * @return List of packages
     */
    public static List<UpgradeMappingHolder> loadPackages(PackageManager legacyPackageManager, SQLiteDatabase legacyDB)
    {
        /* Define the return list */
        List<UpgradeMappingHolder> appVersionHolders = new ArrayList<UpgradeMappingHolder>();

        /* Init the query */
        Cursor legacyCursor = null;
        // Any exception ends the whole load. Rows already read stay in the list and later rows are
        // dropped. The caller always gets a list, never null, with rows in ascending id order.
        try
        {
            /* Construct the query */
            String sql = "SELECT * FROM packages ORDER BY id ASC";

            /* Execute the query */
            legacyCursor = legacyDB.rawQuery(sql, null);

            /* If the cursor is valid, query succeeded */
            if (legacyCursor != null && legacyCursor.moveToFirst())
            {
                /* Build the column map */
                Map<String, Integer> columnFields = mapColumnIndexes(legacyCursor);

                /* Loop all Packages */
                do
                {
                    /* Instantiate a new AppVersion */
                    AppVersion appVersion = new AppVersion();

                    /* New App */
                    App app = new App();

                    // If a column is missing from the cursor, get() returns null and unboxing it
                    // throws, which ends the load at this row.
                    app.setUid(legacyCursor.getInt(columnFields.get("uid")));
                    app.setPackageName(legacyCursor.getString(columnFields.get("package_name")));
                    app.setDisplayName(legacyCursor.getString(columnFields.get("app_name")));

                    appVersion.setApp(app);

                    /* If the version_string is null, the value should be -1 */
                    String versionString = legacyCursor.getString(columnFields.get("version"));
                    if (versionString == null)
                    {
                        versionString = "-1";
                    }

                    appVersion.setVersionString(versionString);
                    // The locale is the device default at load time; nothing in the legacy row
                    // sets it.
                    appVersion.setLocale(Locale.getDefault().toString());
                    // The localized name is a copy of app_name, so both names start out equal.
                    appVersion.setLocalizedDisplayName(app.getDisplayName());

                    /* Get the market type */
                    AppVersionController.updateMarketType(legacyPackageManager, app.getPackageName(), appVersion);

                    /* Build the objects upgrade mapping */
                    UpgradeMapping upgradeMapping = buildUpgradeMapping(legacyCursor,
                                                                        columnFields,
                                                                        "package_id",
                                                                        "id",
                                                                        null);

                    /* Create the holder */
                    UpgradeMappingHolder appVersionHolder = new UpgradeMappingHolder();
                    appVersionHolder.value = appVersion;
                    appVersionHolder.mapping = upgradeMapping;

                    /* Add to our List */
                    appVersionHolders.add(appVersionHolder);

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
        /* Return the Packages list */
        return appVersionHolders;
    }
}
