/*
 * Migrates the local SQLite database from schema 67 to 68 in one transaction. It creates the
 * app_installation_event table, adds market and installer columns to app_version, resets two
 * wifi_network flags, and then fills the new app_version columns. Rows of app_version are grouped
 * by their app's package name, so AppVersionController.updateMarketType is asked once per package,
 * and one UPDATE is issued per package covering all of its version ids. The schema statements must
 * run before the content updates, because those updates write the columns the ALTER statements
 * add.
 */
package com.velnovel.android.da.service.engine.persistentStore.upgrades;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.sdk.entities.AppMarketTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IInstalledPackage;
import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.service.engine.common.utils.AppVersionController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An upgrade from version 67 to version 68.
 */
public class V67_V68 extends BaseUpgrade
{
    private static String TAG = V67_V68.class.getSimpleName();

    /**
     * The column layout matches the AppInstallationEvent ORMLite mapping, with timestamp as BIGINT
     * to hold the millisecond DATE_LONG value.
     */
    private static String CREATE_TABLE_APP_INSTALLATION_EVENT = "CREATE TABLE `app_installation_event` (`app_version_id` INTEGER NOT NULL , `event_type` INTEGER NOT NULL , `plan_config_id` INTEGER NOT NULL , `timestamp` BIGINT NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT );";
    /**
     * Existing rows get market_type 0 from the default until updateAppVersionContent overwrites it
     * with the ordinal it looks up.
     */
    private static String ALTER_TABLE_MARKET_TYPE = "ALTER TABLE `app_version` ADD COLUMN `market_type` INTEGER DEFAULT 0;";
    private static String ALTER_TABLE_INSTALLER_PACKAGE = "ALTER TABLE `app_version` ADD COLUMN `installer_package` VARCHAR;";
    private static String ALTER_TABLE_INSTALLER_LOCALIZED_DISPLAY_NAME = "ALTER TABLE `app_version` ADD COLUMN `installer_localized_display_name` VARCHAR;";
    private static String UPDATE_WIFI_NETWORK = "UPDATE `wifi_network` SET `is_public`=0,`was_test_successful`=0;";

    private static final String OEM_DATA_DIR = "/data";

    /**
     * Performs content and schema updates.
     * @param aContext application context    
     * @param aDatabase database 
     */
    public static void performUpdates(Context aContext, SQLiteDatabase aDatabase)
    {
        // All steps share this transaction: if any statement throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every schema and content change made here.
        aDatabase.beginTransaction();
        try
        {
            updateDatabaseSchema(aDatabase);

            updateDataContent(aContext.getPackageManager(), aDatabase);

            aDatabase.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            // The failure is only logged; the caller gets no exception and cannot tell that the
            // upgrade was rolled back.
            Log.e(TAG, Log.format("Error [%s]", e.getMessage()));
        }
        finally
        {
            aDatabase.endTransaction();
        }
    }

    /**
     * Performs DB content updates
     * @param aPackageManager package manager
     * @param aDatabase database 
     */
    private static void updateDataContent(PackageManager aPackageManager, SQLiteDatabase aDatabase)
    {
        updateWifiNetworkContent(aDatabase);
        updateAppVersionContent(aPackageManager, aDatabase);
    }

    /**
     * Performs DB schema updates
     * @param aDatabase database 
     */
    private static void updateDatabaseSchema(SQLiteDatabase aDatabase)
    {
        List<String> statements = getDatabaseSchemaUpdates();

        for (String statement : statements)
        {
            aDatabase.execSQL(statement);
        }
    }

    /**
     * Performs Wifi content updates
     * @param aDatabase database
     */
    private static void updateWifiNetworkContent(SQLiteDatabase aDatabase)
    {
        // Clears is_public and was_test_successful on every stored network, since the statement
        // has no WHERE clause.
        aDatabase.execSQL(UPDATE_WIFI_NETWORK);
    }

