package com.velnovel.android.da.service.engine.reporter;

import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;

/**
* PersistentStoreHolder is a class to contain the persistentStore.
*/
public final class PersistentStoreHolder
{
	IPersistentStore persistentStore;
	String serverHost;
	Integer reportingBucket;
    
	/**
	 * Constructor
	 */
    public PersistentStoreHolder(IEngine engine)
    {
    	// The store comes from the engine's persistent store manager; serverHost and
    	// reportingBucket are left null by this constructor.
    	this.persistentStore = engine.getPersistentStoreManager();
    }
}
