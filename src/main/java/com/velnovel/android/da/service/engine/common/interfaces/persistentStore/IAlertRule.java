/*
 * Declares persistence operations for alert rules: create, update and delete each return a
 * boolean, and lookups key on a plan configuration, optionally with a rule name, or on a mobile
 * subscriber.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;

import java.util.List;

public interface IAlertRule {
	
	/* Alert Rules */
	public boolean createAlertRule(AlertRule alertRule);
	public boolean updateAlertRule(AlertRule alertRule);
	public boolean deleteAlertRule(AlertRule alertRule);
	public AlertRule fetchAlertRuleForPlanConfigByName(PlanConfig planConfig, String name);
	public List<AlertRule> fetchAlertRulesForMobileSubscriber(MobileSubscriber mobileSubscriber);
	public List<AlertRule> fetchAlertRulesForPlanConfig(PlanConfig planConfig);
	
}