    /**
     * Performs app versions content updates
     * @param aPackageManager package manager
     * @param aDatabase database
     */
    private static void updateAppVersionContent(PackageManager aPackageManager, SQLiteDatabase aDatabase)
    {
        final List<AppVersionInstallInfo> appVersionInstallInfoList = getAppVersionsToUpdate(aPackageManager,
                aDatabase);
        for (AppVersionInstallInfo appVersionInstallInfo : appVersionInstallInfoList)
        {
            List<String> entries = new ArrayList<String>();
            // market_type is always written, as the enum's ordinal; the installer fields are added
            // only when they are non-empty, so an empty value leaves its new column NULL.
            entries.add(English.format("%s=%d", Constants.Columns.MARKET_TYPE, appVersionInstallInfo.marketType.ordinal()));
            // Single quotes are doubled so the values stay valid SQL string literals
            if (!StringUtil.isEmpty(appVersionInstallInfo.installerPackage))
            {
                entries.add(String.format("%s='%s'",
                        Constants.Columns.INSTALLER_PACKAGE,
                        appVersionInstallInfo.installerPackage.replace("'", "''")));
            }

            if (!StringUtil.isEmpty(appVersionInstallInfo.installerLocalizedDisplayName))
            {
                entries.add(String.format("%s='%s'",
                        Constants.Columns.INSTALLER_LOCALIZED_DISPLAY_NAME,
                        appVersionInstallInfo.installerLocalizedDisplayName.replace("'", "''")));
            }

            // Issues one statement per package. For example, version ids 3 and 7 with ordinal 2
            // and installer store.pkg give UPDATE app_version SET
            // market_type=2,installer_package='store.pkg' WHERE id IN (3,7).
            aDatabase.execSQL(String.format(Constants.Query.UPDATE_TEMPLATE,
                    StringUtil.join(entries, ","),
                    StringUtil.join(appVersionInstallInfo.appVersionIds, ",")));
        }
    }

    /**
     * Return a list of components to update.
     * @param aPackageManager package manager
     * @param aDatabase database to fetch data
     * @return the list.
     */
    private static List<AppVersionInstallInfo> getAppVersionsToUpdate(PackageManager aPackageManager,
            SQLiteDatabase aDatabase)
    {
        // Keyed by package name, so each package is looked up once however many app_version rows
        // it has.
        final Map<String, AppVersionInstallInfo> packageNameToAppVersionInstallInfoMap = new HashMap<String, AppVersionInstallInfo>();

        Cursor cursor = null;
        try
        {
            // The LEFT JOIN keeps versions whose app row is missing; their package_name comes back
            // null, and HashMap lets all of them share one null-keyed entry.
            cursor = aDatabase.rawQuery(Constants.Query.FETCH, null);
            // moveToFirst returns false on an empty result and skips the loop, so an empty table
            // yields an empty list and no UPDATE runs.
            if (cursor != null && cursor.moveToFirst())
            {
                // Indexes are resolved once per query rather than once per row.
                final Map<String, Integer> columnIndexMap = V67_V68.getColumnIndexes(cursor);

                do
                {
                    int appVersionId = cursor.getInt(columnIndexMap.get(Constants.Columns.ID));
                    String packageName = cursor.getString(columnIndexMap.get(Constants.Columns.PACKAGE_NAME));

                    AppVersionInstallInfo appVersionInstallInfo = packageNameToAppVersionInstallInfoMap.get(packageName);
                    if (appVersionInstallInfo == null)
                    {
                        appVersionInstallInfo = new AppVersionInstallInfo();
                        // Called only when a package is first seen; the new info object is handed
                        // over right after creation, and its setters are the only shown way its
                        // market and installer fields get values.
                        AppVersionController.updateMarketType(aPackageManager,
                                packageName,
                                appVersionInstallInfo);

                        packageNameToAppVersionInstallInfoMap.put(packageName, appVersionInstallInfo);
                    }
                    // Every row adds its id, so a package with several stored versions ends up
                    // with all of their ids in one IN list.
                    appVersionInstallInfo.appVersionIds.add(appVersionId);
                }
                while ((cursor.moveToNext()));
            }
        }
        catch (Exception e)
        {
            // An error during the scan is logged and swallowed, so the packages gathered so far
            // are still returned and updated inside the transaction, which then commits.
            Log.e(TAG, e.toString());
        }
        finally
        {
            if (cursor != null)
            {
                // Closed in finally so the cursor is released even when reading a row throws.
                cursor.close();
            }
        }

        // Copied into a list whose order follows HashMap iteration and carries no meaning.
        return new ArrayList<AppVersionInstallInfo>(packageNameToAppVersionInstallInfoMap.values());
    }

