/*
 * Declares storage of telephony logs, with lookup by usage category and system id.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.TelephonyLog;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;

public interface ITelephonyLog {

	public boolean createTelephonyLog (TelephonyLog telephonyLog);

	/**
	 * The category and the int id are used together to select one log.
	 */
	public TelephonyLog fetchTelephonyLogById (UsageCategoryEnum usageCategory, int systemId);
	
}
