/*
 * Declares storage for Location entities looked up by integer latitude and longitude, plus an
 * import of legacy usage mappings that yields UpgradeMapping records.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.service.engine.persistentStore.entities.UpgradeMapping;
import com.velnovel.android.da.service.engine.persistentStore.legacy.UpgradeMappingHolder;

import java.util.List;

public interface ILocation {

	public boolean createLocation(Location location);
	
	/**
	 * Coordinates are ints, not doubles.
	 */
	public Location fetchLocationByCoordinates(int latitude, int longitude);
	
	public List<Location> fetchAllLocations();

	public List<UpgradeMapping> importLegacyLocationData(
			List<UpgradeMappingHolder> usageMappings);
}