    /**
     * Get database schema updates.
     * @return a list of statements to run.
     */
    public static List<String> getDatabaseSchemaUpdates()
    {
        // Holds only the four schema statements, in a fixed order; the wifi_network reset and the
        // app_version fill are content steps kept out of this list.
        List<String> statements = new ArrayList<String>();
        statements.add(CREATE_TABLE_APP_INSTALLATION_EVENT);
        statements.add(ALTER_TABLE_MARKET_TYPE);
        statements.add(ALTER_TABLE_INSTALLER_PACKAGE);
        statements.add(ALTER_TABLE_INSTALLER_LOCALIZED_DISPLAY_NAME);
        return statements;
    }

    private static final class Constants
    {
        public static class Query
        {
            /**
             * Both placeholders are filled as raw SQL: the SET list of column=value pairs, and a
             * comma-joined id list that is never empty because each group is created together with
             * the id of the row that started it.
             */
            public static final String UPDATE_TEMPLATE = "UPDATE app_version SET %s WHERE id IN (%s)";

            public static final String FETCH = "SELECT av.id, a.package_name FROM app_version AS av LEFT JOIN app AS a ON av.app_id=a.id";
        }

        public static class Columns
        {
            public static final String ID = "id";
            public static final String PACKAGE_NAME = "package_name";
            public static final String MARKET_TYPE = "market_type";
            public static final String INSTALLER_PACKAGE = "installer_package";
            public static final String INSTALLER_LOCALIZED_DISPLAY_NAME = "installer_localized_display_name";
        }
    }

    /**
     * This class used to gather information about package.
     */
    private final static class AppVersionInstallInfo implements IInstalledPackage
    {
        /**
         * Ids of every app_version row that shares one package name, filled by
         * getAppVersionsToUpdate.
         */
        List<Integer> appVersionIds = new ArrayList<Integer>();
        /**
         * Set through setMarketType and written into market_type as its ordinal.
         */
        AppMarketTypeEnum marketType;
        String installerPackage;
        String installerLocalizedDisplayName;

        /* (non-Javadoc)
         * @see com.velnovel.android.da.common.sdk.interfaces.IInstalledPackage#setMarketType(com.velnovel.android.da.common.sdk.entities.AppMarketTypeEnum)
         */
        @Override
        public final void setMarketType(AppMarketTypeEnum marketType)
        {
            this.marketType = marketType;
        }

        /* (non-Javadoc)
         * @see com.velnovel.android.da.common.sdk.interfaces.IInstalledPackage#setInstallerPackage(java.lang.String)
         */
        @Override
        public final void setInstallerPackage(String installerPackage)
        {
            this.installerPackage = installerPackage;
        }

        /* (non-Javadoc)
         * @see com.velnovel.android.da.common.sdk.interfaces.IInstalledPackage#setInstallerLocalizedDisplayName
         * (java.lang.String)
         */
        @Override
        public final void setInstallerLocalizedDisplayName(String installerLocalizedDisplayName)
        {
            this.installerLocalizedDisplayName = installerLocalizedDisplayName;
        }
    }
}
