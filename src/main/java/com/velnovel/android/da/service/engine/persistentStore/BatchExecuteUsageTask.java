/*
 * Runs each legacy usage item as a raw SQL statement through an OrmLite Dao and returns the total
 * rows affected, boxed as an Integer.
 */
package com.velnovel.android.da.service.engine.persistentStore;

import com.j256.ormlite.dao.Dao;
import com.velnovel.android.da.service.engine.persistentStore.entities.LegacyUsageItem;

import java.util.concurrent.Callable;

final class BatchExecuteUsageTask implements Callable {
	final ImportLegacyUsageTask task;
	final Dao 		dao;
	
	BatchExecuteUsageTask(ImportLegacyUsageTask task, Dao dao) {
		this.task = task;
		this.dao = dao;
	}

	@Override
	public final Object call() throws Exception {
		int count = 0;
		for (Object object : task.usageItems) {
			LegacyUsageItem usage = (LegacyUsageItem) object;
			// The statement text comes from the item's toString. executeRaw returns the rows
			// changed, so two items changing 1 and 3 rows give a count of 4.
			count += dao.executeRaw(usage.toString());
		}
		
		return count;
	}
}
