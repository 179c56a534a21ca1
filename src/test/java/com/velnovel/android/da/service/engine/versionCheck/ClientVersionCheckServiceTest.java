package com.velnovel.android.da.service.engine.versionCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.ServerTestEngine;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stubserver.VersionServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class ClientVersionCheckServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<DataAssistantService> service;
    private VersionServer server;
    private PersistentStoreManager store;

    @Before
    public void setUp() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "7.8.5";
        service = ServerTestEngine.start();
        store = PersistentStoreManager.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        ServerTestEngine.stop(service);
        server.stop();
    }

    /** Runs the check the engine asked for at start against a version server offering latest. */
    private void checkAgainst(String latest) throws Exception {
        server = VersionServer.start(latest, "market://details?id=" + app.getPackageName());
        System.setProperty("da.server.version-service.example", server.baseUrl());
        Intent check;
        do {
            check = shadowOf(app).getNextStartedService();
        } while (!check.getComponent().getClassName().equals(ClientVersionCheckService.class.getName()));
        runCheck(check, 1);
        assertTrue(ServerTestEngine.await(() -> latest.equals(store.fetchPersistentContextAsString("latest_mdm_version_display_name", "")), 30000));
        assertEquals("7.8.5", server.lastRequest().get("mdm_version"));
        assertEquals(store.fetchPersistentContextAsString("guid", ""), server.lastRequest().get("guid"));
    }

    private void runCheck(Intent check, int requests) throws Exception {
        Robolectric.buildService(ClientVersionCheckService.class, check).create().startCommand(0, 1);
        assertTrue(ServerTestEngine.await(() -> server.requestCount() == requests, 30000));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aNewerVersionSetsUpdateAvailableAndPostsTheNotification() throws Exception {
        checkAgainst("7.9.0");

        assertTrue(ServerTestEngine.await(() -> store.fetchPersistentContextAsBoolean("app_update_available", false), 30000));
        assertTrue(ServerTestEngine.await(() -> shadowOf(notifications()).getNotification(13376) != null, 30000));
        assertEquals("market://details?id=" + app.getPackageName(), store.fetchPersistentContextAsString("latest_mdm_install_uri", ""));
    }

    @Test
    public void theSameVersionChangesNothing() throws Exception {
        checkAgainst("7.8.5");

        assertTrue(ServerTestEngine.stays(() -> !store.fetchPersistentContextAsBoolean("app_update_available", false), 1000));
        assertNull(shadowOf(notifications()).getNotification(13376));
    }

    @Test
    public void theSameNewVersionIsNotPromotedAgainWithinAWeek() throws Exception {
        checkAgainst("7.9.0");
        assertTrue(ServerTestEngine.await(() -> shadowOf(notifications()).getNotification(13376) != null, 30000));
        notifications().cancel(13376);
        store.updatePersistentContext("app_update_available", "false");

        runCheck(new Intent(app, ClientVersionCheckService.class), 2);

        assertTrue(ServerTestEngine.stays(() -> shadowOf(notifications()).getNotification(13376) == null
                && !store.fetchPersistentContextAsBoolean("app_update_available", false), 1000));
    }
}
