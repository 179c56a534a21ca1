package com.velnovel.android.da.service.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velnovel.android.da.common.BuildConfig;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.common.enums.CollectorType;
import com.velnovel.android.da.service.engine.common.enums.ManagerType;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.common.utils.DebugHelper;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class DataEngineTest {

    private static List<EngineComponent> profileComponents(DataEngine engine) {
        EngineConfigProfile profile = new EngineConfigProfile(BuildConfig.ENGINE_CONFIGURATION);
        List<EngineComponent> components = new ArrayList<EngineComponent>();
        for (MonitorType type : profile.monitorTypes) {
            components.add((EngineComponent) engine.getMonitor(type));
        }
        for (CollectorType type : profile.collectorTypes) {
            components.add((EngineComponent) engine.getCollector(type));
        }
        for (ManagerType type : profile.managerTypes) {
            components.add((EngineComponent) engine.getManager(type));
        }
        return components;
    }

    @Test
    public void serviceStartsEveryComponentOfTheProfileAndStopsThemOnDestroy() throws Exception {
        ServiceController<DataAssistantService> service = EngineTestSupport.startService();
        DataEngine engine = DataEngine.getInstance();

        assertTrue(engine.getIsAllComponentsStarted());
        assertNotEquals("-1", engine.getPersistentStoreManager().fetchPersistentContextAsString("guid", "-1"));
        List<EngineComponent> components = profileComponents(engine);
        for (EngineComponent component : components) {
            assertTrue(component.getClass().getSimpleName(), component.isRunning());
        }
        assertTrue(engine.getReporter().started);
        // Storing the subscriber and its default plans must not leave the start-up thread holding the database.
        assertFalse(PersistentStoreManager.getInstance().getHelper().getWritableDatabase().inTransaction());

        service.destroy();
        assertFalse(DataAssistantService.isServiceRunning());
        for (EngineComponent component : components) {
            assertFalse(component.getClass().getSimpleName(), component.isRunning());
        }
        assertFalse(engine.getReporter().started);
    }

    private static void sendDebugCommand(String secureCode) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.velnovel.android.da.DEBUG_COMMANDS")
                .putExtra("secure_code", secureCode).putExtra("debug_cmd_id", 23)
                .putExtra("sub_task_id", 1).putExtra("sub_task_extra", "CA"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void debugCommandRunsOnlyWithTheSecureCode() throws Exception {
        ServiceController<DataAssistantService> service = EngineTestSupport.startService();
        IPersistentStore store = DataEngine.getInstance().getPersistentStoreManager();

        sendDebugCommand("wrong");
        assertEquals("", store.fetchPersistentContextAsString("debug_survey_region", ""));

        sendDebugCommand(DebugHelper.DEBUG_SECURE_CODE);
        assertEquals("CA", store.fetchPersistentContextAsString("debug_survey_region", ""));
        service.destroy();
    }
}
