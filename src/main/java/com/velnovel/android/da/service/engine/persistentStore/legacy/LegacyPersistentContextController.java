package com.velnovel.android.da.service.engine.persistentStore.legacy;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.sdk.entities.PersistentContext;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads every name/value row of context_table as a PersistentContext, renaming three legacy key
 * names on the way.
 */
public final class LegacyPersistentContextController extends LegacyBaseController
{
    private static final String LOG_TAG = StringUtil.left("LegacyPersistentContextController", 23);

    /**
     * Static and built lazily on the first row read, then reused by all later calls; an empty
     * table never builds it.
     */
    private static Map<String, String> legacyKeyMap;

    /**
     * Load Contexts from the DB
     *
     * @param database Database reference
     * @return List of contexts
     */
    public static List<PersistentContext> loadContexts(SQLiteDatabase database)
    {
        /* Define the return list */
        List<PersistentContext> contexts = new ArrayList<PersistentContext>();

        Cursor cursor = null;
        // On any exception the contexts read so far are returned, so an empty or failing table
        // gives an empty list.
        try
        {
            /* Execute the query */
            String sql = "SELECT * FROM context_table";
            cursor = database.rawQuery(sql, null);

            /* If the cursor is valid, query succeeded */
            if (cursor != null && cursor.moveToFirst())
            {
                /* Build the column map */
                Map<String, Integer> columnFields = mapColumnIndexes(cursor);

                /* Loop all Contexts */
                do
                {

                    /* Create a new persistent context */

                    final String name = cursor.getString(columnFields.get("name"));
                    final String value = cursor.getString(columnFields.get("value"));

                    if (legacyKeyMap == null)
                    {
                        /* Only run this first time so we don't initialize unused stuff */
                        legacyKeyMap = new HashMap<String, String>();
                        legacyKeyMap.put("last_command", "last_command_response_time");
                        legacyKeyMap.put("last_transmit", "last_usage_report_time");
                        legacyKeyMap.put("last_checkin", "last_checkin_report_time");
                    }

                    String newKey = legacyKeyMap.get(name);
                    PersistentContext context;

                    // Names with no entry in the map, a null name included, are kept as they are;
                    // the value is carried over unchanged, null included.
                    if (newKey == null)
                    {
                        context = new PersistentContext(name, value);
                    }
                    else
                    {
                        context = new PersistentContext(newKey, value);
                    }

                    /* Add to our List */
                    contexts.add(context);

                } while (cursor.moveToNext());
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
            if (cursor != null)
                cursor.close();
        }
        /* Return the Contexts list */
        return contexts;
    }
}
