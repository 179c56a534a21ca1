package com.velnovel.android.da.service.engine.netstats;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.service.engine.common.listener.EngineListener;

/**
 * Handles changes of the user's plan mode.
 */
public abstract class PlanModeHandler implements EngineListener {

    /**
     * Is called when a new hourly usage period begins.
     */
    public abstract void start();
    
    /**
     * Is called after each usage poll has been processed.
     */
    public abstract void stop();
    
    /**
     * Is called when significant usage has built up in a plan mode.
     * @param planModeEnum the plan mode
     */
    public abstract void onPlanModeChanged(PlanModeTypeEnum planModeEnum);
}
