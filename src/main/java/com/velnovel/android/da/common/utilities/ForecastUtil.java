package com.velnovel.android.da.common.utilities;

import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

import java.util.Date;

/**
 * Usage forecasting helpers. All times are milliseconds since the epoch.
 */
public class ForecastUtil
{
    /****************************************************************
     * Constants
     *****************************************************************/
    private static final String TAG = "ForecastUtil";
    private static final int NUM_OF_SEVEN_DAYS = 7;

    /****************************************************************
     * Public Static Functions
     *****************************************************************/
    public static long getForecastUsageInterval(PlanConfig planConfig, long usageEndRequestDate, long earliestUsageDate)
    {
        Date usageEndRequestDateInMillis = new Date(usageEndRequestDate);
        long usageTime = 0;

        if (earliestUsageDate != 0)
        {
            long endDate = TimeUtils.clampDateToIntervalBoundary(usageEndRequestDateInMillis, IntervalTypeEnum.Hourly, 1, null, BoundaryTypeEnum.EndBoundary).getTime();

            // The window spans at least 7 days (604800000 ms), or the time from the request to the
            // end of the plan interval if that is longer.
            long startDate = endDate - Math.max(7 * 24 * 60 * 60 * 1000,TimeUtils.clampDateToIntervalBoundary(usageEndRequestDateInMillis, planConfig.getIntervalType(), planConfig.getIntervalCount(), null, BoundaryTypeEnum.EndBoundary).getTime() - usageEndRequestDate);

            startDate = Math.max(earliestUsageDate, startDate);
            // The start is never before the earliest usage, and it is then moved back to the start
            // of that day.
            startDate = TimeUtils.clampDateToIntervalBoundary(new Date(startDate),IntervalTypeEnum.Daily, 1, null, BoundaryTypeEnum.StartBoundary).getTime();

            usageTime = endDate - startDate;
        }

        return usageTime;
    }

    /**
     * The daily Budget is calculated by dividing the budget by the number of days that remains in the forecast usage window
     * @param planConfig the plan config that is included in the calculations
     * @param todaysDate todays date for calculations
     * @param usageLimit the usage limit for today, this should include any rollover or rolloff values
     * @return the daily budget, or a value of -1 if no budget is required.
     */
    public static long getDailyBudget(final IPlanConfig planConfig, Date todaysDate, long usageLimit)
    {
        // -1 marks a plan without a usage limit, both as input and as output.
        long dailyBudget = -1;

        if (usageLimit != -1)
        {
            Date todayStartOfDay = TimeUtils.clampDateToIntervalBoundary(todaysDate, IntervalTypeEnum.Daily, 1, null, BoundaryTypeEnum.StartBoundary);
            long todayStartOfDayMillis = todayStartOfDay.getTime();

            long startOfPlanPeriod = Math.max(todayStartOfDayMillis, getPlanPeriodStartDate(planConfig, todaysDate).getTime());
            long endOfToday        = Math.min(todayStartOfDayMillis + 86400000L, getPlanPeriodEndDate(planConfig, todaysDate).getTime());
            // This is today's share of the remaining period, measured from the later of midnight
            // or the period start. For example, if the period ends 10 days after today's midnight,
            // the fraction is 1/10 of usageLimit.
            float toDayFraction    = (float)(endOfToday - startOfPlanPeriod)/ (float)(getTimeRemainingInPlanPeriod(planConfig, todaysDate) + (todaysDate.getTime() - startOfPlanPeriod));

            dailyBudget = (long)(toDayFraction * usageLimit);
        }

        return dailyBudget;
    }

    public static long getForecastUsageWithoutAdjustment(IPlanConfig planConfig, Date usageEndRequestDate, long totalUsageData)
    {
        // The average is taken over the time already elapsed in the period. When none has elapsed,
        // the divisor is 0 and the average is Infinity, or NaN for zero usage.
        double averageUsagePerMills = getAverageUsagePerMills(planConfig, usageEndRequestDate, totalUsageData);
        double usageRemaining = averageUsagePerMills * getTimeRemainingInPlanPeriod(planConfig, usageEndRequestDate);

        return (long)(totalUsageData + usageRemaining);
    }

    public static long getForecastUsageWithoutAdjustment(IPlanConfig planConfig, Date usageEndRequestDate, Date earliestUsageDate, long totalUsageData, long totalTransferInUsageFetchDate)
    {
        // This overload averages the transferred usage over the span from earliest usage to the
        // end of the request day.
        double averageUsagePerMills = getAverageUsagePerMills(totalTransferInUsageFetchDate, TimeUtils.clampDateToEndOfDay(usageEndRequestDate).getTime() -  earliestUsageDate.getTime());

        return getForecastUsageWithoutAdjustment(planConfig, usageEndRequestDate, totalUsageData, averageUsagePerMills);
    }

    public static long getForecastUsageWithoutAdjustment(IPlanConfig planConfig, Date usageEndRequestDate, long totalUsageData, double averageUsagePerMills)
    {
        long timeRemainingInMills = getTimeRemainingInPlanPeriod(planConfig, usageEndRequestDate);

        StringBuilder sb = new StringBuilder()
                    .append("Forecast getForecastUsageWithoutAdjustment. ")
                    .append("averageUsage: ").append(averageUsagePerMills)
                    .append(". timeRemainingInPlanPeriod: ").append(timeRemainingInMills)
                    .append(". totalUsageFromPlanStartDate: ").append(totalUsageData);

        // For example, 0.5 bytes/ms over 86400000 ms remaining adds 43200000 bytes.
        double usageRemaining = averageUsagePerMills * timeRemainingInMills;

        return (long)(totalUsageData + usageRemaining);
    }

