package com.velnovel.android.da.service.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.velnovel.android.da.common.sdk.entities.PersistentContext;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

/**
 * Serves the engine's preferences (persistent context) and the database dump under
 * content://datamonitor.provider.example/newapi/..., as PersistentContextController and
 * DumpController query them. Every operation is a query; the selection arguments carry the name
 * and, for add and update, the value.
 */
public class DataMonitorProvider extends ContentProvider {

    /* Variables */

    public static final String AUTHORITY = "datamonitor.provider.example";

    /* Methods */

    @Override
    public boolean onCreate() {

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        IPersistentStore store = PersistentStoreManager.getInstance();
        String path = uri.getPath();

        if ("/newapi/fetch_preference".equals(path)) {

            // One row per preference; with a name, only that preference.
            MatrixCursor cursor = new MatrixCursor(new String[] { BaseColumns._ID, "name", "value" });

            if (selectionArgs == null || selectionArgs.length == 0) {

                for (PersistentContext context : store.fetchAllPeristentContexts()) {

                    cursor.addRow(new Object[] { context.getId(), context.getKey(), context.getValue() });
                }
            }
            else {

                PersistentContext context = store.fetchPersistentContext(selectionArgs[0]);

                if (context != null) {

                    cursor.addRow(new Object[] { context.getId(), context.getKey(), context.getValue() });
                }
            }

            return cursor;
        }
        else if ("/newapi/add_preference".equals(path) || "/newapi/update_preference".equals(path)) {

            // A single row on success: the id for add, the stored value for update. No row when
            // the preference was not saved.
            boolean isAdd = "/newapi/add_preference".equals(path);
            MatrixCursor cursor = new MatrixCursor(new String[] { isAdd ? BaseColumns._ID : "value" });
            PersistentContext context = store.updatePersistentContext(selectionArgs[0], selectionArgs[1]);

            if (context != null && context.getId() != 0) {

                cursor.addRow(new Object[] { isAdd ? (Object) context.getId() : context.getValue() });
            }

            return cursor;
        }
        else if ("/newapi/dump_database".equals(path)) {

            store.dump("mdm.db", false);
        }

        return null;
    }

    @Override
    public String getType(Uri uri) {

        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        return 0;
    }
}
