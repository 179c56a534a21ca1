/*
 * Records which check-in metrics have already been reported, as a bit mask kept in memory and
 * mirrored to the persistent store under "internal_metrics_mask". sendMetricCheckIn maps a metric
 * to its check-in reason, sets the metric's bit and asks the reporter to schedule a check-in.
 * isMetricSet reads the same mask. Because the constructor reloads the mask from the store, a bit
 * set before a restart still reads as set afterwards.
 */
package com.velnovel.android.da.service.engine.metrics.flags;

import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.reporter.CheckInReporter;

public final class CheckInMetricTracker
{
    public CheckInReporter engine;
    
    public long originalInstallTime;
    
    /** bit mask of the metrics that have already been reported */
    private int internalMetricsMask;
    
    public CheckInMetricTracker(CheckInReporter engine) 
    {
    	this.engine = engine;    	
    	this.originalInstallTime = Util.getOriginalInstallTime(engine.getContext());
		// A missing key yields 0, meaning no metric has been marked yet.
		this.internalMetricsMask = engine.getPersistentStore().fetchPersistentContextAsInt("internal_metrics_mask", 0);
    }

    /**
     * Marks the metric as set and schedules a check-in for its reason.
     */
    public final void sendMetricCheckIn(CheckInMetric metric)
    {
    	new StringBuilder("updateMetricAndSendCheckIn. metric: ").append(metric);

    	CheckInReasonEnum reason = null;
    	boolean checkInWarranted = true;
    	
    	switch(metric)
    	{
    	case PLAN_24HOUR:
            reason = CheckInReasonEnum.PlanConfigured24Hours;
            break;
    	case PLAN_3D:
    		reason = CheckInReasonEnum.PlanConfigured3Days;
            break;    		
    	case SP_CONFIG_24H:
            reason = CheckInReasonEnum.SharedPlanConfigured24Hours;
            break;
    	case SP_CONFIG_3D:
    		reason = CheckInReasonEnum.SharedPlanConfigured3Days;
            break;    		
    	case RETURNED_7D:
    		reason = CheckInReasonEnum.UserReturnedAfter7Days;
            break;
    	case INSTALLED_28D:
    		reason = CheckInReasonEnum.InstalledForMoreThan28Days;
            break;
    	case SP_CONVERT:
            reason = CheckInReasonEnum.PlanConvertedToSharedPlan;
            break;
    	case ROAMING_PLAN_24HOUR:
            reason = CheckInReasonEnum.RoamingPlanConfigured24Hours;
            break;
    	case ROAMING_PLAN_3D:
    		reason = CheckInReasonEnum.RoamingPlanConfigured3Days;
            break;    			
    	// Every current constant has a case, so this branch runs only for a constant added without
    	// a matching case; then nothing is marked or scheduled.
    	default:
    		checkInWarranted = false;
    		break;
    	}

    	if ( checkInWarranted )
    	{
    		// The bit is stored before the check-in is scheduled, so it stays persisted even if
    		// scheduleCheckIn throws. This method does not check isMetricSet, so each call
    		// schedules a check-in.
    		markMetricSet(metric);
    		engine.scheduleCheckIn(reason, false);
    	}
    }
    
    public final boolean isMetricSet(CheckInMetric metric)
    {
    	// Every bit is at most 1 << 8, so a set bit gives a positive result. Example: mask 5
    	// (PLAN_24HOUR and SP_CONFIG_24H) & PLAN_3D's bit 2 = 0, which gives false.
    	return (this.internalMetricsMask & metric.bit) > 0;
    }
    
    public final void markMetricSet(CheckInMetric metric)
    {
    	new StringBuilder("updateInternalMetricsMask. metric: ").append(metric).append(". isSet: true");
    	
    	// OR is idempotent, so marking a metric that is already set leaves the mask unchanged.
    	internalMetricsMask |= metric.bit;			
		
		IPersistentStore persistentStore = engine.getPersistentStore();
		// The mask is written as a decimal string under the same key the constructor reads as an
		// int. Example: PLAN_24HOUR and RETURNED_7D give "17".
		persistentStore.updatePersistentContext("internal_metrics_mask", String.valueOf(internalMetricsMask));		
    }    
}