    /**
     * Returns the start of the last usage day when that day falls after the seven-day mark.
     * Otherwise the window starts further back.
     */
    public static Date getAveragingWindowStartDate(IPlanConfig planConfig, Date usageEndRequestDate, Date lastUsageDate)
    {
        long daysInMills = 1000 * 60 * 60 * 24L;
        long daysRemaining = getRoundedUpDaysRemainingInPlanPeriod(planConfig, usageEndRequestDate);
        Date sevenDaysBefore = new Date(TimeUtils.clampDateToEndOfDay(usageEndRequestDate).getTime() - (daysInMills * NUM_OF_SEVEN_DAYS) + 1);
        Date lastUsageClampedDate = TimeUtils.clampDateToStartOfDay(lastUsageDate);

        if (lastUsageClampedDate.getTime() <= sevenDaysBefore.getTime())
        {
            //If more than seven days remain in the plan period, go back as many days as remain, but not before the last usage date
            if (daysRemaining > NUM_OF_SEVEN_DAYS)
            {
                long n = daysRemaining;
                // For example, with 12 days remaining, the window starts 12 days before the end of
                // the request day, but never before the last usage day.
                lastUsageClampedDate = new Date(Math.max((TimeUtils.clampDateToEndOfDay(usageEndRequestDate).getTime() - (n * daysInMills)), lastUsageClampedDate.getTime()));
            }

            //Otherwise start the window at the start of the day seven days before
            else
            {
                lastUsageClampedDate = TimeUtils.clampDateToStartOfDay(sevenDaysBefore);
            }
        }


        return lastUsageClampedDate;
    }

    /****************************************************************
     * Helper Functions
     *****************************************************************/
    /**
     * Finds the time (in ms) that remains in the plan period from the usageEndRequestDate,
     * bounded by the plan period duration and never negative.
     *
     * @param planConfig : the plan config to get date and duration information from
     * @param usageEndRequestDate : the date from which to calculate the remaining time in the plan.
     * @return : the time remaining in the plan period in ms.
     */
    private static long getTimeRemainingInPlanPeriod(IPlanConfig planConfig, Date usageEndRequestDate)
    {

        long endOfPlanPeriod = getPlanPeriodEndDate(planConfig, usageEndRequestDate).getTime();
        // The result is clamped to the range from 0 to the plan period duration.
        return Math.max(0, Math.min(planConfig.getPlanPeriodDuration(), endOfPlanPeriod - usageEndRequestDate.getTime()));
    }

    private static long getRoundedUpDaysRemainingInPlanPeriod(IPlanConfig planConfig, Date usageEndRequestDate)
    {
        // Any part of a day counts as a whole day: 2.3 days gives 3, exactly 2 days gives 2,
        // and 0 ms gives 0.
        return (long)Math.ceil(getTimeRemainingInPlanPeriod(planConfig, usageEndRequestDate) / 86400000.0);
    }

    private static long getTimePastInPlanPeriod(IPlanConfig planConfig, Date usageEndRequestDate)
    {
        long startOfPlanPeriod = getPlanPeriodStartDate(planConfig, usageEndRequestDate).getTime();
        return Math.max(0, Math.min(planConfig.getPlanPeriodDuration(), usageEndRequestDate.getTime() - startOfPlanPeriod));
    }

    private static Date getPlanPeriodStartDate(IPlanConfig planConfig, Date usageEndRequestDate)
    {
        return getPlanPeriodDate(planConfig, usageEndRequestDate, BoundaryTypeEnum.StartBoundary);
    }

    private static Date getPlanPeriodEndDate(IPlanConfig planConfig, Date usageEndRequestDate)
    {
        return getPlanPeriodDate(planConfig, usageEndRequestDate, BoundaryTypeEnum.EndBoundary);
    }
    private static Date getPlanPeriodDate(IPlanConfig planConfig, Date usageEndRequestDate, BoundaryTypeEnum type)
    {
        return planConfig.clampToPeriodBoundary(usageEndRequestDate, type);
    }

    private static double getAverageUsagePerMills(IPlanConfig planConfig, Date usageEndRequestDate, long totalDataUsage)
    {
        return totalDataUsage / (double)getTimePastInPlanPeriod(planConfig, usageEndRequestDate);
    }

    private static double getAverageUsagePerMills(long totalUsageTillFetchDate, long timeInBetween)
    {
        double averageUsagePerMills = 0.0;
        // A span of zero or less gives an average of 0 instead of dividing.
        if (timeInBetween > 0)
        {
            averageUsagePerMills = totalUsageTillFetchDate / (double)timeInBetween;
        }

        StringBuilder sb = new StringBuilder()
                .append("Forecast. getAverageUsagePerMills ")
                .append("timeInBetween: ").append(timeInBetween)
                .append(". totalUsageTillFetchDate : ").append(totalUsageTillFetchDate);

        return averageUsagePerMills;
    }
}
