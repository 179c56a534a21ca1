/*
 * Declares persistence for shared plan groups, with a lookup of the group for a mobile subscriber
 * and a listing of all groups.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;

import java.util.List;

public interface ISharedPlanGroup {
	public boolean createSharedPlanGroup (SharedPlanGroup sharedPlanGroup);
	public boolean updateSharedPlanGroup (SharedPlanGroup sharedPlanGroup);
	/**
	 * Only delete takes an isLocalDelete flag beside the group.
	 */
	public boolean deleteSharedPlanGroup(SharedPlanGroup sharedPlanGroup, boolean isLocalDelete);
	public List<SharedPlanGroup> fetchAllSharedPlanGroups();
	public SharedPlanGroup fetchSharedPlanGroup(MobileSubscriber mobileSubscriber);
}
