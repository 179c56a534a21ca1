/*
 * Declares persistence for users of shared plan groups, with boolean-returning create, update and
 * delete.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;

import java.util.List;

public interface ISharedPlanUser {
	public boolean createSharedPlanUser (SharedPlanUser sharedPlanUser);
	public boolean updateSharedPlanUser (SharedPlanUser sharedPlanUser);
	public boolean deleteSharedPlanUser (SharedPlanUser sharedPlanUser);
	/**
	 * A user is found by the pair of its group and its name.
	 */
	public SharedPlanUser fetchSharedPlanUserByGroupAndName(SharedPlanGroup sharedPlanGroup, String name);
	public List<SharedPlanUser> fetchSharedPlanUsers(SharedPlanGroup sharedPlanGroup);
}
