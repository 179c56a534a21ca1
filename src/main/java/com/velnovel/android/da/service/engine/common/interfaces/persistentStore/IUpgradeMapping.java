package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.service.engine.persistentStore.entities.UpgradeMapping;

import java.util.List;
import java.util.Map;

/**
 * IUpgradeMapping defines native accessor methods in the PersistentStore for the Upgrade Mapping entity
 *
 */
public interface IUpgradeMapping {
	
	/**
	 * Returns a map of String to Integer rather than the UpgradeMapping entities that
	 * createUpgradeMappings takes.
	 */
	public Map<String, Integer> fetchUpgradeMappings ();
	public boolean createUpgradeMappings (List<UpgradeMapping> upgradeMappings);
	/**
	 * Takes no argument, so it cannot target single mappings.
	 */
	public boolean deleteUpgradeMappings ();

}
