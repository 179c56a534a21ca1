package com.velnovel.android.da.service.engine.monitor.screenState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.velnovel.android.da.common.sdk.entities.ScreenSession;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.EngineTestSupport;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class ScreenStateMonitorTest {
    private ServiceController<DataAssistantService> service;

    @After
    public void tearDown() {
        service.destroy();
    }

    private static void broadcast(String action) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
        EngineTestSupport.idle((ScreenStateMonitor) DataEngine.getInstance().getMonitor(MonitorType.ScreenStateMonitor));
    }

    @Test
    public void screenOffThenOnClosesTheSessionAndStoresOneNew() throws Exception {
        service = EngineTestSupport.startService();
        Thread.sleep(2);
        long screenOff = System.currentTimeMillis();
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_SCREEN_ON);

        List<ScreenSession> sessions = DataEngine.getInstance().getPersistentStoreManager().fetchScreenSessionsOnOrAfter(0);
        assertEquals(2, sessions.size());
        // The session opened at start is closed at screen off; screen on opens the next one.
        assertTrue(sessions.get(0).getStartTime().getTime() < screenOff);
        assertTrue(sessions.get(0).getEndTime().getTime() >= screenOff);
        assertTrue(sessions.get(1).getStartTime().getTime() >= sessions.get(0).getEndTime().getTime());
    }
}
