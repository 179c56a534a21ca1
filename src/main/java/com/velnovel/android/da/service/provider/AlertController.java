package com.velnovel.android.da.service.provider;

import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.RuleTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;
import com.velnovel.android.da.common.utilities.AlarmTypeEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.manager.alarm.AlarmController;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This controller handles operations on alert rules and triggered alerts.
 * 
 */
public class AlertController extends BaseController {

	private static final String TAG = "AlertController";
	
	/**
	 * The plan's shared flag picks the store call. Shared plans need a SharedPlanAlertRule and
	 * other plans an AlertRule, or the cast throws ClassCastException. getPlanConfig() must not
	 * return null.
	 */
	public static boolean addRuleToPlan(IAlertRule alertRule) {
		
		// get data store manager
		IPersistentStore store = PersistentStoreManager.getInstance();
		
		boolean success = false;
		
		if(alertRule.getPlanConfig().getIsShared()) {
			success = store.createSharedPlanAlertRule((SharedPlanAlertRule)alertRule);
		} 
		else {
			success = store.createAlertRule((AlertRule)alertRule);
		}
		
		return success;
	}
	
	/**
	 * Uses the same shared or non-shared dispatch and cast rule as addRuleToPlan.
	 */
	public static boolean removeRuleFromPlan(IAlertRule alertRule) {
		
		// get data store manager
		IPersistentStore store = PersistentStoreManager.getInstance();
		
		boolean success = false;
		
		if(alertRule.getPlanConfig().getIsShared()) {
			success = store.deleteSharedPlanAlertRule((SharedPlanAlertRule)alertRule);
		} 
		else {
			success = store.deleteAlertRule((AlertRule)alertRule);
		}
		
		return success;
	}
	
	/**
	 * Uses the same shared or non-shared dispatch and cast rule as addRuleToPlan.
	 */
	public static boolean updateRuleForPlan(IAlertRule alertRule) {
		
		// get data store manager
		IPersistentStore store = PersistentStoreManager.getInstance();
		
		boolean success = false;
		
		if(alertRule.getPlanConfig().getIsShared()) {
			success = store.updateSharedPlanAlertRule((SharedPlanAlertRule)alertRule);
		} 
		else {
			success = store.updateAlertRule((AlertRule)alertRule);
		}
		
		return success;
	}

	/**
	 * Only rules whose plan is configured are changed. The result is true when every update
	 * succeeded, including when nothing needed changing. Using &= lets later rules still be
	 * updated after one fails.
	 */
	public static boolean enableOrDisableAlerts(MobileSubscriber mobileSubscriber, boolean isEnabled) {
		
		boolean operationResult = true;
		
		IPersistentStore store = PersistentStoreManager.getInstance();
		
		// get all alert rules for mobile subscriber
		List<AlertRule> alertRuleList = store.fetchAlertRulesForMobileSubscriber(mobileSubscriber);
			
		// enable/disable alert rule
		for(AlertRule iRule : alertRuleList) {
	
			if(iRule.getPlanConfig().getIsConfigured()) {
	
				// avoid updating rules that are same as intended state
				if(iRule.getEnabled() != isEnabled) {
					iRule.setEnabled(isEnabled);
					operationResult &= store.updateAlertRule(iRule);
				}
			}
		}
		
		// get all shared alert rules for mobile subscriber
		List<SharedPlanAlertRule> sharedPlanAlertRuleList = store.fetchSharedPlanAlertRulesForMobileSubscriber(mobileSubscriber);
			
		// enable/disable alert rule
		for(SharedPlanAlertRule iSharedRule : sharedPlanAlertRuleList) {
	
			if(iSharedRule.getPlanConfig().getIsConfigured()) {
	
				// avoid updating rules that are same as intended state
				if(iSharedRule.getEnabled() != isEnabled) {
					iSharedRule.setEnabled(isEnabled);
					operationResult &= store.updateSharedPlanAlertRule(iSharedRule);
				}
			}
		}
			
		return operationResult;
	}
	
	/**
	 * Returns a new list even when the store returns no rules. The plan's shared flag must match
	 * its concrete class for the cast.
	 */
	public static List<IAlertRule> fetchAlertRulesForPlan(IPlanConfig planConfiguration) {
		
		List<IAlertRule> iRuleList = new ArrayList<IAlertRule>();
		
		IPersistentStore store = PersistentStoreManager.getInstance();
		
		if(planConfiguration.getIsShared()) {
			
			iRuleList.addAll(store.fetchSharedPlanAlertRulesForSharedPlanConfig((SharedPlanPlanConfig)planConfiguration));
		} 
		else {
			iRuleList.addAll(store.fetchAlertRulesForPlanConfig((PlanConfig)planConfiguration));
		}
		
		return iRuleList;
	}
	
