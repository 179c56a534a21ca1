package com.velnovel.android.da.service.engine.persistentStore;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.common.utils.ZeroRatedHelper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the store the way the service does (DataAssistantService → DataEngine.initialize →
 * PersistentStoreManager.start on mdm.db). The store's background tasks wait until
 * {@link #runBackground()}; the engine's other components are not started.
 */
public final class StoreHost
{
    private final List<Runnable> background = new ArrayList<Runnable>();
    public final DataAssistantService service;
    public final PersistentStoreManager store;

    public StoreHost()
    {
        ReflectionHelpers.setStaticField(PersistentStoreManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DataEngine.class, "INSTANCE", null);
        ZeroRatedHelper.clearCaches();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        service = Robolectric.buildService(DataAssistantService.class).create().get();
        store = PersistentStoreManager.getInstance();
        store.unregisterListener(DataEngine.getInstance());
    }

    /** Runs the queued background work and what it posts back, until nothing is left. */
    public void runBackground()
    {
        do
        {
            while (!background.isEmpty())
                background.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (!background.isEmpty());
    }

    /** The values of every row the query returns, joined by spaces. */
    public String query(String sql)
    {
        Cursor cursor = store.getHelper().getReadableDatabase().rawQuery(sql, null);
        List<String> values = new ArrayList<String>();
        while (cursor.moveToNext())
            for (int i = 0; i < cursor.getColumnCount(); i++)
                values.add(cursor.getString(i));
        cursor.close();
        return String.join(" ", values);
    }
}
