package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.AvailableRegion;

import java.util.List;

/**
 * IAvailableRegion defines native accessor methods in the PersistentStore for the Available Region entity
 *
 */
public interface IAvailableRegion {
	
	/* Available Regions */
	public boolean createAvailableRegion (AvailableRegion availableRegion);
	public boolean updateAvailableRegion (AvailableRegion availableRegion);
	/**
	 * Delete and lookup go by region code string, while create and update take the entity.
	 */
	public boolean deleteAvailableRegionByCode (String regionCode);
	public AvailableRegion fetchAvailableRegionByCode(String regionCode);
	/**
	 * Takes no argument, so which region counts as default is up to the implementation.
	 */
	public AvailableRegion fetchDefaultRegion();
	public List<AvailableRegion> fetchAllAvailableRegions();
	public boolean wipeAvailableRegions();
		
}
