package com.velnovel.android.da.service.engine;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import com.velnovel.android.da.common.sdk.SuperApps;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.common.enums.CollectorType;
import com.velnovel.android.da.service.engine.netstats.DataUsageCollector;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class DailyUsageTrackerTest {
    private ServiceController<DataAssistantService> service;

    @After
    public void tearDown() {
        service.destroy();
    }

    /** Each processed usage poll brings the engine-health record up to date. */
    private static void poll() {
        DataUsageCollector collector = (DataUsageCollector) DataEngine.getInstance().getCollector(CollectorType.DataUsageCollector);
        collector.sendEmptyMessage(1);
        EngineTestSupport.idle(collector);
    }

    private static List<Usage> healthRows() throws Exception {
        List<Usage> rows = new ArrayList<Usage>();
        for (Usage usage : PersistentStoreManager.getInstance().getHelper().getUsageDao().queryBuilder()
                .orderBy("timestamp", true).where().eq("usage_category", UsageCategoryEnum.FaceTime).query()) {
            if (usage.getAppVersion().getApp().getUid() == SuperApps.SuperAppEnum.ENGINE_HEALTH_CHECK.getUid()) {
                rows.add(usage);
            }
        }
        return rows;
    }

    private static long startOfDay(long time, int plusDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, plusDays);
        return calendar.getTimeInMillis();
    }

    @Test
    public void theEngineHealthRowIsWrittenOnceADay() throws Exception {
        service = EngineTestSupport.startService();
        EngineTestSupport.acceptTerms(service);
        poll();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        poll();
        List<Usage> rows = healthRows();
        assertEquals(1, rows.size());
        long start = rows.get(0).getUsageTimestamp().getTime();
        assertEquals(60000, rows.get(0).getIngressUsage());

        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        poll();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        poll();
        rows = healthRows();
        long now = start + 120000 + 86400000;
        // Yesterday's record is closed at midnight and today's starts there.
        assertEquals(2, rows.size());
        assertEquals(startOfDay(start, 1) - start, rows.get(0).getIngressUsage());
        assertEquals(startOfDay(now, 0), rows.get(1).getUsageTimestamp().getTime());
        assertEquals(now - startOfDay(now, 0), rows.get(1).getIngressUsage());
    }

    @Test
    public void aRecordOpenedOnTheDayClocksGoBackIsClosedAtTheNextMidnight() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            service = EngineTestSupport.startService();
            EngineTestSupport.acceptTerms(service);
            // 00:30 on 3 November 2024, a day of 25 hours: the tracker's clock is set there.
            long start = 1730608200000L;
            DailyUsageTracker tracker = ReflectionHelpers.callInstanceMethod(DataEngine.getInstance(), "getMonitorHelper");
            ReflectionHelpers.setField(tracker, "startWallClockMillis", start);
            ReflectionHelpers.setField(tracker, "startElapsedMillis", SystemClock.elapsedRealtime());
            tracker.currentUsage = null;
            poll();

            ShadowSystemClock.advanceBy(Duration.ofHours(25));
            poll();
            List<Usage> rows = healthRows();
            assertEquals(start, rows.get(0).getUsageTimestamp().getTime());
            // The record lasts until midnight at the end of that day, 24 hours and a half later.
            assertEquals(startOfDay(start, 1) - start, rows.get(0).getIngressUsage());
            assertEquals(startOfDay(start, 1), rows.get(1).getUsageTimestamp().getTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
