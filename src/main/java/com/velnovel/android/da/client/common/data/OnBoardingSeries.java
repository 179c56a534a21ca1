package com.velnovel.android.da.client.common.data;

import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

import java.util.Date;

/**
 * Usage series of one plan that holds only totals, set directly from total usage responses.
 */
public class OnBoardingSeries extends UsageSeries
{
    /**
     * When the view last requested usage.
     */
    public final Date refreshDate;

    public OnBoardingSeries(IPlanConfig pPlanConfig, Date pRefreshDate)
    {
        super(pPlanConfig);
        refreshDate = pRefreshDate;
    }

    /**
     * Replaces the total for the filter; read back with getTotalUsage.
     */
    public final void setUsage(UsageFilterEnum pUsageFilter, long pTotalUsage)
    {
        setTotalUsage(pUsageFilter, pTotalUsage);
    }
}
