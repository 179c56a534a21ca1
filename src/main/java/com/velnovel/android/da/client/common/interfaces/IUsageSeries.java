package com.velnovel.android.da.client.common.interfaces;

import android.os.Parcelable;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

import java.util.List;

/**
 * A usage series: the plan configs it covers and its usage stats per usage filter.
 */
@SuppressWarnings("rawtypes")
public interface IUsageSeries extends Comparable, Parcelable {
    IPlanConfig getPlanConfig();

    PlanModeTypeEnum getPlanModeType();

    List<IPlanConfig> getPlanConfigs();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    long getTotalUsage(UsageFilterEnum usageFilter);

    List<IUsageStat> getUsageStats(UsageFilterEnum usageFilter);

    void addPlanConfig(IPlanConfig planConfig);

    void addUsageStat(IUsageStat usageStat, UsageFilterEnum usageFilter);
}
