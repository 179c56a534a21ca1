package com.velnovel.android.da.service.engine.persistentStore;

import com.j256.ormlite.dao.Dao;
import com.velnovel.android.da.common.sdk.entities.PersistentContext;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.utilities.Log;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Imports legacy usage in one batch, then updates the given persistent context.
 */
final class ImportLegacyUsageTask implements Callable {
	final List 					usageItems;
	final PersistentStoreManager manager;
	final PersistentContext 	context;
	
	ImportLegacyUsageTask(PersistentStoreManager manager, List usageItems, PersistentContext information) {
		this.manager = manager;
		this.usageItems = usageItems;
		this.context = information;
	}

	@Override
	public final Object call() throws Exception {
		Dao<Usage, Integer> dao = manager.getHelper().getUsageDao();
		// The batch returns the Integer row count from BatchExecuteUsageTask. It runs in the
		// caller's transaction: a nested callBatchTasks is never ended by OrmLite 5.1 on Android.
		int count = (Integer) new BatchExecuteUsageTask(this, dao).call();
		// The context is updated only after the batch returns without throwing.
		manager.getHelper().getPersistentContextDao().update(this.context);
		
		Log.format("<--> importLegacyUsageData(%s [%s], records [%d])",
				context.getKey(), context.getValue(), count);
		
		return true;
	}
}
