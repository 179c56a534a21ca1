package com.velnovel.android.da.client.common.data;

import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

/**
 * Usage series of one plan drawn as bars, one stat per time bucket.
 */
public class BarGraphSeries extends UsageSeries
{
    public BarGraphSeries(IPlanConfig pPlanConfig)
    {
        super(pPlanConfig);
    }
}
