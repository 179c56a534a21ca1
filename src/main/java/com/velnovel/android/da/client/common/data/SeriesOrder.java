package com.velnovel.android.da.client.common.data;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;

/**
 * Display order of usage series: shared mobile, mobile, roaming, Wi-Fi, then anything else.
 */
public enum SeriesOrder
{
    SharedMobile,
    Mobile,
    Roaming,
    Wifi,
    Other;

    public static int getOrder(PlanModeTypeEnum planMode, boolean shared)
    {
        switch (planMode)
        {
            case Mobile:
                return shared ? SharedMobile.ordinal() : Mobile.ordinal();
            case Roaming:
                return Roaming.ordinal();
            case Wifi:
                return Wifi.ordinal();
            default:
                return Other.ordinal();
        }
    }
}
