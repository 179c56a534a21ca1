/*
 * Resets a stored plan configuration to unconfigured defaults and persists it. resetPlan first
 * deletes the plan's zero-rated app rules and time slots from the persistent store. It then
 * rewrites the limits, cost, rollover and recurrence on the passed object itself, so the caller's
 * instance also reflects the reset. Last, it writes that object back through updatePlanConfig.
 */
package com.velnovel.android.da.service.provider;

import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import java.util.Date;

/**
 * Handles the operations related to a {@link PlanConfig plan} through the {@link PersistentStoreManager}.
 * 
 */
public final class PlanController 
	extends BaseController
{
	private static final String TAG = PlanController.class.getSimpleName();
	
	public static void resetPlan(PlanConfig aPlan) {
	    IPersistentStore store = PersistentStoreManager.getInstance();
	    store.wipeZeroRatedAppRulesForPlanConfig(aPlan);
	    store.wipeZeroRatedTimeSlotsForPlanConfig(aPlan);
	    Date currentDate = new Date(System.currentTimeMillis());
	    // The new start date is the beginning of the current one-month interval, which matches the
	    // Monthly, count 1 recurrence set below.
	    Date clampedStart = TimeUtils.clampDateToIntervalBoundary(currentDate, IntervalTypeEnum.Monthly, 1, null, BoundaryTypeEnum.StartBoundary);
	    aPlan.setUsageLimit(0);
	    aPlan.setUsageLimitAdjustment(0);
	    aPlan.setUsageLimitAdjustmentDate(null);
        aPlan.setIntervalType(IntervalTypeEnum.Monthly);
        aPlan.setIntervalCount(1);
        aPlan.setIsRecurring(true);
        aPlan.setIsConfigured(false);
        aPlan.setStartDate(clampedStart);
        aPlan.setCost(0.0f);
        aPlan.setVoiceLimit(0);
        aPlan.setTextLimit(0);
        aPlan.setIsRollover(false);
	    // The update runs only after every setter, so the store receives the complete reset state
	    // in one write.
	    store.updatePlanConfig(aPlan);
	}
}
