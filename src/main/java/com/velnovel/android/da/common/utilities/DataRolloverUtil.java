package com.velnovel.android.da.common.utilities;

import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

/**
 * Computes the quota left over from a plan's previous period and caches the result per plan and
 * period pair.
 */
public class DataRolloverUtil
{
    /****************************************************************
     * Constants
     *****************************************************************/
    private static final String TAG = "DataRolloverUtil";

    /****************************************************************
     * Instance Variables
     *****************************************************************/
    //Note: The key is the combination of planConfigId|periodStartDate|periodEndDate
    private static Hashtable<String, Long> sRolloverCache = new Hashtable<>();

    /****************************************************************
     * Public Static Functions
     *****************************************************************/
    public static void clearCache()
    {
        sRolloverCache.clear();
    }

    /**
     * Returns any amount of data quota remaining from the previous period, if the plan has
     * been configured for rollover.
     *
     * @param planConfig
     * @param syncService
     * @return amount of remaining data quota (bytes), if plan has been configured for rollover, 0 otherwise
     */
    public static long getAdjustment(final IPlanConfig planConfig, final ISyncService syncService)
    {
        return getAdjustment(planConfig, syncService, java.lang.System.currentTimeMillis());
    }

    /**
     * Returns 0 when the plan is shared, unconfigured, not rollover or not recurring. It also
     * returns 0 while the previous period is incomplete, and on a remote error. Neither of those
     * last two outcomes is cached, so the next call tries again.
     */
    public static long getAdjustment(final IPlanConfig planConfig, final ISyncService syncService, final long datetimeInMillis)
    {
        long rolloverAdjustment = 0;

        // Note: Rollover is only valid for recurring plans
        if ((!planConfig.getIsShared()) &&
            (planConfig.getIsConfigured()) &&
            (planConfig.getIsRollover()) &&
            (planConfig.getIsRecurring()))
        {
            final long config_datetimeInMillis = datetimeInMillis;
            final long currentPeriodStartDate = planConfig.clampToPeriodBoundary(new Date(config_datetimeInMillis), BoundaryTypeEnum.StartBoundary).getTime();

            // Note: The previous plan period is determined by first subtracting 1 second from the current period start-date and then clamping
            //       that date to the plan's start of period boundary.
            final long previousPeriodStartDate = planConfig.clampToPeriodBoundary(new Date(currentPeriodStartDate - 1000), BoundaryTypeEnum.StartBoundary).getTime();
            // For example, plan id 7 gives a key of "7|<previous start>|<current start>". A new
            // period therefore produces a new key.
            final String cacheKey = String.format("%d|%d|%d", planConfig.getId(), previousPeriodStartDate, currentPeriodStartDate);

            // Check if an adjustment value exists in the cache
            final Long rolloverCacheValue = sRolloverCache.get(cacheKey);

            // The rollover quota adjustment for a rollover period can be calculated once the period is complete
            if (rolloverCacheValue != null)
            {
                rolloverAdjustment = rolloverCacheValue.longValue();
            }
            else if (isRolloverPeriodComplete(planConfig, syncService, previousPeriodStartDate, currentPeriodStartDate))
            {
                try
                {
                    long previousPeriodTotalUsage = syncService.fetchTotalUsage(
                                                                    previousPeriodStartDate,
                                                                    currentPeriodStartDate,
                                                                    Arrays.asList((PlanConfig) planConfig),
                                                                    UsageCategoryEnum.Data,
                                                                    UsageFilterEnum.NonZeroRatedOnly);

                    // These are the adjustments in effect one second before the current period
                    // began, which is the end of the previous period.
                    long postRolloverPlanAdjustments = planConfig.getPlanAdjustmentValueAtTime(new Date(currentPeriodStartDate - 1000));

                    // Note: Add the plan adjustments in effect at the end of the previous period to its total usage
                    previousPeriodTotalUsage += postRolloverPlanAdjustments;

                    // For example, a limit of 5000000000, usage of 3000000000 and adjustments of
                    // 500000000 leave 1500000000. A negative result is clamped to 0 below.
                    long remainingQuotaFromPreviousPeriod = planConfig.getUsageLimit() - previousPeriodTotalUsage;

                    // In the case that previousPeriodTotalUsage was more than what was allocated for the prior period, set the value to 0
                    rolloverAdjustment = Math.max(0, remainingQuotaFromPreviousPeriod);

                    sRolloverCache.put(cacheKey, rolloverAdjustment);
                }
                catch(RemoteException re)
                {
                    Log.e(TAG, Log.format("Error [%s]", re.getMessage()));
                }
            }
        }

        return rolloverAdjustment;
    }
    /****************************************************************
     * Helper Functions
     *****************************************************************/
    private static boolean isRolloverPeriodComplete(final IPlanConfig planConfig, final ISyncService syncService, long periodStartDate, long periodEndDate)
    {
        boolean isRolloverComplete = true;

        final Date usageLimitAdjustmentDate = planConfig.getUsageLimitAdjustmentDate();

        if (usageLimitAdjustmentDate == null)
        {
            final long earliestUsageDate = getEarliestUsageDate(planConfig, syncService);

            // If there is no usage, then the rollover period is not complete (can't be!)
            if (earliestUsageDate != 0)
            {
                // The rollover period is only complete if the earliest usage is before the periodStartDate
                isRolloverComplete = (earliestUsageDate < periodStartDate);
            }
            else
            {
                isRolloverComplete = false;
            }
        }
        else
        {
            // For the rollover period to be complete, the adjustment date must be earlier than the period end date
            isRolloverComplete = !(usageLimitAdjustmentDate.getTime() >= periodEndDate);
        }

        return isRolloverComplete;
    }

    private static long getEarliestUsageDate(final IPlanConfig planConfig, final ISyncService syncService)
    {
        // If the fetch fails, this stays Long.MAX_VALUE. That value is never earlier than a period
        // start, so the period is treated as incomplete.
        long earliestUsageDate = java.lang.Long.MAX_VALUE;

        try
        {
            earliestUsageDate = syncService.fetchEarliestUsageDate(Arrays.asList((PlanConfig) planConfig), UsageCategoryEnum.Data);
        }
        catch(RemoteException re)
        {
            Log.e(TAG, Log.format("Error [%s]", re.getMessage()));
        }

        return earliestUsageDate;
    }
}
