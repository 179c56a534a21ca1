/*
 * Declares persistence for alert rules of shared plans, mirroring the single-plan alert rule
 * accessors but keyed on SharedPlanPlanConfig.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;

import java.util.List;

public interface ISharedPlanAlertRule {
	/* Alert Rules */
	public boolean createSharedPlanAlertRule(SharedPlanAlertRule alertRule);
	public boolean updateSharedPlanAlertRule(SharedPlanAlertRule alertRule);
	public boolean deleteSharedPlanAlertRule(SharedPlanAlertRule alertRule);
	/**
	 * Combines a shared plan configuration with a rule name to select one rule.
	 */
	public SharedPlanAlertRule fetchSharedPlanAlertRuleForSharedPlanConfigByName(SharedPlanPlanConfig planConfig, String name);
	/**
	 * Looks rules up by subscriber, where the sibling lookups key on a shared plan configuration.
	 */
	public List<SharedPlanAlertRule> fetchSharedPlanAlertRulesForMobileSubscriber(MobileSubscriber user);
	public List<SharedPlanAlertRule> fetchSharedPlanAlertRulesForSharedPlanConfig(SharedPlanPlanConfig planConfig);
}
