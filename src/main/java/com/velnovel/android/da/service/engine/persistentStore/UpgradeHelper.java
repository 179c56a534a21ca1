/*
 * Upgrades the SQLite database schema step by step from an old version to a new one, each step
 * handled by a class that takes the database from one version to the next.
 * performIncrementalUpdates2 walks every integer from oldVersion up to newVersion minus one and
 * picks the step for that value. AsyncUpgradeTask runs V68_V72's background updates away from the
 * UI thread and, if they succeed, tells the persistent store helper that the data was reset. A
 * single shared instance is available through getInstance.
 */
package com.velnovel.android.da.service.engine.persistentStore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V67_V68;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V68_V72;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V710_V720;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V720_V730;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V72_V73;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V730_V740;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V73_V74;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V740_V750;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V74_V75;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V750_V755;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V755_V760;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V75_V76;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V76_V77;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V77_V78;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V78_V79;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V79_V80;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V80_V81;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V81_V82;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V82_V710;

public class UpgradeHelper {
    /**
     * Volatile, so the double-checked locking in getInstance never publishes a partly built
     * object.
     */
    private static volatile UpgradeHelper instance;
    private UpgradeHelper() {}
    public static UpgradeHelper getInstance() {
        if (instance == null) {
            synchronized (UpgradeHelper.class) {
                if (instance == null) {
                    instance = new UpgradeHelper();
                }
            }
        }
        return instance;
    }
    
    /*
     * >--------------------------------------------------------------------------------------------|
     * >-------------------------------------- UPGRADE TASKS ---------------------------------------|
     * >--------------------------------------------------------------------------------------------|
     */
    
    final class AsyncUpgradeTask extends AsyncTask {
        /**
         * Only the first element, a PersistentStoreHelper, is used. A raw execute passes an
         * Object[].
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            // doInBackground runs on a worker thread. Its boolean result is boxed and passed to
            // onPostExecute on the main thread.
            boolean success = V68_V72.performAsyncUpdates((PersistentStoreHelper) params[0]);
            Log.format("<-- AsyncUpgradeV68V71Task::doInBackground (%s)", String.valueOf(success));
            return success;
        }
        
        @Override
        protected final void onPostExecute(Object result) {
            // The result is the Boolean returned by doInBackground. Listeners are told of a data
            // reset only when the async updates succeeded.
            if ((Boolean) result) {
            	PersistentStoreManager.getInstance().getHelper().notifyDataReset();
            }
        }
    }
    
    // Runs the upgrade step for every database version from oldVersion up to newVersion
    public static void performIncrementalUpdates2(Context context, SQLiteDatabase database, int oldVersion, final int newVersion) {
        Log.format("--> performIncrementalUpdates([%d], [%d])", Integer.valueOf(oldVersion), Integer.valueOf(newVersion));
        
        // newVersion itself is excluded: going from 72 to 74 runs the steps for 72 and 73.
        for (int version = oldVersion; version < newVersion; version++) {
            switch (version) {
            case 67:
                V67_V68.performUpdates(context, database);
                break;
            case 68:
                // One step class covers versions 68 to 71, so versions 69 to 71 are skipped once
                // 68 has run. Example: 68 to 73 runs V68_V72 for 68, nothing for 69 to 71, then
                // V72_V73 for 72.
                V68_V72.performUpdates(context, database);
                break;
            case 69:
            case 70:
            case 71:
                // Only run when starting from one of these increments
                if (oldVersion == version) {
                    V68_V72.performUpdates(context, database);
                }
                break;
            case 72:
                V72_V73.performUpdates(context, database);
                break;
            case 73:
                V73_V74.performUpdates(context, database);
                break;
            case 74:
                V74_V75.performUpdates(context, database);
                break;
            case 75:
                V75_V76.performUpdates(context, database);
                break;
            case 76:
                V76_V77.performUpdates(context, database);
                break;
            case 77:
                V77_V78.performUpdates(context, database);
                break;
            case 78:
                V78_V79.performUpdates(context, database);
                break;
            case 79:
                V79_V80.performUpdates(context, database);
                break;
            case 80:
                V80_V81.performUpdates(context, database);
                break;
            case 81:
                V81_V82.performUpdates(context, database);
                break;
            case 82:
                V82_V710.performUpdates(context, database);
                break;
            // Version numbers jump from 82 to 710 here; the V82_V710 step above moves the database
            // across that jump.
            case 710:
                V710_V720.performUpdates(context, database);
                break;
            case 720:
                V720_V730.performUpdates(context, database);
                break;
            case 730:
                V730_V740.performUpdates(context, database);
                break;
            case 740:
                V740_V750.performUpdates(context, database);
                break;
            case 750:
                V750_V755.performUpdates(context, database);
                break;
            case 755:
                V755_V760.performUpdates(context, database);
                break;
            // A version with no matching case is logged as an error together with both ends of the
            // range, and the loop moves on to the next version.
            default:
                Log.e("UpgradeHelper",
                        Log.format("Old [%d], New [%d]: Unexpected performIncrementalUpdates", Integer.valueOf(oldVersion),
                        Integer.valueOf(newVersion)));
                break;
            }
        }
    }
}
