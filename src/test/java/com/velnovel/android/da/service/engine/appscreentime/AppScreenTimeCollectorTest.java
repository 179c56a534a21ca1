package com.velnovel.android.da.service.engine.appscreentime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;

import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageStat;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.EngineTestSupport;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.common.enums.CollectorType;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.monitor.foregroundApp.UsageStatsMonitor;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateMonitor;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class AppScreenTimeCollectorTest {
    private static final long DAY = 86400000L;
    private ServiceController<DataAssistantService> service;

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void foregroundTimeOfTwoAppsBecomesScreenTimeUsageAndUsageStats() throws Exception {
        EngineTestSupport.installPackage("com.example.video", "1.0", 10101);
        EngineTestSupport.installPackage("com.example.chat", "2.0", 10102);
        service = EngineTestSupport.startService();
        EngineTestSupport.acceptTerms(service);
        DataEngine engine = DataEngine.getInstance();
        UsageStatsMonitor usageStatsMonitor = (UsageStatsMonitor) engine.getMonitor(MonitorType.ForegroundAppMonitor);
        // The engine has been running since yesterday: yesterday's daily stats are due at the next screen off.
        long startOfToday = ReflectionHelpers.getField(usageStatsMonitor, "lastStatsTime");
        ReflectionHelpers.setField(usageStatsMonitor, "lastStatsTime", startOfToday - DAY);

        ShadowUsageStatsManager usageStats = shadowOf((UsageStatsManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.USAGE_STATS_SERVICE));
        long t = System.currentTimeMillis();
        usageStats.addEvent("com.example.video", t + 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usageStats.addEvent("com.example.video", t + 11, UsageEvents.Event.MOVE_TO_BACKGROUND);
        usageStats.addEvent("com.example.chat", t + 11, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usageStats.addEvent("com.example.chat", t + 31, UsageEvents.Event.MOVE_TO_BACKGROUND);
        usageStats.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.video").setFirstTimeStamp(startOfToday - DAY).setLastTimeStamp(startOfToday - 1)
                .setLastTimeUsed(startOfToday - 3600000).setTotalTimeInForeground(1200000).build());
        usageStats.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.chat").setFirstTimeStamp(startOfToday - DAY).setLastTimeStamp(startOfToday - 1)
                .setLastTimeUsed(startOfToday - 7200000).setTotalTimeInForeground(300000).build());
        while (System.currentTimeMillis() <= t + 31) {
            Thread.sleep(5);
        }

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        EngineTestSupport.idle((ScreenStateMonitor) engine.getMonitor(MonitorType.ScreenStateMonitor));
        EngineTestSupport.idle(usageStatsMonitor);
        EngineTestSupport.idle((AppScreenTimeCollector) engine.getCollector(CollectorType.AppScreenTimeCollector));

        Map<String, List<Long>> foreground = new HashMap<String, List<Long>>();
        PersistentStoreManager store = PersistentStoreManager.getInstance();
        for (Usage usage : store.getHelper().getUsageDao()
                .queryForEq("usage_category", UsageCategoryEnum.FaceTime)) {
            String packageName = usage.getAppVersion().getApp().getPackageName();
            if (!foreground.containsKey(packageName)) {
                foreground.put(packageName, new ArrayList<Long>());
            }
            foreground.get(packageName).add(usage.getIngressUsage());
        }
        assertTrue(foreground.toString(), foreground.get("com.example.video").contains(10L));
        assertTrue(foreground.toString(), foreground.get("com.example.chat").contains(20L));

        Map<Integer, Long> dailyForeground = new HashMap<Integer, Long>();
        for (UsageStat stat : store.getHelper().getUsageStatDao().queryForAll()) {
            dailyForeground.put(stat.getAppVersion().getId(), stat.getTimeInForeground());
        }
        assertEquals(2, dailyForeground.size());
        assertEquals(Long.valueOf(1200000), dailyForeground.get(store.fetchAppVersionForPackageName("com.example.video").getId()));
        assertEquals(Long.valueOf(300000), dailyForeground.get(store.fetchAppVersionForPackageName("com.example.chat").getId()));
    }
}
