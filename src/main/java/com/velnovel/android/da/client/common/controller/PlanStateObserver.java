/*
 * Callbacks a plan controller receives on top of the ConnectionListener events: a fetched plan
 * config, the total usage of the current cycle, the success or failure of each shared-plan
 * request, and automation tasks; PlanStateController implements it.
 */
package com.velnovel.android.da.client.common.controller;

import com.velnovel.android.da.client.common.service.ConnectionListener;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

public interface PlanStateObserver extends ConnectionListener {
    void onAutomationTask(AutomationTaskEnum automationTaskEnum);

    void onCycleUsageFetched(long totalUsage);

    void onPlanConfigFetched(IPlanConfig iPlanConfig);

    void onSharedPlanRequestDone(SharedPlanRequestTypeEnum sharedPlanRequestTypeEnum);

    void onSharedPlanRequestFailed(SharedPlanRequestTypeEnum sharedPlanRequestTypeEnum);
}
