/*
 * Holds only a nested enum naming trigger condition kinds, with None first at ordinal 0; the outer
 * class has no other members.
 */
package com.velnovel.android.da.client.common.data;

public final class TriggerConditions
{
    public static enum TriggerCondition
    {
        None,
        AppForegroundState,
        DomesticMobileUsageInLast30Days,
        ActiveInterface,
        LocationServicesState,
        ElapsedTimeSinceInstall,
        PlanConfigured,
        AlarmsConfigured,
        CurrentTheme,
    }
}
