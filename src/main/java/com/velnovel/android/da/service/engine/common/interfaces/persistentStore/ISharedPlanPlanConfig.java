/*
 * Declares persistence for shared plan configurations, with per-subscriber and full listings and
 * an existence check.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;

import java.util.List;

public interface ISharedPlanPlanConfig {
	public boolean createSharedPlanPlanConfig (SharedPlanPlanConfig sharedPlanPlanConfig);
	/**
	 * Update takes an isLocalUpdate flag, while create takes only the configuration.
	 */
	public boolean updateSharedPlanPlanConfig (SharedPlanPlanConfig sharedPlanPlanConfig, boolean isLocalUpdate);
	public List<SharedPlanPlanConfig> fetchSharedPlanPlansForMobileSubscriber (MobileSubscriber mobileSubscriber);
	/**
	 * Returns a boolean for the given configuration object.
	 */
	public boolean checkForSharedPlanPlanConfigExistence(SharedPlanPlanConfig sharedPlanPlanConfig);
	public List<SharedPlanPlanConfig> fetchAllSharedPlanPlans ();
}
