package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.AvailablePlan;

/**
 * Receives the plan card actions: adding or editing the plan cost, and picking a plan.
 */
public interface CostActionListener {
    void onAddCost();

    void onPlanClick(AvailablePlan plan);
}
