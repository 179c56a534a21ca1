package com.velnovel.android.da.service;

import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;

import java.util.List;

/**
 * Plans of the current mobile subscriber, as the binder services hand them out.
 */
public interface PlanProvider {
    List<PlanConfig> getAllPlanConfigs();

    PlanConfig getCurrentPlanConfig();

    List<PlanConfig> getPlanConfigsForMode(PlanModeTypeEnum planMode);
}
