/*
 * Lists upgrade stages and maps a last-installed version string to one of them using float
 * thresholds on the value VersionUtil parses.
 */
package com.velnovel.android.da.client.common.data;

import com.velnovel.android.da.common.utilities.VersionUtil;

public enum UpgradeStage
{
    Unknown, PreThemeUpdate, PreFourPointZero, PreSharedPlanUpdate, PreZeroRateUpdate, ThemeUpdate, SharedPlanUpdate, ZeroRateUpdate, PlanMatcherUpdate, FutureUpdate;

    /**
     * Thresholds are checked in ascending order and the first match wins: a parsed 4.1 gives
     * PreThemeUpdate, exactly 4.2 fails the 4.2f check and gives PreSharedPlanUpdate, and 7.1 or
     * more gives FutureUpdate. Only -1.0 yields Unknown; ThemeUpdate, SharedPlanUpdate and
     * ZeroRateUpdate are never returned here.
     */
    public static UpgradeStage fromVersionString(String pLastVersion)
    {
        float version = VersionUtil.getVersionFromString(pLastVersion);
        if (version == -1.0f)
        {
            return Unknown;
        }
        if (version < 4.0f)
        {
            return PreFourPointZero;
        }
        if (version < 4.2f)
        {
            return PreThemeUpdate;
        }
        if (version < 5.0f)
        {
            return PreSharedPlanUpdate;
        }
        if (version < 5.5f)
        {
            return PreZeroRateUpdate;
        }
        if (version < 7.1f)
        {
            return PlanMatcherUpdate;
        }
        return FutureUpdate;
    }
}
