/*
 * Inserts a list of PlanConfig rows one at a time through an OrmLite Dao and returns true once
 * every create call has completed.
 */
package com.velnovel.android.da.service.engine.persistentStore;

import com.j256.ormlite.dao.Dao;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;

import java.util.List;
import java.util.concurrent.Callable;

final class BatchCreatePlansTask implements Callable {
	final FetchPlansTask 		task;
	final Dao 					dao;
	final List 					planConfigs;
	
	BatchCreatePlansTask(FetchPlansTask task, List planConfigs, Dao dao) {
		this.task = task;
		this.dao = dao;
        this.planConfigs = planConfigs;
	}

	@Override
	public final Object call() throws Exception {
		// The raw list is cast to PlanConfig. An exception from dao.create stops the loop and
		// reaches the caller.
		for (PlanConfig pc : (List<PlanConfig>) planConfigs)
			dao.create(pc);
		
		return true;
	}
}
