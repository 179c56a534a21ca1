package com.velnovel.android.da.client.common.data;

import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

/**
 * Per-application usage series of one plan, for one usage category.
 */
public class AppSeries extends UsageSeries
{
    public final UsageCategoryEnum category;

    public AppSeries(IPlanConfig pPlanConfig, UsageCategoryEnum pCategory)
    {
        super(pPlanConfig);
        category = pCategory;
    }
}
