package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

/**
 * Plan selection view. It finds plans by mode, reports lock and unlimited state, and applies or
 * updates configurations.
 */
public interface PlanSelectionView {
    IPlanConfig findPlanByMode(PlanModeTypeEnum mode);

    int getPlanIndex();

    boolean isPlanLocked();
    boolean isUnlimited();

    /**
     * Plan limits are looked up per plan mode.
     */
    long getPlanLimit(PlanModeTypeEnum mode);

    void setPlanVisible(boolean visible);
    void setUnlimited(boolean unlimited);

    void applyPlanConfig(PlanConfig planConfig);
    void updateSelectedPlan(IPlanConfig newPlanConfig);

    void refreshRecommendations();

    void reloadPlan();
}
