package com.velnovel.android.da.service.engine.persistentStore.legacy;

import com.velnovel.android.da.service.engine.persistentStore.entities.UpgradeMapping;

/**
 * Holds upgrade mappings together with an associated value
 *
 */
public final class UpgradeMappingHolder {
	// FIELDS \\
	public UpgradeMapping mapping;
	/**
	 * Package-private, unlike the other fields, so only this package can access it.
	 */
	UpgradeMapping altMapping;
	public Object value;
}
