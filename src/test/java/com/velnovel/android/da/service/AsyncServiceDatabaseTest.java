package com.velnovel.android.da.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.verify;

import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.entities.ImportExportResponse;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.service.engine.DataEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;
import org.mockito.invocation.Invocation;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AsyncServiceDatabaseTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private EngineHost host;

    @Before
    public void setUp() throws Exception {
        host = new EngineHost();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void aDatabaseExportedThenImportedBringsBackItsData() throws Exception {
        PlanConfig plan = host.sync.fetchActivePlan();
        plan.setIsConfigured(true);
        plan.setUsageLimit(5L << 30);
        assertTrue(host.sync.updatePlan(plan));
        assertTrue(host.sync.updatePreference("my_plan_line_count", "3"));
        String path = folder.newFile("export.db").getPath();

        ICallback.Stub exported = EngineHost.callback();
        host.async.exportDatabase(path, EngineHost.remote(exported));
        verify(exported).onExportedDatabase(any(ImportExportResponse.class));

        plan.setUsageLimit(1L << 30);
        assertTrue(host.sync.updatePlan(plan));
        assertTrue(host.sync.updatePreference("my_plan_line_count", "7"));

        ICallback.Stub imported = EngineHost.callback();
        host.async.importDatabase(path, System.currentTimeMillis(), EngineHost.remote(imported));
        // The engine comes back after the answer, once the replaced store is ready.
        EngineHost.await(() -> answered(imported) && host.sync.checkDatabaseConnection());
        verify(imported).onImportedDatabase(any(ImportExportResponse.class));

        assertEquals("3", host.sync.fetchPreference("my_plan_line_count", ""));
        assertEquals(5L << 30, host.sync.fetchActivePlan().getUsageLimit());
    }

    @Test
    public void anOldFormatDatabaseThatCannotBeOpenedIsRefusedAndTheEngineKeepsItsStore() throws Exception {
        assertTrue(host.sync.updatePreference("my_plan_line_count", "3"));

        ICallback.Stub imported = EngineHost.callback();
        host.async.importDatabase(new File(folder.getRoot(), "mbm.db").getPath(), 0, EngineHost.remote(imported));

        ArgumentCaptor<ImportExportResponse> response = ArgumentCaptor.forClass(ImportExportResponse.class);
        verify(imported).onImportedDatabase(response.capture());
        assertEquals(false, ReflectionHelpers.getField(response.getValue(), "mResult"));
        assertTrue(host.sync.checkDatabaseConnection());
        assertEquals("3", host.sync.fetchPreference("my_plan_line_count", ""));
    }

    @Test
    public void aDatabaseTheEngineCannotStartOnIsRefusedAndTheEngineComesBackUp() throws Exception {
        // A backup from a later version, whose import stage this version does not know.
        String path = folder.newFile("export.db").getPath();
        ICallback.Stub exported = EngineHost.callback();
        host.async.exportDatabase(path, EngineHost.remote(exported));
        SQLiteDatabase backup = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        backup.execSQL("UPDATE persistent_context SET value = ? WHERE key = ?",
                new Object[] {"ImportingLaterTables", "import_legacy_database_status"});
        backup.close();

        ICallback.Stub imported = EngineHost.callback();
        host.async.importDatabase(path, System.currentTimeMillis(), EngineHost.remote(imported));
        // The engine starts again, on an empty store.
        EngineHost.await(() -> answered(imported) && host.sync.checkDatabaseConnection()
                && DataEngine.getInstance().getIsAllComponentsStarted());

        ArgumentCaptor<ImportExportResponse> response = ArgumentCaptor.forClass(ImportExportResponse.class);
        verify(imported).onImportedDatabase(response.capture());
        assertEquals(false, ReflectionHelpers.getField(response.getValue(), "mResult"));
    }

    private static boolean answered(ICallback.Stub callback) {
        for (Invocation call : Mockito.mockingDetails(callback).getInvocations())
            if (call.getMethod().getName().equals("onImportedDatabase")) return true;
        return false;
    }
}
