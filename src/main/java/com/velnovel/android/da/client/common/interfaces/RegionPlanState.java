package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;

import java.util.List;

/**
 * Represents state data needed to create, edit, and save region plans.
 */
public interface RegionPlanState {
    boolean isRegionAvailable(AvailableRegion region);
    List<AvailableRegion> getAvailableRegions();
    AvailableRegion getSelectedRegion();
    boolean isModeSupported(PlanModeTypeEnum mode);
    boolean isUnlimited();
    boolean isRoaming();
    boolean isPlanEditable();
    boolean isRegionLocked();
    boolean isRegionPending();
    boolean isRegionSelectable();
    boolean isRegionListEmpty();

    /**
     * The locked, selectable and pending flags are set separately. Each is read back through its
     * matching is method.
     */
    void setRegionLocked(boolean locked);
    void setRegionSelectable(boolean selectable);
    void setRegionPending(boolean pending);

    void setRoaming(boolean roaming);

    void setUnlimited(boolean unlimited);
    void setPlanEditable(boolean editable);

    /**
     * Enables or disables one plan mode. isModeSupported queries a mode.
     */
    void setModeEnabled(PlanModeTypeEnum mode, boolean enabled);
}
