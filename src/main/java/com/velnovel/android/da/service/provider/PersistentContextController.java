/*
 * Reads and writes named preference values held by the data-monitor content provider, keeping a
 * static name-to-value cache guarded by mCacheLock. The cache loads lazily: the non-forced
 * fetchPreference and updatePreference call initializeIfRequired, which fills it from one provider
 * query. clearCache drops the cache so the next such call reloads it. Provider queries on fixed
 * URIs act as the add, update and fetch commands, and each result is read from the first row.
 */
package com.velnovel.android.da.service.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.velnovel.android.da.common.utilities.Log;

import java.util.HashMap;
import java.util.Map;

public class PersistentContextController extends BaseController {

    /* Variables */

    private static final String TAG = "PersistentContextController";

    /**
     * This lock serializes every path that reads or replaces mContextValues. The forced
     * fetchPreference path and a direct call to update neither take the lock nor touch the cache.
     */
    private static Object mCacheLock = new Object();

    /**
     * A null value means the cache is not loaded. It stays null when the load query throws,
     * returns a null cursor or returns no rows, so with an empty provider table every cached call
     * queries again.
     */
    private static Map<String, String> mContextValues = null;

    /* Methods */

    public static void clearCache() {

        synchronized (mCacheLock) {

            mContextValues = null;
        }
    }

    /**
     * The forced path bypasses and does not refresh the cache. It returns the value column of the
     * first row, or the given default when there are no rows, the cursor is null or anything
     * throws.
     */
    public static String fetchPreference(ContentResolver contentResolver, String contextName, String defaultContextValue, boolean forceDbQuery) {

        if (forceDbQuery) {

            Cursor cursor = null;

            try {

                String[] selectionArgs = populateSelectionArguments(contextName);
                cursor = contentResolver.query(Uri.parse(Constants.Uri.FETCH_URI), null, null, selectionArgs, null);

                if (cursor != null) {

                    if (cursor.moveToFirst()) {

                        Map<String, Integer> columnIndexes = getColumnIndexes(cursor);

                        final int valueColumnIndex = columnIndexes.get(Constants.Columns.VALUE);
                        defaultContextValue = cursor.getString(valueColumnIndex);
                    }
                }

                return defaultContextValue;
            }
            catch (Exception ex) {

                Log.e(TAG, ex.toString());
            }
            finally {

                if (cursor != null) cursor.close();
            }
        }
        else {

            return fetchPreference(contentResolver, contextName, defaultContextValue);
        }

        return defaultContextValue;
    }

    public static String fetchPreference(ContentResolver contentResolver, String contextName, String defaultContextValue) {

        synchronized (mCacheLock) {

            initializeIfRequired(contentResolver);

            if (mContextValues == null || !mContextValues.containsKey(contextName)) {

                return defaultContextValue;
            }
            else {

                // A key stored with a null value returns null here, not the default.
                return mContextValues.get(contextName);
            }
        }
    }

    /**
     * The cache entry is written whatever the provider reports. After a failed add, this returns
     * false, yet later cached fetches return the new value until clearCache.
     */
    public static boolean updatePreference(ContentResolver contentResolver, String contextName, String contextValue) {

        synchronized (mCacheLock) {

            initializeIfRequired(contentResolver);

            Boolean result = true;

            // When the cache could not load, every name takes the add path, even if the provider
            // already holds a row for it.
            if (mContextValues == null || !mContextValues.containsKey(contextName)) {

                if (add(contentResolver, contextName, contextValue) == -1) {

                    result = false;
                }
            }
            else {

                if (update(contentResolver, contextName, contextValue) == null) {

                    result = false;
                }
            }

            // A missing cache is not created here; the next cached call tries a full load instead.
            if (mContextValues != null) {

                mContextValues.put(contextName, contextValue);
            }

            return result;
        }
    }

    private static int add(ContentResolver contentResolver, String contextName, String contextValue) {

        Cursor cursor = null;

        try {

            String[] selectionArgs = populateSelectionArguments(contextName, contextValue);
            cursor = contentResolver.query(Uri.parse(Constants.Uri.ADD_URI), null, null,
                    selectionArgs, null);

            // The result is the int in the first column of a single-row result. A null cursor, a
            // row count other than 1, or an exception gives -1.
            return cursor != null && cursor.getCount() == 1 && cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
        catch (Exception ex) {

            Log.e(TAG, ex.toString());
        }
        finally {

            if (cursor != null) cursor.close();
        }

        return -1;
    }

    public static String update(ContentResolver contentResolver, String contextName, String contextValue) {

        Cursor cursor = null;

        try {

            String[] selectionArgs = populateSelectionArguments(contextName, contextValue);
            cursor = contentResolver.query(Uri.parse(Constants.Uri.UPDATE_URI), null, null,
                    selectionArgs, null);

            // Returns the first column of a single-row result, or null. A successful call whose
            // first column is null is therefore counted as a failure by updatePreference.
            return cursor != null && cursor.getCount() == 1 && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
        catch (Exception ex) {

            Log.e(TAG, ex.toString());
        }
        finally {

            if (cursor != null) cursor.close();
        }

        return null;
    }

    /**
     * Callers must hold mCacheLock, as both callers do.
     */
    private static void initializeIfRequired(ContentResolver contentResolver) {

        if (mContextValues == null) {

            fetchAllPreferences(contentResolver);
        }
    }

    private static void fetchAllPreferences(ContentResolver contentResolver) {

        Cursor cursor = null;

        try {

            cursor = contentResolver.query(Uri.parse(Constants.Uri.FETCH_URI), null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {

                // The map is created before the loop. If reading a row throws, the rows already
                // read stay cached as a loaded but partial map.
                mContextValues = new HashMap<String, String>();

                Map<String, Integer> columnIndexes = getColumnIndexes(cursor);

                do {

                    final int idColumnIndex = columnIndexes.get(Constants.Columns.ID);
                    int _id = cursor.getInt(idColumnIndex);

                    final int nameColumnIndex = columnIndexes.get(Constants.Columns.NAME);
                    String name = cursor.getString(nameColumnIndex);

                    final int valueColumnIndex = columnIndexes.get(Constants.Columns.VALUE);
                    String value = cursor.getString(valueColumnIndex);

                    com.velnovel.android.da.common.utilities.Log.format("Adding existing preference, Key [%s], Value [%s]", name, value);
                    // If two rows share a name, the later row's value wins.
                    mContextValues.put(name, value);

                } while (cursor.moveToNext());
            }
        }
        catch (Exception ex) {

            Log.e(TAG, ex.toString());
        }
        finally {

            if (cursor != null) cursor.close();
        }
    }


    /* Sub-Classes */

    private static class Constants {

        public static class Columns {

            public static final String ID = BaseColumns._ID;
            public static final String NAME = "name";
            public static final String VALUE = "value";
        }

        /**
         * All three URIs share one authority and path prefix; only the last segment selects the
         * operation.
         */
        public static class Uri {

            public static final String ADD_URI = "content://datamonitor.provider.example/newapi/add_preference";
            public static final String FETCH_URI = "content://datamonitor.provider.example/newapi/fetch_preference";
            public static final String UPDATE_URI = "content://datamonitor.provider.example/newapi/update_preference";
        }
    }
}
