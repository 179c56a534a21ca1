package com.velnovel.android.da.common.sdk.entities;

/**
 * The interface type of a shared plan config as the group server names it. The constant names
 * are the wire values.
 */
public enum SharedPlanInterfaceTypeEnum
{
    mobile,
    roaming,
    wifi;

    /**
     * Unknown is sent as mobile.
     */
    public static SharedPlanInterfaceTypeEnum fromPlanModeType(PlanModeTypeEnum planModeType)
    {
        SharedPlanInterfaceTypeEnum result;
        switch (planModeType)
        {
            case Roaming:
                result = roaming;
                break;
            case Wifi:
                result = wifi;
                break;
            default:
                result = mobile;
                break;
        }
        return result;
    }

    public final PlanModeTypeEnum toPlanModeType()
    {
        PlanModeTypeEnum result;
        switch (this)
        {
            case roaming:
                result = PlanModeTypeEnum.Roaming;
                break;
            case wifi:
                result = PlanModeTypeEnum.Wifi;
                break;
            default:
                result = PlanModeTypeEnum.Mobile;
                break;
        }
        return result;
    }
}
