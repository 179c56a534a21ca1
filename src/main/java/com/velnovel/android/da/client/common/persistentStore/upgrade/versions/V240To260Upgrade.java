/*
 * Holds the SQL that creates the pending_points_item table and runs it inside one SQLite
 * transaction when called for the 240 step.
 */
package com.velnovel.android.da.client.common.persistentStore.upgrade.versions;

import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the pending points table for the upgrade from 240 to 260.
 */
public final class V240To260Upgrade extends BaseUpgrade
{
    private static String versionTag = "V240_260";

    /**
     * The columns and the UNIQUE constraint mirror the PendingPoints entity annotations.
     */
    private static String createPendingPointsSql = "CREATE" + " "
            +"TABLE" + " "
            + "`pending_points_item` (" 
            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT" + " , "
            + "`pending_points_id` INTEGER NOT NULL" + " , "
            + "`points` INTEGER" + " , "
            + "`type` VARCHAR" + " , "
            + " UNIQUE (`pending_points_id`))";

    public static void createPendingPointsTable(SQLiteDatabase db)
    {
        db.beginTransaction();

        try
        {
            List<String> sqlList = new ArrayList<String>();
            sqlList.add(createPendingPointsSql);

            for (String sql : sqlList)
            {
                db.execSQL(sql);
            }

            // Marked successful only after every statement has run. If any execSQL throws, the
            // catch logs the message and endTransaction in finally rolls everything back, and the
            // caller gets no exception.
            db.setTransactionSuccessful();

        } catch (Exception e)
        {
            Log.e(versionTag, Log.format("Error [%s]", e.getMessage()));
        } finally
        {
            db.endTransaction();
        }
    }
}
