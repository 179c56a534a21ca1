package com.velnovel.android.da.service;

import com.velnovel.android.da.common.sdk.entities.GeoRegion;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MdmDate;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;

import java.util.List;

/**
 * Usage queries answered as a UsageResponse.
 */
public interface SettingsManager {
    UsageResponse fetchUsageResponse(long startTime, long endTime, List<PlanConfig> planConfigList,
            boolean fetchCombinedUsage, boolean appGroupedByPackage, IntervalTypeEnum groupingIntervalType,
            int groupingIntervalCount, MdmDate responseCeilingDate, UsageFilterEnum usageTypeFilter);

    UsageResponse fetchFaceTimeUsageResponse(long startTime, long endTime, List<PlanConfig> planConfigList,
            IntervalTypeEnum groupingIntervalType, int groupingIntervalCount, MdmDate responseCeilingDate);

    UsageResponse fetchLocationUsageResponse(long startTime, long endTime, GeoRegion geoRegion,
            List<PlanConfig> planConfigList, boolean appGroupedByPackage, UsageFilterEnum usageTypeFilter);
}
