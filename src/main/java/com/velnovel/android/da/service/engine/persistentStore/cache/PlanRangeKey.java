/*
 * Builds a cache key for a total over a time range, a set of plans and a usage filter. The
 * constructor stores the range bounds, fills planIds, and formats everything into the inherited
 * key string. equals and hashCode use only that string. isInRange and isValid test timestamps and
 * expiry against the same half-open range.
 */
package com.velnovel.android.da.service.engine.persistentStore.cache;

import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

public final class PlanRangeKey extends CacheKey
{
    /**
     * Filled only by joinPlanIds during construction, in the order of the given configs, with
     * duplicates kept.
     */
    public List<Integer> planIds = new ArrayList<Integer>();

    public UsageFilterEnum  usageFilter;
    
    private long rangeStart;
    
    private long rangeEnd;

    public PlanRangeKey(long rangeStart, long rangeEnd, List<PlanConfig> planConfigList, UsageFilterEnum usageFilter)
    {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.usageFilter = usageFilter;

        // For a range of 1000 to 2000 and plans 3 and 7, the key is "1000|2000|3|7|" followed by
        // the filter's name. usageFilter and the config list must not be null. Listing the plans
        // in a different order gives a different key.
        this.key = English.format("%d|%d|%s|%s",
                                  rangeStart,
                                  rangeEnd,
                                  joinPlanIds(planConfigList),
                                  usageFilter.name());
    }

    public final boolean isInRange(long uTC_DateTime)
    {
        // The start is inclusive and the end exclusive, so 2000 lies outside a 1000 to 2000 range.
        return uTC_DateTime >= rangeStart && uTC_DateTime < rangeEnd;
    }

    /**
     * A total is kept until its range has ended.
     */
    @Override
    public final boolean isValid(long currentTimeMillis)
    {
        return currentTimeMillis < rangeEnd;
    }
    
    private String joinPlanIds(List<PlanConfig> planConfigList)
    {
        List<Integer> planIdList = new ArrayList<Integer>();

        for (PlanConfig planConfig : planConfigList)
        {
            int planId = planConfig.getId();

            planIds.add(planId);
            planIdList.add(planId);
        }

        return StringUtil.join(planIdList, "|");
    }

    @Override
    public final boolean equals(Object other)
    {
        if (other == null || !(other instanceof PlanRangeKey))
        {
            return false;
        }

        CacheKey key = (PlanRangeKey) other;
        // Two separate key objects built from the same range, plan order and filter compare equal.
        return this.key.equals(key.key);
    }

    @Override
    public final int hashCode()
    {
        return this.key.hashCode();
    }
}
