/*
 * Extends the usage series with one plan period's totals: addUsage accumulates bytes, and
 * getAdjustedUsage adds an adjustment fetched only for the Data category, floors the sum at zero
 * and answers every getTotalUsage filter. Callers fill deviceUsage per shared-plan device;
 * getDeviceLimits derives each device's limit on first use and caches the map, and
 * getPeakDeviceUsage reads both maps. Period boundaries and elapsed time come from the first plan
 * config, clamped at seriesStart. Parcelling writes the parent's fields first and then these in a
 * fixed order that the parcel constructor reads back.
 */
package com.velnovel.android.da.client.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanQuotaTypeEnum;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;
import com.velnovel.android.da.common.utilities.SharedPlanUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SummarySeries extends UsageSeries implements Parcelable
{
    public List<Usage>              usages;

    public UsageCategoryEnum        category;
    /**
     * Raw byte total from addUsage, before the plan adjustment is applied.
     */
    private long                    accumulatedUsage = 0;
    /**
     * Signed offset added to accumulatedUsage; the plan-config constructor sets it to zero unless
     * the category is Data.
     */
    private long                    planAdjustment;
    public long                     baseUsage        = 0;
    private long                    maxUsage2        = 0;
    public Date                     seriesStart;
    public Date                     referenceDate;
    public List<Long>               timestamps;
    public List<Long>               durations;
    public List<Long>               historyUsages;
    public Map<SharedPlanDevice, Long> deviceUsage;
    /**
     * Filled lazily by getDeviceLimits and not parcelled, so it is rebuilt from deviceUsage after
     * unparcelling.
     */
    private Map<SharedPlanDevice, Long> deviceLimits;

    public SummarySeries(final IPlanConfig pPlanConfig, final Date pStartDate, final UsageCategoryEnum pUsageCategoryEnum)
    {
        // The parent constructor must run first: it puts pPlanConfig at index 0, which is what
        // getPlanConfig() returns when the adjustment is read below.
        super(pPlanConfig);
        /* seriesStart is latest of startDate or config start date */
        seriesStart = new Date(Math.max(pStartDate.getTime(), pPlanConfig.getStartDate().getTime()));
        /* Only adjust data category by the plan adjustment value */
        if (pUsageCategoryEnum.equals(UsageCategoryEnum.Data))
        {
            // The adjustment is read at seriesStart, the later of the two dates: a start date on
            // day 3 against a config start on day 5 reads it at day 5.
            planAdjustment = getPlanConfig().getPlanAdjustmentValueAtTime(seriesStart);
        }
        else
        {
            planAdjustment = 0;
        }
        timestamps = new ArrayList<Long>();
        durations = new ArrayList<Long>();
        historyUsages = new ArrayList<Long>();
        deviceUsage = new HashMap<SharedPlanDevice, Long>();
        deviceLimits = new HashMap<SharedPlanDevice, Long>();
        category = pUsageCategoryEnum;
    }

    public final List<SharedPlanDevice> getDevices()
    {
        // Returns a new list of the map's keys, so callers can change it without touching
        // deviceUsage; order follows HashMap iteration.
        return new ArrayList<SharedPlanDevice>(deviceUsage.keySet());
    }

    public final void addUsage(final long pBytes)
    {
        accumulatedUsage += pBytes;
    }

    public final long getAdjustedUsage()
    {
        // A negative adjustment can push the sum below zero, which is floored: 100 bytes with an
        // adjustment of -300 gives 0, while 500 bytes with -300 gives 200.
        return Math.max(0, accumulatedUsage + planAdjustment);
    }

    @Override
    public final long getTotalUsage(UsageFilterEnum pUsageFilterEnum)
    {
        // The filter is ignored, so All, ZeroRatedOnly and both non-zero-rated filters report the
        // same adjusted total instead of the parent's per-filter fields.
        return getAdjustedUsage();
    }

    public final Map<SharedPlanDevice, Long> getDeviceLimits()
    {
        // Limits are computed only while the cache is empty; once filled, the map is returned as
        // is on later calls, and with no devices it stays empty and is recomputed on each call.
        if (deviceLimits.isEmpty())
        {
        	long usageLimit = this.getPlanConfig().getUsageLimit();
            List<SharedPlanDevice> devices = getDevices();
            if (usageLimit < 0)
            {
                // Unlimited plans, just set all device limits to -1
                for (SharedPlanDevice d : devices)
                {
                    deviceLimits.put(d, -1L);
                }
            }
            else
            {
                long totalLimits = 0;
                for (SharedPlanDevice d : getDevices())
                {
                    totalLimits += d.getQuota();
                }

                SharedPlanQuotaTypeEnum quotaType = SharedPlanQuotaTypeEnum.Unknown;
                if (totalLimits != 0)
                {
                    for (SharedPlanDevice d : getDevices())
                    {
                        quotaType = d.getSharedPlanUser().getSharedPlanGroup().getQuotaType();
                        break;
                    }
                }
                
                for (SharedPlanDevice d : devices)
                {
                    // Each device's limit comes from SharedPlanUtil, given its own group, the full
                    // device list and the plan config cast to SharedPlanPlanConfig, so with
                    // devices present and a non-negative limit the config must be of that type or
                    // the cast throws ClassCastException.
                    long limit = SharedPlanUtil.getUsageLimitForDevice(d, d.getSharedPlanUser()
                            .getSharedPlanGroup(), (SharedPlanPlanConfig) getPlanConfig(), devices);
                    deviceLimits.put(d, limit);
                }
            }
        }

        return deviceLimits;
    }

    /**
     * Takes the largest of every device's usage and limit: usages 300 and 800 with limits of 500
     * each give 800, while usages 300 and 400 give 500. Unlimited devices have limit -1, so only
     * their usage counts; no devices gives 0.
     */
    public final long getPeakDeviceUsage()
    {
        long maxUsage = 0;
        for (SharedPlanDevice d : getDevices())
        {
            long current = deviceUsage.get(d);
            long limit = getDeviceLimits().get(d);
            maxUsage = Math.max(maxUsage, Math.max(current, limit));
        }

        return maxUsage;
    }

    public final long getElapsedTime()
    {
        // End boundary minus seriesStart, clamped between zero and one plan period: with a 30-day
        // period and an end boundary 10 days after seriesStart the result is 10 days, and an end
        // boundary before seriesStart gives 0.
        return Math.max(0, Math.min(getPlanConfig().getPlanPeriodDuration(), getBoundary(BoundaryTypeEnum.EndBoundary)
                .getTime() - seriesStart.getTime()));
    }

    @SuppressWarnings("deprecation")
    public final Date getBoundary(BoundaryTypeEnum boundaryTypeEnum)
    {
        // Delegates to the plan config's deprecated clamping call, anchored at seriesStart; the
        // annotation only silences that warning.
        return getPlanConfig().clampToPeriodBoundary(seriesStart, boundaryTypeEnum);
    }

    /************************************************* Parcelable *************************************************/
    public SummarySeries(Parcel pParcel)
    {
        // The parent constructor must read first because writeToParcel writes the parent's fields
        // first. The containers are created before reading because readList and readMap fill
        // existing collections; usages and referenceDate are not parcelled and stay null.
        super(pParcel);
        timestamps = new ArrayList<Long>();
        durations = new ArrayList<Long>();
        historyUsages = new ArrayList<Long>();
        deviceUsage = new HashMap<SharedPlanDevice, Long>();
        deviceLimits = new HashMap<SharedPlanDevice, Long>();
        
        accumulatedUsage = pParcel.readLong();
        baseUsage = pParcel.readLong();
        maxUsage2 = pParcel.readLong();
        long time = pParcel.readLong();
        // -1 is the marker writeToParcel writes for a null seriesStart.
        seriesStart = (time != -1 ? new Date(time) : null);
        planAdjustment = pParcel.readLong();
        pParcel.readList(timestamps, Long.class.getClassLoader());
        pParcel.readList(durations, Long.class.getClassLoader());
        pParcel.readList(historyUsages, Long.class.getClassLoader());
        pParcel.readMap(deviceUsage, SharedPlanDevice.class.getClassLoader());
        category = (UsageCategoryEnum) pParcel.readParcelable(UsageCategoryEnum.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pDest, int flags)
    {
        // The writes below must match the reads in the parcel constructor exactly; deviceLimits is
        // left out and rebuilt on demand.
        super.writeToParcel(pDest, flags);
        pDest.writeLong(accumulatedUsage);
        pDest.writeLong(baseUsage);
        pDest.writeLong(maxUsage2);
        pDest.writeLong(seriesStart != null ? seriesStart.getTime() : -1);
        pDest.writeLong(planAdjustment);
        pDest.writeList(timestamps);
        pDest.writeList(durations);
        pDest.writeList(historyUsages);
        pDest.writeMap(deviceUsage);
        pDest.writeParcelable(category, flags);
    }

    /**
     * Android uses this creator to unparcel; it hides UsageSeries.CREATOR, so readParcelable
     * rebuilds a SummarySeries rather than a plain UsageSeries.
     */
    public static final Parcelable.Creator<SummarySeries> CREATOR = new Parcelable.Creator<SummarySeries>()
                                                                  {
                                                                      public SummarySeries createFromParcel(Parcel pIn)
                                                                      {
                                                                          return new SummarySeries(pIn);
                                                                      }

                                                                      public SummarySeries[] newArray(int pSize)
                                                                      {
                                                                          return new SummarySeries[pSize];
                                                                      }
                                                                  };

}
