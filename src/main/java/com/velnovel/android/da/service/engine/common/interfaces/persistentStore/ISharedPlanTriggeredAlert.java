/*
 * Declares persistence for alerts raised by shared plan alert rules: boolean-returning create,
 * update and delete, a fetch of unacknowledged alerts, and a per-rule fetch over a date range.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanTriggeredAlert;

import java.util.List;

public interface ISharedPlanTriggeredAlert {
	public boolean createSharedPlanTriggeredAlert(SharedPlanTriggeredAlert triggeredAlert);
	public boolean updateSharedPlanTriggeredAlert(SharedPlanTriggeredAlert triggeredAlert);
	public boolean deleteSharedPlanTriggeredAlert(SharedPlanTriggeredAlert triggeredAlert);
	public List<SharedPlanTriggeredAlert> fetchAllUnacknowledgedSharedPlanTriggeredAlerts();
	public List<SharedPlanTriggeredAlert> fetchSharedPlanTriggeredAlertsForSharedPlanAlertRuleByDateRange(SharedPlanAlertRule alertRule, long startDate, long endDate);
	/**
	 * Both the old and the new configuration use the SDK IPlanConfig type, not the
	 * persistent-store IPlanConfig of the same simple name, and a flag tells whether the
	 * subscribers are equal.
	 */
	public boolean wipeAlertsAndTriggeredAlertsForPlanConfig(com.velnovel.android.da.common.sdk.interfaces.IPlanConfig oldConfig, boolean areEqualSubscriber, com.velnovel.android.da.common.sdk.interfaces.IPlanConfig newConfig);
}
