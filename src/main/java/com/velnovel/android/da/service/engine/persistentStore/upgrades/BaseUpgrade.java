package com.velnovel.android.da.service.engine.persistentStore.upgrades;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Persistent store upgrade implementation.
 */
public class BaseUpgrade
{
    private static String TAG = BaseUpgrade.class.getSimpleName();

    /**
     * The version is written as a quoted text literal. INSERT OR REPLACE overwrites an earlier
     * version only when key is a unique column.
     */
    private static final String ASYNC_UPGRADE_INSERT_TEMPLATE = "INSERT OR REPLACE INTO persistent_context(key,value) VALUES('async_upgrade_version', '%d')";
    /**
     * Completion removes the marker row rather than storing a done flag.
     */
    private static final String ASYNC_UPGRADE_DELETE = "DELETE FROM persistent_context WHERE key='async_upgrade_version'";

    /**
     * Get the map of cursor columns.
     * @param aCursor cursor of interest.    
     * @return the columns that are in the cursor.
     */
    protected static Map<String, Integer> getColumnIndexes(Cursor aCursor)
    {
        // If two columns share a name, the map keeps only one index for that name.
        final Map<String, Integer> columnIndexes = new HashMap<String, Integer>();
        for (String columnName : aCursor.getColumnNames())
        {
            columnIndexes.put(columnName, aCursor.getColumnIndex(columnName));
        }
        return columnIndexes;
    }

    /**
     * Set aVersion as an async upgrade version.
     * @param aDatabase database of interest.
     * @param aVersion version number to set as an async version.
     */
    protected static void setAsyncUpgradeRequired(SQLiteDatabase aDatabase, int aVersion)
    {
        Log.format("<--> setAsyncUpgradeRequired(%d)", aVersion);

        String query = English.format(ASYNC_UPGRADE_INSERT_TEMPLATE, aVersion);
        aDatabase.execSQL(query);
    }

    /**
     * Perform all required steps to mark an upgrade as complete.
     * @param aDatabase database of interest.
     */
    protected static void setAsyncUpgradeCompleted(SQLiteDatabase aDatabase)
    {
        aDatabase.execSQL(ASYNC_UPGRADE_DELETE);
    }
}
