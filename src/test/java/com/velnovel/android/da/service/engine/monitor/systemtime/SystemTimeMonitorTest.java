package com.velnovel.android.da.service.engine.monitor.systemtime;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.EngineTestSupport;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.common.enums.ManagerType;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.manager.angelFish.AngelFishManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class SystemTimeMonitorTest {
    private ServiceController<DataAssistantService> service;

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void timeZoneChangeMakesThePlanMatcherCheckAgain() throws Exception {
        service = EngineTestSupport.startService();
        DataEngine engine = DataEngine.getInstance();
        AngelFishManager planMatcher = (AngelFishManager) engine.getManager(ManagerType.AngelFishManager);
        EngineTestSupport.idle(planMatcher);
        IPersistentStore store = engine.getPersistentStoreManager();
        store.updatePersistentContext("last_check_for_new_available_plans_time", "1000");
        store.updatePersistentContext("last_plan_prices_update_time", "1000");

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        ShadowLooper.idleMainLooper();
        EngineTestSupport.idle((SystemTimeMonitor) engine.getMonitor(MonitorType.SystemTimeMonitor));
        EngineTestSupport.idle(planMatcher);

        assertEquals(0, store.fetchPersistentContextAsLong("last_check_for_new_available_plans_time", -1));
        assertEquals(0, store.fetchPersistentContextAsLong("last_plan_prices_update_time", -1));
    }
}
