package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

/**
 * Plan selection view. It finds plans and their usage by mode, reports whether the plans are
 * loaded and whether the roaming warning is pending, and applies or removes configurations.
 */
public interface PlanSelectionView {
    IPlanConfig findPlanByMode(PlanModeTypeEnum mode);

    int getSharedDeviceCount();

    boolean arePlansLoaded();
    boolean isRoamingWarningPending();

    /**
     * Plan usage is looked up per plan mode.
     */
    long getPlanUsage(PlanModeTypeEnum mode);

    void setSelectionMode(boolean selectionMode);
    void requestGroupPinReset(boolean isGroupOwner);

    void applyPlanConfig(PlanConfig planConfig);
    void confirmRemovePlan(IPlanConfig config);

    void showRoamingWarning();

    void markPlanConfigToSharedPlan();
}
