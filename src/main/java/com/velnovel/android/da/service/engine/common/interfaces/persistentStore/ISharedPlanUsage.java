/*
 * Declares persistence for shared plan usage records. Long totals can be fetched over a start and
 * end date for a device, a user or a group, and records are deleted by device or by plan.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUsage;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;

public interface ISharedPlanUsage {
	public boolean createSharedPlanUsage (SharedPlanUsage sharedPlanUsage);
	public long fetchTotalSharedPlanUsageForDevice(long startDate, long endDate, SharedPlanDevice sharedPlanDevice);
	public long fetchTotalSharedPlanUsageForGroup(long startDate, long endDate, SharedPlanGroup sharedPlanGroup);	
	public boolean updateSharedPlanUsage (SharedPlanUsage sharedPlanUsage);
	/**
	 * Looks up one usage record by a timestamp together with a device.
	 */
	public SharedPlanUsage fetchSharedPlanUsage(long timestamp, SharedPlanDevice device);
	public long fetchTotalSharedPlanUsageForUser(long startDate, long endDate, SharedPlanUser sharedPlanUser);
	/**
	 * Deletes take the owning device or shared plan configuration rather than a usage record.
	 */
	public boolean deleteSharedPlanUsageForDevice(SharedPlanDevice sharedPlanDevice);
	public boolean deleteSharedPlanUsageForPlan(SharedPlanPlanConfig sharedPlanPlanConfig);
}
