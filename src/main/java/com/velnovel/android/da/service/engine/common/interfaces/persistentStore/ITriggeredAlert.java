/*
 * Declares persistence for triggered alerts of single plans. It offers boolean-returning create,
 * update and delete, unacknowledged alerts overall or per plan configuration, and per-rule fetches
 * over a long date range.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;

import java.util.List;

/**
 * ITriggeredAlert defines native accessor methods in the PersistentStore for the Triggered Alert entity
 *
 */
public interface ITriggeredAlert {
	
	/* Triggered Alerts */
	public boolean createTriggeredAlert(TriggeredAlert triggeredAlert);
	public boolean updateTriggeredAlert(TriggeredAlert triggeredAlert);
	public boolean deleteTriggeredAlert(TriggeredAlert triggeredAlert);
	/**
	 * This is the per-configuration variant of fetchAllUnacknowledgedTriggeredAlerts.
	 */
	public List<TriggeredAlert> fetchAllUnacknowledgedTriggeredAlertsForPlanConfig(PlanConfig planConfig);
	/**
	 * startDate and endDate are long values, not Date objects.
	 */
	public List<TriggeredAlert> fetchTriggeredAlertsForAlertRuleByDateRange(AlertRule alertRule, long startDate, long endDate);
	public List<TriggeredAlert> fetchAllUnacknowledgedTriggeredAlerts();

}
