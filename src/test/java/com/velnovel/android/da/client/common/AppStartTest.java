package com.velnovel.android.da.client.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.activity.AppsActivity;
import com.velnovel.android.da.client.common.activity.LauncherActivity;
import com.velnovel.android.da.client.common.activity.WelcomeActivity;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.broadcastreceiver.QABroadcastReceiver;
import com.velnovel.android.da.client.common.persistentStore.dao.CombinedStore;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.implementation.AsyncHandler;
import com.velnovel.android.da.common.sdk.interfaces.IDataManagerServiceActivity;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataAssistantApplication.class, shadows = ShadowTetheringManager.class)
public class AppStartTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartsTheEngineBindsItAndItsDatabaseEventReachesTheResumedScreen() throws Exception
    {
        assertEquals(DataAssistantService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AppHarness.startEngine();
        assertTrue(DataAssistantService.isServiceRunning());

        Intent next = launch();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(WelcomeActivity.class, next).setup();
        assertTrue(AppHarness.await(() -> DataAssistantApplication.isSyncServiceBound() && DataAssistantApplication.isAsyncServiceBound()));
        assertTrue(app.getDatabasePath("client_lda.db").exists());

        // The store announces its data again, as after its upgrade or import.
        IDataManagerServiceActivity screen = spy(AsyncHandler.getInstance().getActivity());
        AsyncHandler.getInstance().setActivity(screen);
        PersistentStoreManager.getInstance().getHelper().notifyDataReset();
        AppHarness.await(() -> !mockingDetails(screen).getInvocations().isEmpty());
        verify(screen).onDatabaseAvailable();
    }

    @Test
    public void launcherCopiesTheEnginesGuidAndRegistrationIntoTheClientDatabaseOnce() throws Exception
    {
        ISyncService engine = AppHarness.startEngine().getSyncService();
        engine.updatePreference("data_buffer_phone_number", "+15550100");
        engine.updatePreference("data_buffer_gate_last_seen", "Available");
        launch();
        engine.updatePreference("data_buffer_phone_number", "+15550199");
        launch();

        CombinedStore client = ApiProvider.getInstance().getDatabaseManager();
        assertEquals(engine.fetchPreference("guid", null), client.getString("guid", ""));
        assertEquals("+15550100", client.getString("registered_phone_number", ""));
        assertEquals("Available", client.getString("gate_last_seen", ""));
        assertEquals(1, client.getAllSurveys().size());
    }

    @Test
    public void qaBroadcastDumpsTheClientDatabaseOnlyWithTheSecureCode() throws Exception
    {
        AppHarness.startEngine();
        ApiProvider.getInstance().getDatabaseManager().setString("guid", "qa-guid");
        File backup = new File(Environment.getExternalStorageDirectory(), "mdm/backup");

        qaCommand("wrong-code", 2);
        assertEquals(0, dumps(backup).length);

        qaCommand("SECURE_CODE_PLACEHOLDER", 2);
        assertEquals("SUCCESS DUMP", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dumps(backup).length);
        SQLiteDatabase dump = SQLiteDatabase.openDatabase(dumps(backup)[0].getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = dump.rawQuery("SELECT value FROM persistent_context WHERE key = ?", new String[] {"guid"});
        assertTrue(cursor.moveToFirst());
        assertEquals("qa-guid", cursor.getString(0));
        cursor.close();
        dump.close();
    }

    @Test
    public void timeChangeReachesTheObserversOfTheShownScreen() throws Exception
    {
        AppHarness.startEngine();
        Activity screen = Robolectric.buildActivity(AppsActivity.class).setup().get();
        View progress = screen.findViewById(R.id.progress_bar);
        assertTrue(AppHarness.await(() -> progress.getVisibility() != View.VISIBLE));

        // The screen starts reloading its usage when the broadcast reaches it, and has it again after.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        Looper main = Looper.getMainLooper();
        while (progress.getVisibility() != View.VISIBLE && !shadowOf(main).isIdle())
            shadowOf(main).runOneTask();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(AppHarness.await(() -> progress.getVisibility() != View.VISIBLE));
    }

    /** Opens the launcher as the home screen does; returns the screen it opens once it has routed on. */
    private Intent launch() throws InterruptedException
    {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Past the launcher's own 5 s wait for the rewards server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(AppHarness.await(() -> launcher.get().isFinishing()));
        launcher.pause().stop().destroy();
        return shadowOf(launcher.get()).getNextStartedActivity();
    }

    private void qaCommand(String secureCode, int command)
    {
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, QABroadcastReceiver.class))
                .putExtra("secure_code", secureCode).putExtra("debug_cmd_id", command));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File[] dumps(File backup)
    {
        File[] files = backup.listFiles((dir, name) -> name.endsWith("_client_lda.db"));
        return files == null ? new File[0] : files;
    }
}