	/**
	 * When isNew is false, a rule that is not stored gives null. When isNew is true, only the
	 * legacy alarm names can be created and stored. Any other name still gives null.
	 */
	public static IAlertRule fetchAlertRuleForPlanByName(IPlanConfig planConfiguration, String ruleName, boolean isNew) {
		
		IAlertRule iRule = null;
		
		IPersistentStore store = PersistentStoreManager.getInstance();
		
		// try to fetch existing rule
		if(planConfiguration.getIsShared()) {
			
			iRule = store.fetchSharedPlanAlertRuleForSharedPlanConfigByName((SharedPlanPlanConfig)planConfiguration, ruleName);
		} 
		else {
			
			iRule = store.fetchAlertRuleForPlanConfigByName((PlanConfig)planConfiguration, ruleName);
		}
			
		// create a legacy or automatic rule if the requested rule does not yet exist
		if((iRule == null) && (isNew)) {
			
			iRule = createLegacyOrAutomaticAlertRule(planConfiguration, ruleName);
			
			// insert alert rule into plan
			if(iRule != null) {
			
				boolean insertSuccess;
				if(planConfiguration.getIsShared()) {
					insertSuccess = store.createSharedPlanAlertRule((SharedPlanAlertRule) iRule);
				}
				else {
					insertSuccess = store.createAlertRule((AlertRule) iRule); 
				}
				
				// if insertion fails, treat as non-existent
				if(!insertSuccess) {
					Log.w(TAG, Log.format("Failed to create alert rule [%s] for plan [%s], shared [%s]",
							ruleName, planConfiguration.getPlanModeType().name(), String.valueOf(planConfiguration.getIsShared())));	
					// A rule that could not be stored is not returned, so callers never hold an
					// unsaved rule.
					iRule = null;				
				}
			}
		}
		
		return iRule;
	}
	
	public static List<ITriggeredAlert> fetchAllTriggeredAlerts(AlarmController alarmController) {
		
		// fetch all unacknowledged alerts from alarm controller
		List<ITriggeredAlert> iTriggeredAlertList = alarmController.getUnacknowledgedAlerts();
		return iTriggeredAlertList;
	}
	
	public static List<ITriggeredAlert> fetchTriggeredAlertsForPlan(AlarmController alarmController, IPlanConfig planConfiguration) {
		
		// fetch all alerts associated to a plan from alarm controller
		List<ITriggeredAlert> iTriggeredAlertList = new ArrayList<ITriggeredAlert>();
		
		// Filter list of alerts to leave only those that pertain to the specified plan
		for(ITriggeredAlert iTriggeredAlert : alarmController.getUnacknowledgedAlerts()) {
			if(iTriggeredAlert.getAlertRule().getPlanConfig().getId() == planConfiguration.getId()) {
				iTriggeredAlertList.add(iTriggeredAlert);
			}
		}
		return iTriggeredAlertList;
	}
	
	/**
	 * Always returns true; the outcome of acknowledgeAlert is not passed on.
	 */
	public static boolean updateTriggeredAlert(AlarmController alarmController, ITriggeredAlert alert) {
		
		boolean success = true;
		
		// acknowledge triggered alert in alarm controller
		alarmController.acknowledgeAlert(alert);
		
		return success;
	}
	
	/**
	 * This method creates an instance of an <code>IAlertRule</code> object based upon the alarm name provided. 
	 * 
	 * @param planConfiguration  The plan to which the rule will be applied.
	 * @param ruleName           The name of the rule to create.
	 * @return                   An instance of the rule if it can be created for the plan, <code>null</code> otherwise.
	 */
	private static IAlertRule createLegacyOrAutomaticAlertRule(IPlanConfig planConfiguration, String ruleName) {
		
		// set alert rule up for legacy or automatic rule 
		IAlertRule rule;
		// The rule class follows the plan's shared flag, so the casts used when inserting it
		// succeed.
		rule = planConfiguration.getIsShared() ? new SharedPlanAlertRule() : new AlertRule(); 
		
		AlarmTypeEnum alarmType = AlarmTypeEnum.fromAlarmName(ruleName);
		
		// configure new rule based upon alarm type
		if(alarmType == AlarmTypeEnum.LEGACY_RULE_DAILY) {
			
			rule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
			rule.setRuleName(ruleName);
			rule.setPlanConfig(planConfiguration);
			// The daily legacy rule covers exactly one day and is not aligned to the plan cycle.
			rule.setIntervalType(IntervalTypeEnum.Daily); 
			rule.setInterval(1); 
			rule.setIsAlignedToPlan(false); 
		}
		else if((alarmType == AlarmTypeEnum.LEGACY_RULE_PLAN_LOWER) || 
				(alarmType == AlarmTypeEnum.LEGACY_RULE_PLAN_UPPER)) {
			
			rule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
			rule.setRuleName(ruleName);
			rule.setPlanConfig(planConfiguration);
			// Plan-limit rules copy the plan's interval type and count and align to the plan, so
			// they reset with each plan cycle.
			rule.setIntervalType(planConfiguration.getIntervalType()); 
			rule.setInterval(planConfiguration.getIntervalCount()); 
			rule.setIsAlignedToPlan(true);
		}
		else {  
			rule = null;
		} 
		
		return rule;
	}
}
