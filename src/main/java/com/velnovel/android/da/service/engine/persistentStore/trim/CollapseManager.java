/*
 * Decides how much usage history to keep and runs the trimming and collapsing of the persistent
 * store on a background task. The shared instance holds two tier tables that map free internal
 * storage to a history interval, which intervalForAvailableStorage reads. CollapseTask is created
 * from that instance, reads limits from JSON preferences, and calls UsageTrimmer in a fixed order:
 * trim old usage, trim old usage stats, daily collapse, then hourly collapse. requestStopTrimming
 * reaches a running operation only through UsageTrimmer's shared flags.
 */
package com.velnovel.android.da.service.engine.persistentStore.trim;

import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.velnovel.android.da.common.sdk.entities.HistoricalUsageInterval;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;
import com.velnovel.android.da.common.utilities.JsonContextUtil;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;

import java.util.Date;

public class CollapseManager
{
    /**
     * Tier bounds are in megabytes. With 700 MB free the second tier matches and six months are
     * kept; with 1024 MB or more the count is -1.
     */
    public final StorageTier[] monthlyTiers =
    {
            new StorageTier(0, 500, new HistoricalUsageInterval(IntervalTypeEnum.Monthly, 3)),
            new StorageTier(500, 1024, new HistoricalUsageInterval(IntervalTypeEnum.Monthly, 6)),
            new StorageTier(1024, Integer.MAX_VALUE, new HistoricalUsageInterval(IntervalTypeEnum.Monthly, -1)) };

    /**
     * Below 250 MB free one week is kept; the upper tiers switch to monthly intervals.
     */
    public final StorageTier[] weeklyTiers =
    {
            new StorageTier(0, 250, new HistoricalUsageInterval(IntervalTypeEnum.Weekly, 1)),
            new StorageTier(250, 500, new HistoricalUsageInterval(IntervalTypeEnum.Monthly, 1)),
            new StorageTier(500, Integer.MAX_VALUE, new HistoricalUsageInterval(IntervalTypeEnum.Monthly, -1)) };
    /**
     * volatile so that the unlocked first read in getInstance sees a fully constructed object.
     */
    private volatile static CollapseManager instance;

    private CollapseManager()
    {
    }

    public static CollapseManager getInstance()
    {
        // double locking pattern

        if (instance == null) // check without locking
        {
            synchronized (CollapseManager.class)
            // lock as soon instance seems to be still null
            {
                if (instance == null) // check once again with locking (second
                                      // lock): Is instance still null?
                {
                    instance = new CollapseManager();
                    return instance;
                }
            }
        }
        return instance;
    }

    /**
     * Set stop requested flag if trimming collapsing.
     */
    public static void requestStopTrimming()
    {
        Log.format("--> shouldStopTrimming");
        // The flag is set only while an operation runs, because every UsageTrimmer operation
        // clears it when it ends. A request made while idle therefore does not stop the next run.
        if (UsageTrimmer.isTrimming())
        {
            UsageTrimmer.setStopRequested(true);
        }
        Log.format("<-- shouldStopTrimming");
    }

    public final class StorageTier
    {
        long                    minBytes;
        long                    maxBytes;
        HistoricalUsageInterval interval;

        public StorageTier(long minMb, long maxMb, HistoricalUsageInterval interval)
        {
            // Megabytes become bytes in long arithmetic. 500 gives 524,288,000, and
            // Integer.MAX_VALUE megabytes still fit without overflow.
            this.minBytes = minMb * 1024 * 1024;
            this.maxBytes = maxMb * 1024 * 1024;
            this.interval = interval;
        }
    }

    /**
     * Returns the interval of the first tier whose half-open byte range holds the current free
     * internal storage. When no tier matches, for example with a negative size, it falls back to a
     * monthly interval with count -1.
     */
    public static HistoricalUsageInterval intervalForAvailableStorage(final StorageTier[] tiers)
    {
        HistoricalUsageInterval intervalRet = new HistoricalUsageInterval(IntervalTypeEnum.Monthly, -1);

        long availableSize = Util.getAvailableInternalStorageSize();
        for (StorageTier tier : tiers)
        {
            if (tier.minBytes <= availableSize && tier.maxBytes > availableSize)
            {
                intervalRet = tier.interval;
                break;
            }
        }

        return intervalRet;
    }

    /**
     * Inner, non-static class, so an instance needs an enclosing CollapseManager.
     */
    public final class CollapseTask extends AsyncTask<IPersistentStore, Void, Boolean>
    {
        public CollapseTask()
        {
        }
        
