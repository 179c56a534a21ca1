package com.velnovel.android.da.client.common.databuffer;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;

/**
 * Summary page of a shared plan: the plan's data usage only.
 */
public final class SharedSeriesFactory extends CellularSeriesFactory
{
    public static SharedSeriesFactory newInstance(PlanModeTypeEnum planType)
    {
        SharedSeriesFactory fragment = new SharedSeriesFactory();
        fragment.setArguments(createBundle2(planType));
        return fragment;
    }

    @Override
    protected boolean isDataOnly()
    {
        return true;
    }
}
