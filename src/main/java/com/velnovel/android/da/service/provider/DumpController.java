/*
 * Triggers a database dump in the data-monitor content provider by querying a fixed URI, so the
 * query itself acts as the command. The cursor's rows are never read and it is closed in finally.
 * The method returns false only when the query throws; a null cursor still counts as success.
 */
package com.velnovel.android.da.service.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class DumpController {

    /* Varibales */

    private static final String TAG = "DumpController";

    /* Methods */

    private static boolean dumpDatabase(ContentResolver contentResolver) {

        Cursor cursor = null;

        try {

            cursor = contentResolver.query(Uri.parse("content://datamonitor.provider.example/newapi/dump_database"), null, null, null, null);
        }
        catch (Exception ex) {

            Log.e(TAG, ex.toString());
            return false;
        }
        finally {

            if (cursor != null) {

                cursor.close();
            }
        }

        return true;
    }
};
