package com.velnovel.android.da.service.engine.appscreentime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;

import com.velnovel.android.da.common.sdk.IAsyncService;
import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MdmDate;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;
import com.velnovel.android.da.common.sdk.entities.UsageStat;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.EngineHost;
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
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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
        UsageStatsMonitor usageStatsMonitor = startWithTwoApps();
        DataEngine engine = DataEngine.getInstance();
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

        screenOff(engine, usageStatsMonitor);

        Map<String, List<Long>> foreground = storedScreenTime();
        assertTrue(foreground.toString(), foreground.get("com.example.video").contains(10L));
        assertTrue(foreground.toString(), foreground.get("com.example.chat").contains(20L));
        PersistentStoreManager store = PersistentStoreManager.getInstance();

        Map<Integer, Long> dailyForeground = new HashMap<Integer, Long>();
        for (UsageStat stat : store.getHelper().getUsageStatDao().queryForAll()) {
            dailyForeground.put(stat.getAppVersion().getId(), stat.getTimeInForeground());
        }
        assertEquals(2, dailyForeground.size());
        assertEquals(Long.valueOf(1200000), dailyForeground.get(store.fetchAppVersionForPackageName("com.example.video").getId()));
        assertEquals(Long.valueOf(300000), dailyForeground.get(store.fetchAppVersionForPackageName("com.example.chat").getId()));
    }

    /** The engine started with the video and chat apps installed and the terms accepted; its foreground app monitor. */
    private UsageStatsMonitor startWithTwoApps() throws Exception {
        EngineTestSupport.installPackage("com.example.video", "1.0", 10101);
        EngineTestSupport.installPackage("com.example.chat", "2.0", 10102);
        service = EngineTestSupport.startService();
        EngineTestSupport.acceptTerms(service);
        return (UsageStatsMonitor) DataEngine.getInstance().getMonitor(MonitorType.ForegroundAppMonitor);
    }

    /** The screen goes off: the monitors hand over the usage events and the collector stores them. */
    private static void screenOff(DataEngine engine, UsageStatsMonitor usageStatsMonitor) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        EngineTestSupport.idle((ScreenStateMonitor) engine.getMonitor(MonitorType.ScreenStateMonitor));
        EngineTestSupport.idle(usageStatsMonitor);
        EngineTestSupport.idle((AppScreenTimeCollector) engine.getCollector(CollectorType.AppScreenTimeCollector));
    }

    /** The foreground times stored as screen time, by package. */
    private static Map<String, List<Long>> storedScreenTime() throws Exception {
        Map<String, List<Long>> foreground = new HashMap<String, List<Long>>();
        for (Usage usage : PersistentStoreManager.getInstance().getHelper().getUsageDao()
                .queryForEq("usage_category", UsageCategoryEnum.FaceTime)) {
            String packageName = usage.getAppVersion().getApp().getPackageName();
            if (!foreground.containsKey(packageName)) {
                foreground.put(packageName, new ArrayList<Long>());
            }
            foreground.get(packageName).add(usage.getIngressUsage());
        }
        return foreground;
    }

    @Test
    public void videoForTwoSecondsThenChatForThreeAreStoredAndAnsweredOnceThoughThePollSawVideoInFront() throws Exception {
        UsageStatsMonitor usageStatsMonitor = startWithTwoApps();
        DataEngine engine = DataEngine.getInstance();
        AppScreenTimeCollector collector = (AppScreenTimeCollector) engine.getCollector(CollectorType.AppScreenTimeCollector);

        ShadowUsageStatsManager usageStats = shadowOf((UsageStatsManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.USAGE_STATS_SERVICE));
        long t = System.currentTimeMillis() + 1;
        usageStats.addEvent("com.example.video", t, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usageStats.addEvent("com.example.video", t + 2000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        usageStats.addEvent("com.example.chat", t + 2000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usageStats.addEvent("com.example.chat", t + 5000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        while (System.currentTimeMillis() <= t) {
            Thread.sleep(1);
        }
        // The monitor's poll (its message 1) while only video has come to the front.
        usageStatsMonitor.sendEmptyMessage(1);
        EngineTestSupport.idle(usageStatsMonitor);
        EngineTestSupport.idle(collector);
        while (System.currentTimeMillis() <= t + 5000) {
            Thread.sleep(5);
        }
        screenOff(engine, usageStatsMonitor);

        Map<String, List<Long>> foreground = storedScreenTime();
        assertEquals(Collections.singletonList(2000L), foreground.get("com.example.video"));
        assertEquals(Collections.singletonList(3000L), foreground.get("com.example.chat"));
        // The client's screen-time request over all plans answers in whole seconds per app.
        ISyncService sync = ISyncService.Stub.asInterface(service.get().onBind(new Intent().addCategory("android.intent.category.mdm_synchronous")));
        IAsyncService async = IAsyncService.Stub.asInterface(service.get().onBind(new Intent().addCategory("android.intent.category.mdm_asynchronous")));
        ICallback.Stub callback = EngineHost.callback();
        async.fetchUsage("guid", t - DAY, t + DAY, sync.fetchAllPlans(), UsageCategoryEnum.FaceTime, UsageFilterEnum.All,
                false, false, IntervalTypeEnum.Daily, 1, MdmDate.fromDate(new Date(t - DAY)), EngineHost.remote(callback));
        ArgumentCaptor<UsageResponse> response = ArgumentCaptor.forClass(UsageResponse.class);
        verify(callback).onFetchedUsage(response.capture());
        Map<String, Long> seconds = new HashMap<String, Long>();
        for (List<Usage> bucket : response.getValue().getAppUsage().getUsage().values()) {
            for (Usage usage : bucket) {
                seconds.put(usage.getAppVersion().getApp().getPackageName(), usage.getTotalUsage());
            }
        }
        assertEquals(Long.valueOf(2), seconds.get("com.example.video"));
        assertEquals(Long.valueOf(3), seconds.get("com.example.chat"));
    }
}
