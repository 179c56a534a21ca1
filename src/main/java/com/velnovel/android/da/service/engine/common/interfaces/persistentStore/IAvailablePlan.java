/*
 * Declares storage and query operations for available plans. These cover single and batch writes,
 * lookup by plan id, a listing of distinct carrier names, paged recommendation queries, and a bulk
 * wipe that also reaches plan calculations.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.RecommendedPlanFilter;

import java.util.List;

/**
 * IAvailablePlan defines native accessor methods in the PersistentStore for the Available Plan entity
 *
 */
public interface IAvailablePlan {
	
	/* Available Plans */
	public boolean createAvailablePlan (AvailablePlan availablePlan);
	public boolean batchUpdateAvailablePlans (List<AvailablePlan> availablePlans);
	public boolean updateAvailablePlan (AvailablePlan availablePlan);
	public boolean removeAvailablePlan (AvailablePlan availablePlan);
	public AvailablePlan fetchAvailablePlanByPlanId (String planId);
	public List<String> fetchAllDistinctCarrierNames();
	public List<AvailablePlan> fetchAllAvailablePlans();
	public List<AvailablePlan> fetchAllValidAvailablePlans();
	/**
	 * In this paged query, index and count select the window, the two booleans choose carrier
	 * filtering and cost ordering, and the filter narrows the result.
	 */
	public List<AvailablePlan> fetchRecommendedPlans(int index, 
			                             int count,
			                             boolean filterPlansOnCarrier,
			                             boolean orderByCost,
			                             RecommendedPlanFilter filter);
	public List<AvailablePlan> fetchAllRecommendedPlansWithoutDetails(boolean filterPlansOnCarrier, RecommendedPlanFilter filter);
	public List<AvailablePlan> fetchRecommendedPlansIncludingMyPlan();
	/**
	 * Returns an int count rather than the plans, and takes the same RecommendedPlanFilter type as
	 * the recommendation queries.
	 */
	public int fetchUnseenRecommendedPlanCount(RecommendedPlanFilter filter);
	/**
	 * Takes no arguments and returns nothing, so whatever order it records is held by the
	 * implementation.
	 */
	public void updateLastSeenAvailablePlanOrder();
	public MobileSubscriber fetchCurrentMobileSubscriberForAvailablePlans();
	public int fetchAvailablePlanCount();
	/**
	 * Returns an int, unlike the other write methods here, which return a boolean.
	 */
	public int wipeAllAvailablePlansAndCalculations();

}
