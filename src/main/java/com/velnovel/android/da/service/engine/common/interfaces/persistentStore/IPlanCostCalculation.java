package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.PlanCostCalculation;

import java.util.List;

/**
 * IPlanCostCalculation defines native accessor methods in the PersistentStore for the Plan Cost Calculation entity
 *
 */
public interface IPlanCostCalculation {
	/**
	 * A single call covers both insert and update.
	 */
	public boolean createOrUpdatePlanCostCalculation(PlanCostCalculation planCalculation);
	public boolean removePlanCostCalculation(PlanCostCalculation planCalculation);
	/**
	 * Takes the plan config id as an int, not the PlanConfig entity.
	 */
	public List<PlanCostCalculation> fetchAvailablePlanCostCalculationsForPlan(int planConfigId);
	/**
	 * Removes calculations by AvailablePlan, while removePlanCostCalculation removes a given
	 * calculation.
	 */
	public boolean removePlanCostCalculationForAvailablePlan(AvailablePlan availablePlan);
}
