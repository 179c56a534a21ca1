/*
 * Runs database schema upgrades one version step at a time. The static performIncrementalUpdates
 * is the entry point, while getInstance lazily creates one shared instance.
 */
package com.velnovel.android.da.client.common.persistentStore.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.client.common.persistentStore.upgrade.versions.V240To260Upgrade;
import com.velnovel.android.da.common.utilities.Log;

public class UpgradeHelper
{
    private static volatile UpgradeHelper instance;

    private UpgradeHelper()
    {
    }

    /**
     * Double-checked locking; the volatile field makes an instance created inside the lock visible
     * to threads that skip the lock.
     */
    public static UpgradeHelper getInstance()
    {
        if (instance == null) {
            synchronized (UpgradeHelper.class) {
                if (instance == null) {
                    instance = new UpgradeHelper();
                }
            }
        }
        return instance;
    }

    public static void performIncrementalUpdates(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Step i covers the move from i to i + 1. For 240 to 242, step 240 creates the pending
        // points table and step 241 reaches the default branch and logs. When oldVersion is not
        // below newVersion, nothing runs.
        for (int i = oldVersion; i < newVersion; i++)
        {
            switch (i)
            {
                case 240:
                    V240To260Upgrade.createPendingPointsTable(db);
                    break;
                default:
                    Log.e("UpgradeHelper", Log.format(
                            "Old [%d], New [%d]: Unexpected performIncrementalUpdates", oldVersion, newVersion));
            }
        }
    }

}
