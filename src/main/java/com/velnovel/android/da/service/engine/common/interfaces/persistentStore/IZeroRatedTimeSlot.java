/*
 * Declares storage operations for a plan config's zero-rated time slots: listing them, creating,
 * updating or deleting one, and wiping all slots of a plan.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;

import java.util.List;

public interface IZeroRatedTimeSlot {	
	/**
	 * ZeroRatedHelper scans this list and stops at the first slot containing the given weekday and
	 * time of day.
	 */
	public List<ZeroRatedTimeSlot> fetchAllZeroRatedTimeSlotsForPlanConfig(PlanConfig oPlanConfig);
	public boolean createZeroRatedTimeSlot(ZeroRatedTimeSlot oTimeSlot);
	public boolean updateZeroRatedTimeSlot(ZeroRatedTimeSlot oTimeSlot);
	public boolean deleteZeroRatedTimeSlot(ZeroRatedTimeSlot oTimeSlot);
	public boolean wipeZeroRatedTimeSlotsForPlanConfig(PlanConfig oPlanConfig);
}
