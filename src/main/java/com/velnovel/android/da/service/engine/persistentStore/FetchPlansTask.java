package com.velnovel.android.da.service.engine.persistentStore;

import com.j256.ormlite.dao.Dao;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Returns the subscriber's stored plan configs plus any plans created here.
 */
final class FetchPlansTask implements Callable {
	final PersistentStoreManager 	manager;
	final MobileSubscriber 			subscriber;
	
	FetchPlansTask(PersistentStoreManager manager, MobileSubscriber _mobileSubscriber) {
		this.manager = manager;
        this.subscriber = _mobileSubscriber;
	}

	@Override
	public final Object call() throws Exception {
		Dao<PlanConfig, Integer> dao = manager.getHelper().getPlanConfigDao();
		List<PlanConfig> planConfigs = dao.queryForEq("mobile_subscriber_id", subscriber);
		
		List<PlanConfig> planConfigsToCreate = new ArrayList<PlanConfig>();
		IntervalTypeEnum it = IntervalTypeEnum.Monthly;
		int ic = 1;
		// The reference date is clamped to the start boundary of a one-month interval. Every
		// addDefaultPlanConfigIfMissing call below receives the same date.
		final Date now = TimeUtils.clampDateToIntervalBoundary(new Date(System.currentTimeMillis()), it, ic, null, BoundaryTypeEnum.StartBoundary);
		PlanModeTypeEnum pm;
		/* 
		 * Collect the plan configs still to be created for each plan mode
		 * of this MobileSubscriber.
		 */
		pm = PlanModeTypeEnum.Mobile;
		// Each call may append to planConfigsToCreate; the stored planConfigs list is passed
		// unchanged.
		PersistentStoreManager.addDefaultPlanConfigIfMissing(planConfigs, planConfigsToCreate, subscriber, pm, now, false);

		pm = PlanModeTypeEnum.Roaming;
		PersistentStoreManager.addDefaultPlanConfigIfMissing(planConfigs, planConfigsToCreate, subscriber, pm, now, true);
		
		pm = PlanModeTypeEnum.Wifi;
        PersistentStoreManager.addDefaultPlanConfigIfMissing(planConfigs, planConfigsToCreate, subscriber, pm, now, false);

        pm = PlanModeTypeEnum.Wifi;
        PersistentStoreManager.addDefaultPlanConfigIfMissing(planConfigs, planConfigsToCreate, subscriber, pm, now, true);
		

		// The batch runs only when there is something to insert.
		if (planConfigsToCreate.size() > 0)
			new BatchCreatePlansTask(this, planConfigsToCreate, dao).call();
		
	 	// The log runs before addAll, so the first count is stored plans only. For example, with 2
	 	// stored and 1 new it logs [2 + 1].
	 	Log.format("<--> fetchPlansForMobileSubscriber(%d => [%d + %d])", 
	 			subscriber.getId(), planConfigs.size(), planConfigsToCreate.size());
	 	
	 	// The list returned by the query is extended in place and returned.
	 	planConfigs.addAll(planConfigsToCreate);
	 	return planConfigs;
	}
}
