/*
 * Keeps usage statistics for one or more plan configs in three keyed maps, one per usage filter
 * (all, zero-rated, non-zero-rated), each with a running total and a running per-stat maximum.
 * addUsageStat merges a stat by key into the matching map and updates both figures; getTotalUsage
 * and getUsageStats read them back, and both non-zero-rated filters share one bucket. The first
 * config in the list is the primary one, used for plan mode and comparison. Parcelling writes and
 * reads the fields in one fixed order, and SummarySeries appends its own fields after them.
 */
package com.velnovel.android.da.client.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.client.common.interfaces.IUsageSeries;
import com.velnovel.android.da.client.common.interfaces.IUsageStat;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsageSeries implements IUsageSeries
{
    /**
     * The first entry is the primary config used by getPlanConfig, getPlanModeType and compareTo.
     */
    protected List<IPlanConfig>         planConfigs;
    protected boolean                   enabled;
    /**
     * Stats are keyed by IUsageStat.getKey(); zeroRatedStats and nonZeroRatedStats mirror this map
     * for the two narrower filters.
     */
    protected Map<String, IUsageStat>   allStats;
    protected Map<String, IUsageStat>   zeroRatedStats;
    protected Map<String, IUsageStat>   nonZeroRatedStats;
    /**
     * For each filter, one field holds the sum of every added stat's usage and the other holds the
     * largest merged stat total seen.
     */
    protected long                      totalUsage;
    protected long                      maxUsage;
    protected long                      zeroRatedTotalUsage;
    protected long                      zeroRatedMaxUsage;
    protected long                      nonZeroRatedTotalUsage;
    protected long                      nonZeroRatedMaxUsage;

    @Override
    public final IPlanConfig getPlanConfig()
    {
        // Reads index 0, so the list must be non-empty or this throws IndexOutOfBoundsException;
        // the plan-config constructor always adds one entry.
        return getPlanConfigs().get(0);
    }

    @Override
    public final PlanModeTypeEnum getPlanModeType()
    {
        // An empty list gives null instead of reaching getPlanConfig.
        return getPlanConfigs().isEmpty() ? null : getPlanConfig().getPlanModeType();
    }

    @Override
    public final List<IPlanConfig> getPlanConfigs()
    {
        // Both constructors already create the list; this guard means the getter never returns
        // null.
        if (planConfigs == null)
        {
            planConfigs = new ArrayList<IPlanConfig>();
        }
        
        return planConfigs;
    }

    @Override
    public final boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public final void setEnabled(boolean pEnabled)
    {
        enabled = pEnabled;
    }

    @Override
    public long getTotalUsage(UsageFilterEnum pUsageFilter)
    {
        // The local variable shadows the field, which is read as this.totalUsage; an unknown
        // filter logs a warning and gives 0.
        long totalUsage = 0;
        switch (pUsageFilter)
        {
            case All:
                totalUsage = this.totalUsage;
                break;
            case ZeroRatedOnly:
                totalUsage = zeroRatedTotalUsage;
                break;
            // Both non-zero-rated filters fall through to the same total.
            case NonZeroRatedWithUsagePermission:
            case NonZeroRatedOnly:
                totalUsage = nonZeroRatedTotalUsage;
                break;
            default:
                Log.w("UsageSeries", Log.format("getTotalUsage for unknown usageFilter [%s]", pUsageFilter.name()));
                break;
        }
        return totalUsage;
    }

    /**
     * Writes through the same filter mapping as getTotalUsage; an unknown filter logs and changes
     * nothing.
     */
    protected final void setTotalUsage(UsageFilterEnum pUsageFilter,
                                       long pTotalUsage)
    {
        switch (pUsageFilter)
        {
            case All:
                totalUsage = pTotalUsage;
                break;
            case ZeroRatedOnly:
                zeroRatedTotalUsage = pTotalUsage;
                break;
            case NonZeroRatedWithUsagePermission:
            case NonZeroRatedOnly:
                nonZeroRatedTotalUsage = pTotalUsage;
                break;
            default:
                Log.w("UsageSeries", Log.format("setTotalUsage for unknown usageFilter [%s]", pUsageFilter.name()));
                break;
        }
    }

    @Override
    public final List<IUsageStat> getUsageStats(UsageFilterEnum pUsageFilter)
    {
        List<IUsageStat> usageStat = null;
        switch (pUsageFilter)
        {
            case All:
                // Each branch copies the map's values into a new list, so callers cannot alter the
                // map through it; order follows HashMap iteration, and an unknown filter gives an
                // empty list.
                usageStat = new ArrayList<IUsageStat>(allStats.values());
                break;
            case ZeroRatedOnly:
                usageStat = new ArrayList<IUsageStat>(zeroRatedStats.values());
                break;
            case NonZeroRatedWithUsagePermission:
            case NonZeroRatedOnly:
                usageStat = new ArrayList<IUsageStat>(nonZeroRatedStats.values());
                break;
            default:
                Log.w("UsageSeries", Log.format("getUsageStats for unknown usageFilter [%s]", pUsageFilter.name()));
                usageStat = new ArrayList<IUsageStat>();
                break;
        }
        
        return usageStat;
    }

    @Override
    public final void addPlanConfig(IPlanConfig pPlanConfig)
    {
        // A non-null config already in the list, by equals, is skipped; a null argument
        // short-circuits the check and is appended each time it is passed.
        if ((pPlanConfig == null) || (!getPlanConfigs().contains(pPlanConfig)))
        {
            getPlanConfigs().add(pPlanConfig);
        }
    }

    @Override
    public final void addUsageStat(IUsageStat pUsageStat, UsageFilterEnum pUsageFilter)
    {
        IUsageStat existingUsageStat = null;
        Map<String, IUsageStat> currentUsageStats = null;
        
        // Picks the map for the filter and any stat already stored under the same key; an unknown
        // filter logs and returns before anything changes.
        switch (pUsageFilter)
        {
            case All:
                existingUsageStat = allStats.get(pUsageStat.getKey());
                currentUsageStats = allStats;
                break;
            case ZeroRatedOnly:
                existingUsageStat = zeroRatedStats.get(pUsageStat.getKey());
                currentUsageStats = zeroRatedStats;
                break;
            case NonZeroRatedWithUsagePermission:
            case NonZeroRatedOnly:
                existingUsageStat = nonZeroRatedStats.get(pUsageStat.getKey());
                currentUsageStats = nonZeroRatedStats;
                break;
            default:
                Log.w("UsageSeries", Log.format("addUsageStat to unknown usageFilter [%s]", pUsageFilter.name()));
                return;
        }
        
        if (existingUsageStat == null)
        {
            // The first stat for a key is stored as the caller's own object, so later merges for
            // that key change that object.
            currentUsageStats.put(pUsageStat.getKey(), pUsageStat);
            existingUsageStat = pUsageStat;
        }
        else
        {
            // Sent and received bytes are summed into the stored stat; the incoming object is not
            // kept.
            existingUsageStat.setSentUsage(existingUsageStat.getSentUsage() + pUsageStat.getSentUsage());
            existingUsageStat.setReceivedUsage(existingUsageStat.getReceivedUsage() + pUsageStat.getReceivedUsage());
        }
        // The filter's total grows by the incoming stat alone, not by the merged one: adding 50 to
        // a key already at 100 raises the stat to 150 and the total by 50.
        setTotalUsage(pUsageFilter, getTotalUsage(pUsageFilter) + pUsageStat.getTotalUsage());

        long currentMaxUsage = 0;
        switch (pUsageFilter)
        {
            case All:
                currentMaxUsage = maxUsage;
                break;
            case ZeroRatedOnly:
                currentMaxUsage = zeroRatedMaxUsage;
                break;
            case NonZeroRatedWithUsagePermission:
            case NonZeroRatedOnly:
                currentMaxUsage = nonZeroRatedMaxUsage;
                break;
            default:
                Log.w("UsageSeries", Log.format("getMaxUsage for unknown usageFilter [%s]", pUsageFilter.name()));
                break;
        }

        // The maximum compares the merged stat, so it never falls: with a maximum of 120, merging
        // 50 into a stat of 100 makes the stat 150 and the maximum 150.
        long newMaxUsage = Math.max(currentMaxUsage, existingUsageStat.getTotalUsage());
        switch (pUsageFilter)
        {
            case All:
                maxUsage = newMaxUsage;
                break;
            case ZeroRatedOnly:
                zeroRatedMaxUsage = newMaxUsage;
                break;
            case NonZeroRatedWithUsagePermission:
            case NonZeroRatedOnly:
                nonZeroRatedMaxUsage = newMaxUsage;
                break;
            default:
                Log.w("UsageSeries", Log.format("setMaxUsage for unknown usageFilter [%s]", pUsageFilter.name()));
                break;
        }
    }

    /**
     * Starts enabled with empty maps and zero totals, and puts pPlanConfig first in the list, even
     * when it is null.
     */
    public UsageSeries(IPlanConfig pPlanConfig)
    {
        enabled = true;
        allStats = new HashMap<String, IUsageStat>();
        zeroRatedStats = new HashMap<String, IUsageStat>();
        nonZeroRatedStats = new HashMap<String, IUsageStat>();
        
        totalUsage = 0;
        maxUsage = 0;
        zeroRatedTotalUsage = 0;
        zeroRatedMaxUsage = 0;
        nonZeroRatedTotalUsage = 0;
        nonZeroRatedMaxUsage = 0;

        enabled = true;
        // planConfigs is still null here, so getPlanConfigs creates the list before the add.
        getPlanConfigs().add(pPlanConfig);
    }

    @Override
    public int compareTo(Object pUsageSeries)
    {
        // A non-IUsageSeries argument throws ClassCastException at this cast. Plan modes are
        // compared by ordinal: a larger ordinal gives 1, an equal one gives 0, and a smaller one
        // or a null argument gives -1; both series need a non-null plan mode type.
        IUsageSeries usageSeries = (IUsageSeries) pUsageSeries;
        if (usageSeries != null)
        {
            if (getPlanModeType().ordinal() > usageSeries.getPlanModeType().ordinal())
            {
                return 1; // Greater
            }
            if (getPlanModeType().ordinal() == usageSeries.getPlanModeType().ordinal())
            {
                return 0; // Equal
            }
        }
        return -1; // Less
    }

    /************************************************* Parcelable *************************************************/
    @SuppressWarnings("unchecked")
    public UsageSeries(Parcel pParcel)
    {
        // Resets every field before reading, then reads in exactly the order writeToParcel writes;
        // SummarySeries depends on this order before it reads its own fields.
        enabled = true;
        allStats = new HashMap<String, IUsageStat>();
        zeroRatedStats = new HashMap<String, IUsageStat>();
        nonZeroRatedStats = new HashMap<String, IUsageStat>();
        
        totalUsage = 0;
        maxUsage = 0;
        zeroRatedTotalUsage = 0;
        zeroRatedMaxUsage = 0;
        nonZeroRatedTotalUsage = 0;
        nonZeroRatedMaxUsage = 0;
        // readList fills an existing list, so the list is created here before the read.
        planConfigs = new ArrayList<IPlanConfig>();
        
        pParcel.readList(getPlanConfigs(), IPlanConfig.class.getClassLoader());
        // The flag is carried as an int, 1 for true and 0 for false.
        enabled = (pParcel.readInt() != 0);
        // Stat maps are read with the stat interface's class loader.
        pParcel.readMap(allStats, IUsageStat.class.getClassLoader());
        pParcel.readMap(zeroRatedStats, IUsageStat.class.getClassLoader());
        pParcel.readMap(nonZeroRatedStats, IUsageStat.class.getClassLoader());
        // The six totals and maxima are read in the order they were written: all, zero-rated, then
        // non-zero-rated.
        totalUsage = pParcel.readLong();
        maxUsage = pParcel.readLong();
        zeroRatedTotalUsage = pParcel.readLong();
        zeroRatedMaxUsage = pParcel.readLong();
        nonZeroRatedTotalUsage = pParcel.readLong();
        nonZeroRatedMaxUsage = pParcel.readLong();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pDest, int flags)
    {
        // Any change to the order here must be mirrored in the parcel constructor and in
        // SummarySeries, which writes its fields after these.
        pDest.writeList(planConfigs);
        pDest.writeInt(enabled ? 1 : 0);
        pDest.writeMap(allStats);
        pDest.writeMap(zeroRatedStats);
        pDest.writeMap(nonZeroRatedStats);
        pDest.writeLong(totalUsage);
        pDest.writeLong(maxUsage);
        pDest.writeLong(zeroRatedTotalUsage);
        pDest.writeLong(zeroRatedMaxUsage);
        pDest.writeLong(nonZeroRatedTotalUsage);
        pDest.writeLong(nonZeroRatedMaxUsage);
    }

    /**
     * Rebuilds plain UsageSeries instances; SummarySeries declares its own creator for its extra
     * fields.
     */
    public static final Parcelable.Creator<UsageSeries> CREATOR = new Parcelable.Creator<UsageSeries>()
                                                                {
                                                                    public UsageSeries createFromParcel(Parcel pIn)
                                                                    {
                                                                        return new UsageSeries(pIn);
                                                                    }

                                                                    public UsageSeries[] newArray(int pSize)
                                                                    {
                                                                        return new UsageSeries[pSize];
                                                                    }
                                                                };
}
