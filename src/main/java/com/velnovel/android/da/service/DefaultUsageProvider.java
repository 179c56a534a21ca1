/*
 * Turns usage queries into UsageResponse objects, delegating the reading to UsageController or
 * FaceTimeController and wrapping what they return. Each method sets the content type to match the
 * one payload it fills: bucketed app usage, bucketed combined usage, or location usage. Bucketed
 * maps are keyed by bucket, and the bucket epoch is their smallest key. The grouping interval type
 * and count are passed back unchanged beside the data.
 */
package com.velnovel.android.da.service;

import com.velnovel.android.da.common.sdk.entities.BucketedAppUsage;
import com.velnovel.android.da.common.sdk.entities.BucketedUsage;
import com.velnovel.android.da.common.sdk.entities.GeoRegion;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MdmDate;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;
import com.velnovel.android.da.common.sdk.entities.UsageResponseTypeEnum;
import com.velnovel.android.da.service.provider.FaceTimeController;
import com.velnovel.android.da.service.provider.UsageController;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class DefaultUsageProvider implements SettingsManager {

    /**
     * Used only to supply the Android context to the app-level controllers.
     */
    private ServiceHost host;

    public DefaultUsageProvider(ServiceHost host) {
        this.host = host;
    }

    // ------------------------------------------------------------------------
    // SettingsManager Interface
    // ------------------------------------------------------------------------

    @Override
    public final UsageResponse fetchUsageResponse(long trackingPlanId, long serverPlanId, List<PlanConfig> planConfigList,
            boolean fetchCombinedUsage, boolean appGroupedByPackage, IntervalTypeEnum groupingIntervalType,
            int groupingIntervalCount, MdmDate responseCeilingDate, UsageFilterEnum usageTypeFilter) {
        UsageResponse response = new UsageResponse();
        // Chooses the shape of the result: a list of per-app usages for each bucket, or one
        // combined Usage for each bucket. Only the app path uses appGroupedByPackage and the host
        // context.
        if (!fetchCombinedUsage) {
            BucketedAppUsage bucketedAppUsage = new BucketedAppUsage();
            response.setContentType(UsageResponseTypeEnum.ApplicationUsage);
            HashMap<Long, List<Usage>> usage = UsageController.fetchAppUsage(host.getContext(), trackingPlanId,
                    serverPlanId, planConfigList, appGroupedByPackage, groupingIntervalType, groupingIntervalCount,
                    responseCeilingDate, usageTypeFilter);

            // An empty result gives a bucket epoch of 0. Otherwise the epoch is the smallest
            // (earliest) bucket key.
            bucketedAppUsage.setBucketEpoch(usage.size() > 0 ? Collections.min(usage.keySet()) : 0);
            bucketedAppUsage.setGroupingIntervalType(groupingIntervalType);
            bucketedAppUsage.setGroupingIntervalCount(groupingIntervalCount);
            bucketedAppUsage.setUsage(usage);

            response.setAppUsage(bucketedAppUsage);
        } else {
            BucketedUsage bucketedUsage = new BucketedUsage();

            // This content type pairs with the combined usage set below rather than with the app
            // usage field.
            response.setContentType(UsageResponseTypeEnum.CombinedUsage);
            HashMap<Long, Usage> usage = UsageController.fetchUsage(trackingPlanId, serverPlanId, planConfigList,
                    groupingIntervalType, groupingIntervalCount, responseCeilingDate, usageTypeFilter);

            // Same epoch rule as the app branch. For example, bucket keys {1800, 600, 1200} give
            // an epoch of 600, and an empty map gives 0.
            bucketedUsage.setBucketEpoch(usage.size() > 0 ? Collections.min(usage.keySet()) : 0);
            bucketedUsage.setGroupingIntervalType(groupingIntervalType);
            bucketedUsage.setGroupingIntervalCount(groupingIntervalCount);
            bucketedUsage.setUsage(usage);

            response.setUsage(bucketedUsage);
        }
        return response;
    }

    @Override
    public final UsageResponse fetchFaceTimeUsageResponse(long trackingPlanId, long serverPlanId,
            List<PlanConfig> planConfigList, IntervalTypeEnum groupingIntervalType,
            int groupingIntervalCount, MdmDate responseCeilingDate) {
        // FaceTime usage always comes back as ApplicationUsage with per-app lists. Unlike
        // fetchUsageResponse, it takes no grouping-by-package flag and no usage-type filter.
        UsageResponse response = new UsageResponse();
        BucketedAppUsage bucketedAppUsage = new BucketedAppUsage();
        response.setContentType(UsageResponseTypeEnum.ApplicationUsage);
        HashMap<Long, List<Usage>> usage = FaceTimeController.fetchAppUsage(host.getContext(), trackingPlanId,
                serverPlanId, planConfigList, groupingIntervalType, groupingIntervalCount,
                responseCeilingDate);

        // The epoch is the earliest bucket key, or 0 when the controller found nothing.
        bucketedAppUsage.setBucketEpoch(usage.size() > 0 ? Collections.min(usage.keySet()) : 0);
        bucketedAppUsage.setGroupingIntervalType(groupingIntervalType);
        bucketedAppUsage.setGroupingIntervalCount(groupingIntervalCount);
        bucketedAppUsage.setUsage(usage);

        response.setAppUsage(bucketedAppUsage);
        return response;
    }

    @Override
    public final UsageResponse fetchLocationUsageResponse(long trackingPlanId, long serverPlanId, GeoRegion geoRegion,
            List<PlanConfig> planConfigList, boolean appGroupedByPackage, UsageFilterEnum usageTypeFilter) {
        UsageResponse response = new UsageResponse();
        // Location usage is not bucketed, so no epoch or grouping interval is set; the region and
        // filters go straight to UsageController.
        response.setContentType(UsageResponseTypeEnum.LocationUsage);
        response.setLocationUsage(UsageController.fetchUsageInRegion(trackingPlanId, serverPlanId, geoRegion,
                planConfigList, appGroupedByPackage, usageTypeFilter));
        return response;
    }
}
