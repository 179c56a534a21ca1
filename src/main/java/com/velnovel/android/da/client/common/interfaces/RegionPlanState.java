package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;

import java.util.List;

/**
 * The settings screen's host: the settings its sections read and write, and the plan matcher's
 * regions.
 */
public interface RegionPlanState {
    boolean requestPlansForRegion(AvailableRegion region);
    List<AvailableRegion> getAvailableRegions();
    AvailableRegion getSelectedRegion();
    boolean isModeShownInNotification(PlanModeTypeEnum mode);
    boolean isStatusIconEnabled();
    boolean isPlanMatcherNotificationEnabled();
    boolean isAppNotificationsEnabled();
    boolean isReportingEnabled();
    boolean isWifiAlignedWithPlanCycle();
    boolean isDataDisabledMessageEnabled();
    boolean isPersistentNotificationEnabled();

    /**
     * The reporting, status icon and Wi-Fi alignment settings are set separately. Each is read back
     * through its matching is method.
     */
    void setReportingEnabled(boolean enabled);
    void setStatusIconEnabled(boolean enabled);
    void setWifiAlignedWithPlanCycle(boolean aligned);

    void setPlanMatcherNotificationEnabled(boolean enabled);

    void setPersistentNotificationEnabled(boolean enabled);
    void setDataDisabledMessageEnabled(boolean enabled);

    /**
     * Shows or hides one plan mode in the persistent notification. isModeShownInNotification
     * queries a mode.
     */
    void setModeShownInNotification(PlanModeTypeEnum mode, boolean enabled);
}
