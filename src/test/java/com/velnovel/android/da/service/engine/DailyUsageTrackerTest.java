package com.velnovel.android.da.service.engine;

import static org.junit.Assert.assertEquals;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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
}
