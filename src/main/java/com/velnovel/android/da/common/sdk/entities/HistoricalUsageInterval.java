package com.velnovel.android.da.common.sdk.entities;

/**
 * How far back usage is kept: intervalCount intervals of intervalType. A negative count means no
 * limit. Stored in preferences as JSON.
 */
public class HistoricalUsageInterval
{
    private IntervalTypeEnum mIntervalType;
    private int mIntervalCount;

    public HistoricalUsageInterval(IntervalTypeEnum intervalType, int intervalCount)
    {
        mIntervalType = intervalType;
        mIntervalCount = intervalCount;
    }

    public IntervalTypeEnum getIntervalType()
    {
        return mIntervalType;
    }

    public int getIntervalCount()
    {
        return mIntervalCount;
    }
}
