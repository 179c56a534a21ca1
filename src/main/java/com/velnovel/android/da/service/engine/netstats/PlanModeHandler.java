package com.velnovel.android.da.service.engine.netstats;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.service.engine.common.listener.EngineListener;

/**
 * Handles changes of the user's plan mode.
 */
public abstract class PlanModeHandler implements EngineListener {

    /**
     * Starts the PlanMode handler
     */
    public abstract void start();
    
    /**
     * Stops the PlanMode handler
     */
    public abstract void stop();
    
    /**
     * Is called when the plan mode is changed.
     * @param planModeEnum the new plan mode
     */
    public abstract void onPlanModeChanged(PlanModeTypeEnum planModeEnum);
}
