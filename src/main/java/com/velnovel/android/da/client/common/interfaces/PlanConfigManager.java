/*
 * Declares five operations on IPlanConfig values: add, add at an index, update, select and remove.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

public interface PlanConfigManager {
    void addPlan(IPlanConfig plan);
    void addPlanAt(IPlanConfig plan, int index);
    void updatePlan(IPlanConfig plan);
    void selectPlan(IPlanConfig plan);
    void removePlan(IPlanConfig plan);
}
