package com.velnovel.android.da.service.engine.persistentStore.trim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.HistoricalUsageInterval;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PhoneNumber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.RatEnum;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageStat;
import com.velnovel.android.da.common.utilities.JsonContextUtil;
import com.velnovel.android.da.service.EngineHost;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;
import com.velnovel.android.da.service.engine.persistentStore.StoreHost;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollapseManagerTest
{
    private final TimeZone zone = TimeZone.getDefault();
    private PersistentStoreManager store;
    private PlanConfig plan;

    @After
    public void restoreZone()
    {
        TimeZone.setDefault(zone);
    }

    @Test
    public void oldUsageIsTrimmedAndOldHourlyRowsAreCollapsedIntoCoarserOnes()
    {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        StoreHost host = new StoreHost();
        store = host.store;
        store.updatePersistentContext("terms_of_use_accepted", "7.8.5-MDM-1710191549");
        JsonContextUtil.writeToJsonPreference("historical_usage_data_limit", new HistoricalUsageInterval(IntervalTypeEnum.Monthly, 3),
                HistoricalUsageInterval.class, host.service.getSyncService());
        JsonContextUtil.writeToJsonPreference("hourly_usage_data_limit", new HistoricalUsageInterval(IntervalTypeEnum.Monthly, 1),
                HistoricalUsageInterval.class, host.service.getSyncService());
        MobileSubscriber subscriber = new MobileSubscriber();
        subscriber.setHashedIMSI("imsi-hash");
        store.createMobileSubscriber(subscriber, true);
        plan = store.fetchPlansForMobileSubscriber(subscriber).get(0);
        AppVersion maps = EngineHost.appVersion(10100, "com.example.maps");
        AppVersion video = EngineHost.appVersion(10200, "com.example.video");

        record(maps, at(130, 12), RatEnum.LTE, 1000);
        record(maps, at(70, 9), RatEnum.LTE, 100);
        record(maps, at(70, 9), RatEnum.UMTS, 50);
        record(maps, at(70, 15), RatEnum.LTE, 200);
        record(video, at(70, 9), RatEnum.LTE, 7);
        record(maps, at(10, 9), RatEnum.LTE, 30);
        record(maps, at(10, 9), RatEnum.UMTS, 20);
        record(maps, at(3, 9), RatEnum.LTE, 4);
        record(maps, at(3, 9), RatEnum.UMTS, 6);
        for (int call = 0; call < 2; call++)
        {
            Usage voice = new Usage();
            voice.addIngressUsage(60);
            voice.setUsageCategory(UsageCategoryEnum.Voice);
            voice.setUsageTimestamp(new Date(at(70, 9)));
            voice.setPlanConfig(plan);
            voice.setPhoneNumber(new PhoneNumber("020 7946 0018", "GB"));
            assertTrue(store.createUsage(voice));
        }
        stat(at(10, 0));
        stat(at(1, 0));

        store.tryPerformAsyncTrimming();
        host.runBackground();

        assertEquals(at(70, 0) + " 1 0 350 35 " + at(70, 0) + " 2 0 7 0 " + at(10, 9) + " 1 0 50 5 "
                        + at(3, 9) + " 1 " + RatEnum.UMTS.ordinal() + " 6 0 " + at(3, 9) + " 1 " + RatEnum.LTE.ordinal() + " 4 0",
                host.query("SELECT timestamp, app_version_id, radio_access_technology, ingress_usage, egress_usage FROM usage"
                        + " WHERE usage_category = 0 ORDER BY timestamp, app_version_id, radio_access_technology"));
        assertEquals("2 1", host.query("SELECT COUNT(*), MAX(phone_number_id) FROM usage WHERE usage_category = " + UsageCategoryEnum.Voice.ordinal()));
        assertEquals(String.valueOf(at(1, 0)), host.query("SELECT end_time FROM usage_stat"));
        assertFalse(UsageTrimmer.isTrimming());
        assertFalse(host.service.getDatabasePath("mdm_temp.db").exists());
    }

    /** Local time of the given hour, the given number of days ago. */
    private static long at(int daysAgo, int hour)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private void record(AppVersion app, long hour, RatEnum rat, long ingress)
    {
        Usage usage = new Usage();
        usage.addIngressUsage(ingress);
        usage.addEgressUsage(ingress / 10);
        usage.setUsageCategory(UsageCategoryEnum.Data);
        usage.setUsageTimestamp(new Date(hour));
        usage.setPlanConfig(plan);
        usage.setAppVersion(app);
        usage.setRadioAccessTechnology(rat);
        assertTrue(store.createUsage(usage));
    }

    private void stat(long end)
    {
        UsageStat stat = new UsageStat();
        stat.setPlanConfig(plan);
        stat.setStartTime(new Date(end - 3600000L));
        stat.setEndTime(new Date(end));
        stat.setIntervalType(IntervalTypeEnum.Daily);
        assertTrue(store.createUsageStat(stat));
    }
}