        /**
         * Uses only params[0]. The preference limits and the store's earliest dates decide which
         * of the four steps run.
         */
        @Override
        protected final Boolean doInBackground(IPersistentStore... params)
        {
            // Retrieve the storage helper
            IPersistentStore selectedStore = params[0];

            // Calculate the start date based on the trimming limits for usage
            // we trim when the oldest usage data was recorded before the start date
            boolean usageTrimmed = false;
            // A missing preference or a negative count skips usage trimming entirely.
            HistoricalUsageInterval usageDataStorageLimit = JsonContextUtil.readFromJsonPreference("historical_usage_data_limit", HistoricalUsageInterval.class, DataEngine.getInstance().getHostingService().getSyncService());
            if (usageDataStorageLimit != null && usageDataStorageLimit.getIntervalCount() >= 0)
            {
                // An earliest time of 0 is treated as no usage to trim.
                long earliestDate = selectedStore.fetchEarliestUsageDate(selectedStore.fetchAllPlans(), UsageCategoryEnum.Data, false).getTime();
                // The boundary lies the limit's count of intervals back from now, clamped to an
                // interval start. Usage recorded before it is deleted.
                Date startDate = TimeUtils.clampDateToIntervalBoundaryWithoutReferenceDate(new Date(), usageDataStorageLimit.getIntervalType(), -1 * usageDataStorageLimit.getIntervalCount(), BoundaryTypeEnum.StartBoundary);
                if (earliestDate != 0 && earliestDate < startDate.getTime())
                {
                    usageTrimmed = UsageTrimmer.performUsageTrim2(selectedStore.getHelper(), startDate.getTime());
                }
            }

            // Calculate the start date based on the trimming limits for usage stats
            boolean usageStatsTrimmed = false;
            // Usage stats that ended before the start of today minus seven days are deleted.
            long endDate = TimeUtils.clampDateToStartOfDay(new Date()).getTime() - DateUtils.WEEK_IN_MILLIS;
            long earliestDate = selectedStore.fetchEarliestUsageStatDate(selectedStore.fetchAllPlans(), false).getTime();
            if (earliestDate != 0 && earliestDate < endDate)
            {
                usageStatsTrimmed = UsageTrimmer.performUsageStatTrim2(selectedStore.getHelper(), endDate);
            }

            // Read before the daily collapse runs, so the hourly check uses the progress stored
            // before this pass.
            long nextHourlyCollapseStart = selectedStore.fetchPersistentContextAsLong("next_hourly_collapse_start_time", 0L);

            // Check if daily collapse is needed, based on the trimming limits for hourly usage
            boolean collapsed = false;
            HistoricalUsageInterval hourlyUsageStorageLimit = JsonContextUtil.readFromJsonPreference("hourly_usage_data_limit", HistoricalUsageInterval.class, DataEngine.getInstance().getHostingService().getSyncService());
            // Runs only when the stored daily progress is more than eight days (a week plus a day)
            // behind the start of today.
            if (hourlyUsageStorageLimit != null && hourlyUsageStorageLimit.getIntervalCount() >= 0
                    && selectedStore.fetchPersistentContextAsLong("next_daily_collapse_start_time", 0L)
                    < TimeUtils.clampDateToStartOfDay(new Date()).getTime() - DateUtils.WEEK_IN_MILLIS - DateUtils.DAY_IN_MILLIS)
            {
                Date startDate = TimeUtils.clampDateToIntervalBoundaryWithoutReferenceDate(new Date(), hourlyUsageStorageLimit.getIntervalType(), -1 * hourlyUsageStorageLimit.getIntervalCount(), BoundaryTypeEnum.StartBoundary);
                // Passing 2 selects daily grouping in UsageTrimmer, so rows before the limit's
                // start boundary are summed per local day.
                collapsed = UsageTrimmer.performCollapse2(selectedStore.getHelper(), 2, startDate.getTime());
            }

            // Check if hourly collapse is needed
            if (nextHourlyCollapseStart < TimeUtils.clampDateToStartOfDay(new Date()).getTime() - DateUtils.WEEK_IN_MILLIS - DateUtils.DAY_IN_MILLIS)
            {
                // Collapse any data older than a week
                long startDate = TimeUtils.clampDateToStartOfDay(new Date()).getTime() - DateUtils.WEEK_IN_MILLIS;
                // Passing 1 takes UsageTrimmer's default hourly path. Its result replaces the
                // daily result in collapsed.
                collapsed = UsageTrimmer.performCollapse2(selectedStore.getHelper(), 1, startDate);
            }

            // Return whether all operations were successful
            boolean persisted = usageTrimmed & usageStatsTrimmed & collapsed;
            
            Log.format("<-- AsyncCollapseTask::doInBackground (%s)", String.valueOf(persisted));
            return persisted;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected final void onPostExecute(Boolean success)
        {
            success.booleanValue();
            
        }
    }
}
