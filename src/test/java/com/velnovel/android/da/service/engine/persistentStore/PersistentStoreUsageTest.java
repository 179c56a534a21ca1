package com.velnovel.android.da.service.engine.persistentStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.da.service.EngineHost;
import com.velnovel.android.da.service.engine.common.utils.ZeroRatedHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersistentStoreUsageTest
{
    private static final long HOUR = 3600000L;

    private StoreHost host;
    private PersistentStoreManager store;
    private List<PlanConfig> mobile;
    private long day;

    @Before
    public void setUp()
    {
        host = new StoreHost();
        store = host.store;
        store.updatePersistentContext("terms_of_use_accepted", "7.8.5-MDM-1710191549");
        MobileSubscriber subscriber = new MobileSubscriber();
        subscriber.setHashedIMSI("imsi-hash");
        store.createMobileSubscriber(subscriber, true);
        mobile = Collections.singletonList(store.fetchPlansForMobileSubscriber(subscriber).get(0));
        Calendar midnight = Calendar.getInstance();
        midnight.clear();
        midnight.set(2024, Calendar.JUNE, 12);
        day = midnight.getTimeInMillis();
    }

    @Test
    public void usageOfTwoAppsOverTwoHoursReadsBackAsTotalsPerAppAndByHourAndDay()
    {
        AppVersion maps = EngineHost.appVersion(10100, "com.example.maps");
        AppVersion video = EngineHost.appVersion(10200, "com.example.video");
        ZeroRatedAppRule rule = new ZeroRatedAppRule(video.getApp());
        rule.setPlanConfig(mobile.get(0));
        assertTrue(store.createZeroRatedAppRule(rule));

        for (long hour = day + 10 * HOUR; hour <= day + 11 * HOUR; hour += HOUR)
        {
            Usage mapsUsage = record(maps, hour, 60, 10, zeroRating(maps));
            mapsUsage.addIngressUsage(40);
            mapsUsage.addEgressUsage(0);
            assertTrue(store.updateUsage(mapsUsage));
            record(video, hour, 1000, 0, zeroRating(video));
        }

        long end = day + 24 * HOUR;
        assertEquals(2220, store.fetchTotalUsage(day, end, mobile, UsageFilterEnum.All, UsageCategoryEnum.Data));
        assertEquals(220, store.fetchTotalUsage(day, end, mobile, UsageFilterEnum.NonZeroRatedOnly, UsageCategoryEnum.Data));
        assertEquals(2000, store.fetchTotalUsage(day, end, mobile, UsageFilterEnum.ZeroRatedOnly, UsageCategoryEnum.Data));
        assertEquals("[com.example.maps=200+20, com.example.video=2000+0]",
                perApp(store.fetchAppUsage(day, end, mobile, false, UsageCategoryEnum.Data, UsageFilterEnum.All)));
        assertEquals("[com.example.maps=200+20]",
                perApp(store.fetchAppUsage(day, end, mobile, false, UsageCategoryEnum.Data, UsageFilterEnum.NonZeroRatedOnly)));
        assertEquals("[10=1100+10, 11=1100+10]",
                buckets(store.fetchBucketedUsage(day, end, mobile, IntervalTypeEnum.Hourly, 1, UsageFilterEnum.All)));
        assertEquals("[0=200+20]",
                buckets(store.fetchBucketedUsage(day, end, mobile, IntervalTypeEnum.Daily, 1, UsageFilterEnum.NonZeroRatedOnly)));
    }

    @Test
    public void eachRowIsEitherZeroRatedOrNotAndTheCachedTotalsAgreeWithTheTable()
    {
        host.runBackground();
        long end = day + 24 * HOUR;
        UsageFilterEnum[] filters = {UsageFilterEnum.All, UsageFilterEnum.NonZeroRatedOnly, UsageFilterEnum.ZeroRatedOnly};
        for (UsageFilterEnum filter : filters)
            assertEquals(0, store.fetchTotalUsage(day, end, mobile, filter, UsageCategoryEnum.Data));

        // plain, zero-rated app, zero-rated time, app without usage access, access unknown, time and app without access
        long[] flags = {0, 8, 32, 8 | 16, 8 | 16 | 64, 32 | 8 | 16};
        AppVersion app = EngineHost.appVersion(10100, "com.example.maps");
        for (int i = 0; i < flags.length; i++)
            record(app, day + HOUR, 1L << i, 0, flags[i]);
        host.runBackground();

        List<Long> cached = new ArrayList<Long>();
        List<Long> stored = new ArrayList<Long>();
        for (UsageFilterEnum filter : filters)
            cached.add(store.fetchTotalUsage(day, end, mobile, filter, UsageCategoryEnum.Data));
        store.getHelper().clearCaches();
        for (UsageFilterEnum filter : filters)
            stored.add(store.fetchTotalUsage(day, end, mobile, filter, UsageCategoryEnum.Data));
        assertEquals("[63, 9, 54]", stored.toString());
        assertEquals(stored, cached);
    }

    @Test
    public void aTimeSlotStoredAfterTheSlotsWereReadZeroRatesTheRowsRecordedInIt()
    {
        PlanConfig plan = mobile.get(0);
        assertTrue(store.fetchAllZeroRatedTimeSlotsForPlanConfig(plan).isEmpty());
        slotAndFourRows(plan, 12, 127, 11);
        assertEquals(2 + 4, store.fetchTotalUsage(day, day + 24 * HOUR, mobile, UsageFilterEnum.ZeroRatedOnly, UsageCategoryEnum.Data));
        assertEquals(1 + 8, store.fetchTotalUsage(day, day + 24 * HOUR, mobile, UsageFilterEnum.NonZeroRatedOnly, UsageCategoryEnum.Data));
    }

    @Test
    public void aWednesdayNightSlotPastMidnightZeroRatesTheRowsRecordedInItOnThursdayMorning()
    {
        PlanConfig plan = mobile.get(0);
        slotAndFourRows(plan, 23, ZeroRatedTimeSlot.WEDNESDAY, 22);
        assertEquals(2 + 4, store.fetchTotalUsage(day, day + 48 * HOUR, mobile, UsageFilterEnum.ZeroRatedOnly, UsageCategoryEnum.Data));
        assertEquals(1 + 8, store.fetchTotalUsage(day, day + 48 * HOUR, mobile, UsageFilterEnum.NonZeroRatedOnly, UsageCategoryEnum.Data));
    }

    /**
     * Stores a two-hour zero-rated slot from startHour on the given days, then records 1, 2, 4 and 8
     * bytes at half past each of the four hours from firstHour, zero-rated as the engine decides.
     */
    private void slotAndFourRows(PlanConfig plan, int startHour, int days, int firstHour)
    {
        ZeroRatedTimeSlot slot = new ZeroRatedTimeSlot();
        slot.setPlanConfig(plan);
        slot.setStartTime(startHour * 3600);
        slot.setDuration(2 * 3600);
        slot.setDays(days);
        assertTrue(store.createZeroRatedTimeSlot(slot));

        AppVersion maps = EngineHost.appVersion(10100, "com.example.maps");
        for (int hour = firstHour; hour < firstHour + 4; hour++)
        {
            Date time = new Date(day + hour * HOUR + 1800000L);
            record(maps, time.getTime(), 1L << (hour - firstHour), 0, ZeroRatedHelper.getIsTimeZeroRated(store, plan, time) ? 32L : 0L);
        }
    }

    /** The zero-rating flag the data usage collector gives the app's rows. */
    private long zeroRating(AppVersion app)
    {
        return ZeroRatedHelper.getIsAppZeroRated(store, mobile.get(0), app.getApp()) ? 8L : 0L;
    }

    /** A usage row as the data usage collector writes it. */
    private Usage record(AppVersion app, long hour, long ingress, long egress, long flags)
    {
        Usage usage = new Usage();
        usage.addIngressUsage(ingress);
        usage.addEgressUsage(egress);
        usage.setUsageCategory(UsageCategoryEnum.Data);
        usage.setUsageTimestamp(new Date(hour));
        usage.setPlanConfig(mobile.get(0));
        usage.setAppVersion(app);
        usage.setFlags(flags);
        assertTrue(store.createUsage(usage));
        return usage;
    }

    private static String perApp(List<Usage> rows)
    {
        List<String> out = new ArrayList<String>();
        for (Usage row : rows)
            out.add(row.getAppVersion().getApp().getPackageName() + "=" + row.getIngressUsage() + "+" + row.getEgressUsage());
        return out.toString();
    }

    private String buckets(List<Usage> rows)
    {
        List<String> out = new ArrayList<String>();
        for (Usage row : rows)
            out.add((row.getUsageTimestamp().getTime() - day) / HOUR + "=" + row.getIngressUsage() + "+" + row.getEgressUsage());
        return out.toString();
    }
}
