/*
 * Declares persistence for plan configurations: boolean-returning create and update,
 * per-subscriber listing and counting, an existence check and a fetch of all plans.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;

import java.util.List;

/**
 * IPlanConfig defines native accessor methods in the PersistentStore for the Plan Config entity
 *
 */
public interface IPlanConfig {
	
	public boolean createPlanConfig (PlanConfig planConfig);
	public boolean updatePlanConfig (PlanConfig planConfig);
	public List<PlanConfig> fetchPlansForMobileSubscriber (MobileSubscriber mobileSubscriber);
	/**
	 * Returns a long count, giving the number of plans without the list itself.
	 */
	public long countPlansForMobileSubscriber (MobileSubscriber mobileSubscriber);
	public boolean checkForPlanConfigExistence(PlanConfig planConfig);
	public List<PlanConfig> fetchAllPlans ();

}
