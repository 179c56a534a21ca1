package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;

/**
 * Usage of one key (an application, or a time bucket) in a usage series. Natural order is by
 * total usage, smallest first.
 */
public interface IUsageStat extends Comparable<IUsageStat> {
    String getKey();

    App getApp();

    long getSentUsage();

    void setSentUsage(long usage);

    long getReceivedUsage();

    void setReceivedUsage(long usage);

    long getTotalUsage();

    /**
     * Usage recorded for one plan mode with putPlanModeUsage; 0 when none was recorded.
     */
    long getUsage(PlanModeTypeEnum planMode);

    void putPlanModeUsage(PlanModeTypeEnum planMode, long usage);
}
