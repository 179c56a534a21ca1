package com.velnovel.android.da.service.engine.manager.sharedPlan;

import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.service.engine.common.listener.ManagerListener;

/**
 * Interface used for callbacks between the engine and the shared plan manager
 */
public interface SharedPlanListener extends ManagerListener {

    void onSharedPlanChanged();

    /**
     * A group sync that no caller waits for has been answered
     */
    void onSharedPlanGroupDetailsUpdated(ServerResponseCodeEnum responseCode);
}
