package com.velnovel.android.da.common.sdk.entities;

/**
 * The interval type of a shared plan config as the group server names it. The constant names are
 * the wire values.
 */
public enum SharedPlanIntervalTypeEnum
{
    hourly,
    daily,
    weekly,
    monthly;

    /**
     * Unknown is sent as monthly.
     */
    public static SharedPlanIntervalTypeEnum fromIntervalType(IntervalTypeEnum intervalType)
    {
        SharedPlanIntervalTypeEnum result;
        switch (intervalType)
        {
            case Hourly:
                result = hourly;
                break;
            case Daily:
                result = daily;
                break;
            case Weekly:
                result = weekly;
                break;
            default:
                result = monthly;
                break;
        }
        return result;
    }

    public final IntervalTypeEnum toIntervalType()
    {
        IntervalTypeEnum result;
        switch (this)
        {
            case hourly:
                result = IntervalTypeEnum.Hourly;
                break;
            case daily:
                result = IntervalTypeEnum.Daily;
                break;
            case weekly:
                result = IntervalTypeEnum.Weekly;
                break;
            default:
                result = IntervalTypeEnum.Monthly;
                break;
        }
        return result;
    }
}
