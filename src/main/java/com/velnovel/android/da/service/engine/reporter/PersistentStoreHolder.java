package com.velnovel.android.da.service.engine.reporter;

import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;

/**
* PersistentStoreHolder is a class to contain the persistentStore.
*/
public final class PersistentStoreHolder
{
	IPersistentStore persistentStore;
	String label;
	Integer count;
    
	/**
	 * Constructor
	 */
    public PersistentStoreHolder(IEngine engine)
    {
    	// The store comes from the engine's persistent store manager; label and count are left
    	// null by this constructor.
    	this.persistentStore = engine.getPersistentStoreManager();
    }
}
