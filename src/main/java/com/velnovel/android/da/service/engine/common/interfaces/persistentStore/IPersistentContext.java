/*
 * Declares a store of PersistentContext entries keyed by name. Its typed read helpers each take a
 * default value of the matching type.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.PersistentContext;

import java.util.List;

/**
 * IPersistentContext defines native accessor methods in the PersistentStore for the Persistent Context entity
 *
 */
public interface IPersistentContext {
	
	/* Persistent Context Values */
	public boolean createPersistentContext (PersistentContext persistentContext);
	/**
	 * Updates by a name and value pair of strings and returns a PersistentContext, whereas create
	 * returns a boolean.
	 */
	public PersistentContext updatePersistentContext (String name, String value);
	public PersistentContext fetchPersistentContext(String name);
	public boolean fetchPersistentContextAsBoolean (String name, boolean defaultValue);
	public int fetchPersistentContextAsInt (String name, int defaultValue);
	public String fetchPersistentContextAsString (String name, String defaultValue);
	public long fetchPersistentContextAsLong (String name, long defaultValue);
	/**
	 * Takes no name, so which entries it clears is up to the implementation.
	 */
	public void clearReporterStateFromPersistentContext();
	public List<PersistentContext> fetchAllPeristentContexts();

}
