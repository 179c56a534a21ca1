/*
 * Bundles a plan config, a usage limit, integer flags and a shared plan group in public fields.
 * The two-argument constructor delegates with flags 0 and a null group; the no-argument one leaves
 * every field null or zero.
 */
package com.velnovel.android.da.client.common.data;

import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

public final class PlanSelection
{
    public IPlanConfig      config;
    public long             usageLimit;
    public int              flags;
    public SharedPlanGroup  planGroup;

    public PlanSelection()
    {
        super();
    }

    public PlanSelection(IPlanConfig pPlanConfig, long pUsageLimit)
    {
        this(pPlanConfig, pUsageLimit, 0, null);
    }

    public PlanSelection(IPlanConfig pPlanConfig, long pUsageLimit, int pFlags, SharedPlanGroup pGroup)
    {
        config = pPlanConfig;
        usageLimit = pUsageLimit;
        flags = pFlags;
        planGroup = pGroup;
    }
}
