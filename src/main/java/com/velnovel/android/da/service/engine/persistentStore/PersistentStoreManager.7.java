package com.velnovel.android.da.service.engine.persistentStore;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.ColumnArg;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUsage;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.AlarmTypeEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.common.interfaces.IStartable;
import com.velnovel.android.da.service.engine.common.interfaces.IStoppable;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Persistence for shared-plan usage, alert rules, triggered alerts and app installation events,
 * built on ORMLite DAOs. Every method catches SQLException, logs it, and returns a default value
 * (false, 0, null or an empty list) instead of throwing.
 */
public class PersistentStoreManager implements IStartable, IStoppable, IPersistentStore {

	private static final String TAG = "PersistentStoreManager";

	public Boolean enabled;

	@Override
	public boolean createSharedPlanUsage(SharedPlanUsage spUsage) {
		boolean hSuccess = false;
		
		try {
			Dao<SharedPlanUsage, ?> spUsageDao = getHelper().getSharedPlanUsageDao();
			
			// create reports the number of rows written. Success means exactly one row.
			hSuccess = (spUsageDao.create(spUsage) == 1) ? true : false;
			
			Log.format("<--> createSharedPlanUsage(%s)", spUsage.toString());
		} catch (SQLException e) {
			Log.e(TAG, Log.format("<--> createSharedPlanUsage(error [%s])", e.getMessage()));
		}
		
		return hSuccess;
	}

	@Override
	public boolean updateSharedPlanUsage(SharedPlanUsage spUsage) {
		boolean hSuccess = false;
		
		try {
			Dao<SharedPlanUsage, ?> spUsageDao = getHelper().getSharedPlanUsageDao();
			
			hSuccess = (spUsageDao.update(spUsage) == 1) ? true : false;
			
			Log.format("<--> updateSharedPlanUsage(%s)", spUsage.toString());
		} catch (SQLException e) {
			Log.e(TAG, Log.format("<--> updateSharedPlanUsage(error [%s])", e.getMessage()));
		}
		
		return hSuccess;
	}

	@Override
	public boolean deleteSharedPlanUsageForPlan(SharedPlanPlanConfig spPlanConfig) {
		// Starts true because deleting zero rows still counts as success. Only an SQLException
		// turns the result false.
		boolean dSuccess = true;
		
		try {
			DeleteBuilder<SharedPlanUsage, Integer> deleteBuilder = 
					getHelper().getSharedPlanUsageDao().deleteBuilder();
			// ORMLite compares the foreign column with the plan config's id, so every usage row of
			// that plan is removed.
			deleteBuilder.where().eq("shared_plan_plan_config_id", spPlanConfig);
			int dRowsDeletedCount = deleteBuilder.delete();
			
			Log.format("<--> deleteSharedPlanUsageForPlan(%d)", dRowsDeletedCount);			
		} catch (SQLException e) {
			dSuccess = false;
			
			Log.e(TAG, Log.format("<--> deleteSharedPlanUsageForPlan(error [%s])", e.getMessage()));
		}
		
		return dSuccess;
	}

	@Override
	public boolean deleteSharedPlanUsageForDevice(SharedPlanDevice spDevice) {
		boolean dSuccess = true;
		
		try {
			DeleteBuilder<SharedPlanUsage, Integer> deleteBuilder = 
					getHelper().getSharedPlanUsageDao().deleteBuilder();
			// Removes every usage row of the device, across all timestamps.
			deleteBuilder.where().eq("shared_plan_device_id", spDevice);
			int dRowsDeletedCount = deleteBuilder.delete();
			
			Log.format("<--> deleteSharedPlanUsageForDevice(%d)", dRowsDeletedCount);			
		} catch (SQLException e) {
			dSuccess = false;
			
			Log.e(TAG, Log.format("<--> deleteSharedPlanUsageForDevice(error [%s])", e.getMessage()));
		}
		
		return dSuccess;		
	}

	@Override
	public SharedPlanUsage fetchSharedPlanUsage(long startTimestamp, SharedPlanDevice spDevice) {
		SharedPlanUsage spUsage = null;
		
		try {
			QueryBuilder<SharedPlanUsage, Integer> queryBuilder = getHelper().getSharedPlanUsageDao().queryBuilder();
			
			Where<SharedPlanUsage, Integer> when = queryBuilder.where();					
			
			// The start timestamp must match exactly. A row that begins at any other time is not
			// found.
			when.and(when.eq("timestamp", new Date(startTimestamp)),
					 when.eq("shared_plan_device_id", spDevice));

			// Returns the first match, or null when there is none. If several rows share the
			// timestamp and device, only one is returned.
			spUsage = queryBuilder.queryForFirst();
			
			Log.format("<--> fetchSharedPlanUsage(%d,%d => [%s])", startTimestamp, spDevice.getId(),
					(spUsage == null) ? "null" : spUsage.toString());
		} catch (SQLException e) {
			Log.e(TAG, Log.format("<--> fetchSharedPlanUsage(error [%s])", e.getMessage()));
		}
		
		return spUsage;
	}

	@Override
	public long fetchTotalSharedPlanUsageForGroup(long usageRetrievalDateStart,
			long usageRetrievalDateEnd, SharedPlanGroup spGroup) {
		long totalDataUsage = 0;
		
		try {
			Dao<SharedPlanUsage, Integer> spUsageDao = getHelper().getSharedPlanUsageDao();
			
			// Get usage queryBuilder
			QueryBuilder<SharedPlanUsage, Integer> spUsageQueryBuilder = spUsageDao.queryBuilder();
			
			// Get device queryBuilder and set query to get all devices within this group.
			QueryBuilder<SharedPlanDevice, ?> spDeviceQueryBuilder = getHelper().getSharedPlanDeviceDao().queryBuilder();	
			QueryBuilder<SharedPlanUser, ?> spUserQueryBuilder = getHelper().getSharedPlanUserDao().queryBuilder();
			spUserQueryBuilder.where().eq("shared_plan_group_id", spGroup);
			
			spDeviceQueryBuilder.where().in("shared_plan_user_id", 
					new ColumnArg("shared_plan_user", "id"));
			
			// When statements
			Where<SharedPlanUsage, Integer> when = spUsageQueryBuilder.where();	
			// The ColumnArg ties each usage row to the joined device table. Devices are joined to
			// users filtered by group, so only usage from devices whose user belongs to spGroup is
			// summed. The range is half-open [start, end).
			when.and(when.in("shared_plan_device_id", 
							 new ColumnArg("shared_plan_device", "id")),
					 when.ge("timestamp", new Date(usageRetrievalDateStart)),
					 when.lt("timestamp", new Date(usageRetrievalDateEnd)));
								
			// Link queries.
			spDeviceQueryBuilder.join(spUserQueryBuilder);
			spUsageQueryBuilder.join(spDeviceQueryBuilder);

			// The raw SUM replaces the entity column list, so the statement is run through
			// queryRaw and the total comes back as a string. For rows of 100, 250 and 50 bytes
			// inside the range, the result is "400", which is parsed to 400. A row stamped exactly
			// at end is left out, and a row at start is counted.
			spUsageQueryBuilder.selectRaw("SUM(usage)");
			
			GenericRawResults<String[]> genericRawResults = 
					spUsageDao.queryRaw(spUsageQueryBuilder.prepareStatementString());
			String[] entry = genericRawResults.getFirstResult();
			
			// SUM over no matching rows yields SQL NULL, so the total stays 0 when nothing matches
			// or when the group has no devices.
			if((entry != null) && (entry[0] != null)){			
				totalDataUsage += Long.parseLong(entry[0]);
			}
						
			Log.format("<--> fetchTotalSharedPlanUsageForGroup(%d,%d,%d => [%d])", 
					usageRetrievalDateStart, usageRetrievalDateEnd, spGroup.getId(), totalDataUsage);
		} catch (SQLException e) {			
			Log.e(TAG, Log.format("<--> fetchTotalSharedPlanUsageForGroup(error [%s])", e.getMessage()));
		}
		
		return totalDataUsage;
	}

	@Override
	public long fetchTotalSharedPlanUsageForUser(long usageRetrievalDateStart,
			long usageRetrievalDateEnd, SharedPlanUser spUser) {
		long totalDataUsage = 0;
		
		try {
			Dao<SharedPlanUsage, Integer> spUsageDao = getHelper().getSharedPlanUsageDao();
			
			// Get usage queryBuilder
			QueryBuilder<SharedPlanUsage, Integer> spUsageQueryBuilder = spUsageDao.queryBuilder();
			
			// Get device queryBuilder and set query to get all devices of this user.
			QueryBuilder<SharedPlanDevice, ?> spDeviceQueryBuilder = getHelper().getSharedPlanDeviceDao().queryBuilder();			
			spDeviceQueryBuilder.where().eq("shared_plan_user_id", spUser);
			
			// When statements
			Where<SharedPlanUsage, Integer> when = spUsageQueryBuilder.where();
			
			// Usage is restricted to devices joined through the device query, which keeps only
			// spUser's devices. The range is half-open [start, end).
			when.and(when.in("shared_plan_device_id", 
					new ColumnArg("shared_plan_device", "id")),
					 when.ge("timestamp", new Date(usageRetrievalDateStart)),
					 when.lt("timestamp", new Date(usageRetrievalDateEnd)));
			
			// Link queries.
			spUsageQueryBuilder.join(spDeviceQueryBuilder);

			spUsageQueryBuilder.selectRaw("SUM(usage)");
			GenericRawResults<String[]> genericRawResults = spUsageDao.queryRaw(spUsageQueryBuilder.prepareStatementString());
			String[] entry = genericRawResults.getFirstResult();
			
			if((entry != null) && (entry[0] != null)){					
				totalDataUsage += Long.parseLong(entry[0]);					
			}
			
			Log.format("<--> fetchTotalSharedPlanUsageForUser(%d,%d,%d => [%d])", 
					usageRetrievalDateStart, usageRetrievalDateEnd, spUser.getId(), totalDataUsage);						
		} catch (SQLException e) {
			Log.e(TAG, Log.format("<--> fetchTotalSharedPlanUsageForUser(error [%s])", e.getMessage()));
		}
		
		return totalDataUsage;
	}

	@Override
	public long fetchTotalSharedPlanUsageForDevice(long usageRetrievalDateStart, 
			long usageRetrievalDateEnd, SharedPlanDevice spDevice) {
		long totalDataUsage = 0;
		
		try {
			Dao<SharedPlanUsage, Integer> spUsageDao = getHelper().getSharedPlanUsageDao();
			
			// Get queryBuilder and set query to get total usage data utilization for this device.
			QueryBuilder<SharedPlanUsage, Integer> spUsageQueryBuilder = spUsageDao.queryBuilder();
			
			Where<SharedPlanUsage, Integer> when = spUsageQueryBuilder.where();
			
			// With a single argument, this IN matches only spDevice's id. Unlike the group and
			// user totals, no join is needed here.
			when.and(when.ge("timestamp", new Date(usageRetrievalDateStart)),
					 when.lt("timestamp", new Date(usageRetrievalDateEnd)),
					 when.in("shared_plan_device_id", spDevice));
			
			spUsageQueryBuilder.selectRaw("SUM(usage)");
			
			GenericRawResults<String[]> genericRawResults = spUsageDao.queryRaw(spUsageQueryBuilder.prepareStatementString());
			String[] entry = genericRawResults.getFirstResult();
			
			if((entry != null) && (entry[0] != null)){					
				totalDataUsage += Long.parseLong(entry[0]);					
			}
			
			Log.format("<--> fetchTotalSharedPlanUsageForDevice(%d,%d,%d => [%d])", 
					usageRetrievalDateStart, usageRetrievalDateEnd, spDevice.getId(), totalDataUsage);						
		} catch (SQLException e) {
			Log.e(TAG, Log.format("<--> fetchTotalSharedPlanUsageForDevice(error [%s])", e.getMessage()));
		}
		
		return totalDataUsage;
	}

@Override
	public boolean createSharedPlanAlertRule(SharedPlanAlertRule spAlertRule) {		
		boolean hSuccess = false;
		
		try {		
			// Create alert rule.
			Dao<SharedPlanAlertRule, ?> spAlertRuleDao = getHelper().getSharedPlanAlertRuleDao();
			
			hSuccess = (spAlertRuleDao.create(spAlertRule) == 1) ? true : false;
		
			Log.format("<--> createSharedPlanAlertRule(%s)", spAlertRule.toString());			
			
			// The notification follows a create that did not throw, whatever row count it
			// reported. After an exception it is skipped.
			getHelper().onSharedPlanAlertRuleChanged(spAlertRule);
		} catch (SQLException sqle) {			
			Log.e(TAG, Log.format("<--> createSharedPlanAlertRule(error [%s])", sqle.getMessage()));
		} 
		
		return hSuccess;
	}

	@Override
	public boolean updateSharedPlanAlertRule(SharedPlanAlertRule spAlertRule) {
		boolean hSuccess = false;
		
		try {						
			// Update alert rule.
			Dao<SharedPlanAlertRule, ?> spAlertRuleDao = getHelper().getSharedPlanAlertRuleDao();			
			
			hSuccess = (spAlertRuleDao.update(spAlertRule) == 1) ? true : false;
			
			Log.format("<--> updateSharedPlanAlertRule(%s)", spAlertRule.toString());
			
			// Listeners are told about the rule even when the update matched no row.
			getHelper().onSharedPlanAlertRuleChanged(spAlertRule);
		} catch (SQLException sqle) {			
			Log.e(TAG, Log.format("<--> updateSharedPlanAlertRule(error [%s])", sqle.getMessage()));
		} 
		
		return hSuccess;
	}

	@Override
	public boolean deleteSharedPlanAlertRule(final SharedPlanAlertRule spAlertRule) 
	{
		boolean hSuccess = false;

		try
		{
			// Triggered alerts and their rule are removed in one transaction, with the triggered
			// alerts first, so no triggered alert is left pointing at a deleted rule. If either
			// delete throws, both are rolled back.
			hSuccess = TransactionManager.callInTransaction(getHelper().getConnectionSource(), new Callable<Boolean>() 
			{
				@Override  
				public Boolean call() throws Exception 
				{				
					DeleteBuilder<SharedPlanTriggeredAlert, ?> spTriggeredAlertDeleteBuilder = getHelper().getSharedPlanTriggeredAlertDao().deleteBuilder();
			
					Where<SharedPlanTriggeredAlert, ?> when = spTriggeredAlertDeleteBuilder.where();					
			
					when.eq("shared_plan_alert_rule_id", spAlertRule);
			
					int rowsUpdated = spTriggeredAlertDeleteBuilder.delete();
			
					Dao<SharedPlanAlertRule, ?> spAlertRuleDao = getHelper().getSharedPlanAlertRuleDao();					
					int i = spAlertRuleDao.delete(spAlertRule);
			
					Log.format("<--> deleteSharedPlanAlertRule(Id [%d] => TriggeredAlerts [%d], Rule [%d])",
							spAlertRule.getId(), rowsUpdated, i);
					
					// The change notification runs inside the transaction, before commit, and runs
					// even when the rule delete matched no row.
					getHelper().onSharedPlanAlertRuleChanged(spAlertRule);
					
					// The method succeeds only when exactly one rule row was removed. The count of
					// triggered alerts deleted does not affect the result.
					return (i == 1);
				}
			});

		}
		catch (SQLException e)
		{
			Log.e(TAG, Log.format("<--> deleteSharedPlanAlertRule(Id [%d], Error [%s])",
					spAlertRule.getId(), e.getMessage()));
		}

		return hSuccess;
	}

	@Override
	public List<SharedPlanAlertRule> fetchSharedPlanAlertRulesForMobileSubscriber (MobileSubscriber mobileSubscriber) {
		// Starts as an empty list so that an SQL error also returns an empty list. Callers cannot
		// tell a failure from having no rules.
		List<SharedPlanAlertRule> spAlertRuleList = new ArrayList<SharedPlanAlertRule>();
		
		try {
			// queryBuilder
			QueryBuilder<SharedPlanAlertRule, ?> queryBuilder = getHelper().getSharedPlanAlertRuleDao().queryBuilder();
			QueryBuilder<SharedPlanPlanConfig, ?> planConfigQueryBuilder = 
								getHelper().getSharedPlanPlanConfigDao().queryBuilder();	
			
			QueryBuilder<SharedPlanGroup, ?> groupQueryBuilder = 
								getHelper().getSharedPlanGroupDao().queryBuilder();			
			groupQueryBuilder.where().eq("mobile_subscriber_id", mobileSubscriber);
			
			planConfigQueryBuilder.where().in("shared_plan_group_id", 
					new ColumnArg("shared_plan_group", "id"));
					
			// The chain runs alert rule to plan config to group, with the group filtered by
			// subscriber. Only rules on shared plans whose group belongs to mobileSubscriber are
			// returned.
			queryBuilder.where().in("shared_plan_plan_config_id", 
								new ColumnArg("shared_plan_plan_config", "id"));
			
			// SQLJoin.
			queryBuilder.join(planConfigQueryBuilder.join(groupQueryBuilder));
					
			spAlertRuleList = queryBuilder.query();
			
			Log.format("<--> fetchSharedPlanAlertRulesForMobileSubscriber(%d => [%d])", 
					mobileSubscriber.getId(), spAlertRuleList.size());						
		} catch (SQLException e) {		
			Log.e(TAG, Log.format("<--> fetchSharedPlanAlertRulesForMobileSubscriber(error [%s])", e.getMessage()));
		}

		return spAlertRuleList;
	}	
	
	@Override
	public List<SharedPlanAlertRule> fetchSharedPlanAlertRulesForSharedPlanConfig (SharedPlanPlanConfig spPlanConfig) {
		List<SharedPlanAlertRule> spAlertRuleList = new ArrayList<SharedPlanAlertRule>();
		
		try {
			// QueryBuilder
			QueryBuilder<SharedPlanAlertRule, ?> queryBuilder = getHelper().getSharedPlanAlertRuleDao().queryBuilder();
			queryBuilder.where().eq("shared_plan_plan_config_id", spPlanConfig);

			spAlertRuleList = queryBuilder.query();
			
			Log.format("<--> fetchSharedPlanAlertRulesForSharedPlanConfig(%d => [%d])", 
					spPlanConfig.getId(), spAlertRuleList.size());						
		} catch (SQLException e) {			
			Log.e(TAG, Log.format("<--> fetchSharedPlanAlertRulesForSharedPlanConfig(error [%s])", e.getMessage()));
		}

		return spAlertRuleList;
	}

	@Override
	public SharedPlanAlertRule fetchSharedPlanAlertRuleForSharedPlanConfigByName(
			SharedPlanPlanConfig spPlanConfig, String name) {
		SharedPlanAlertRule spAlertRule = null;
		
		try {
			// QueryBuilder with where condition.
			QueryBuilder<SharedPlanAlertRule, Integer> queryBuilder = getHelper().getSharedPlanAlertRuleDao().queryBuilder();
			// Where
			Where<SharedPlanAlertRule, Integer> when = queryBuilder.where();
			
			// Both the plan config and the exact name must match. When more than one rule matches,
			// the first is returned.
			when.and(when.eq("shared_plan_plan_config_id", spPlanConfig), 
					 when.eq("name", name));

			spAlertRule =  queryBuilder.queryForFirst();
			
			Log.format("<--> fetchSharedPlanAlertRuleForSharedPlanConfigByName(%d,%s => [%s])", 
					spPlanConfig.getId(), name, (spAlertRule == null) ? "null" : spAlertRule.toString());						
		} catch (SQLException e) {
			Log.e(TAG, Log.format("<--> fetchSharedPlanAlertRuleForSharedPlanConfigByName(error [%s])", e.getMessage()));
		}
		
		return spAlertRule;
	}	
	
	@Override
	public boolean createSharedPlanTriggeredAlert(SharedPlanTriggeredAlert spTriggeredAlert) {		
		boolean hSuccess = false;
		
		try {
			Dao<SharedPlanTriggeredAlert, ?> spTriggeredAlertDao = getHelper().getSharedPlanTriggeredAlertDao();
			
			hSuccess = (spTriggeredAlertDao.create(spTriggeredAlert) == 1) ? true : false;
			
			Log.format("<--> createSharedPlanTriggeredAlert(%s)", spTriggeredAlert.toString());
			
			getHelper().onSharedPlanTriggeredAlertChanged(spTriggeredAlert);
		} catch (SQLException e) {			
			Log.e(TAG, Log.format("<--> createSharedPlanTriggeredAlert(error [%s])", e.getMessage()));
		}
		
		return hSuccess;
	}

	@Override
	public boolean deleteSharedPlanTriggeredAlert(SharedPlanTriggeredAlert spTriggeredAlert) {
		boolean hSuccess = false;
		
		try {
			Dao<SharedPlanTriggeredAlert, ?> spTriggeredAlertDao = getHelper().getSharedPlanTriggeredAlertDao();
			
			hSuccess = (spTriggeredAlertDao.delete(spTriggeredAlert) == 1) ? true : false;
			
			Log.format("<--> deleteSharedPlanTriggeredAlert(%s)", spTriggeredAlert.toString());			
		} catch (SQLException e) {
			Log.e(TAG, Log.format("<--> deleteSharedPlanTriggeredAlert(error [%s])", e.getMessage()));
		}
		
		return hSuccess;
	}

	@Override
	public boolean updateSharedPlanTriggeredAlert(
			SharedPlanTriggeredAlert spTriggeredAlert) {
		boolean hSuccess = false;
		
		try {
			Dao<SharedPlanTriggeredAlert, ?> spTriggeredAlertDao = getHelper().getSharedPlanTriggeredAlertDao();			
			// The change notification below is sent after any update that did not throw.
			hSuccess = (spTriggeredAlertDao.update(spTriggeredAlert) == 1) ? true : false;
			
			Log.format("<--> updateSharedPlanTriggeredAlert(%s)", spTriggeredAlert.toString());
			
			getHelper().onSharedPlanTriggeredAlertChanged(spTriggeredAlert);
		} catch (SQLException e) {
			Log.e(TAG, Log.format("<--> updateSharedPlanTriggeredAlert(error [%s])", e.getMessage()));
		}

		return hSuccess;
	}

	@Override
	public List<SharedPlanTriggeredAlert> fetchSharedPlanTriggeredAlertsForSharedPlanAlertRuleByDateRange(SharedPlanAlertRule spAlertRule, 
				long triggeredAlertStart, long triggeredAlertEnd){
		List<SharedPlanTriggeredAlert> spTriggeredAlertList = new ArrayList<SharedPlanTriggeredAlert>();
		
		try {
			// QueryBuilder and where
			QueryBuilder<SharedPlanTriggeredAlert, Integer> queryBuilder = getHelper().getSharedPlanTriggeredAlertDao().queryBuilder();			
			Where<SharedPlanTriggeredAlert, Integer> when = queryBuilder.where();
			
			// Half-open range: alerts at triggeredAlertStart are included, and alerts at
			// triggeredAlertEnd are not.
			when.and(when.eq("shared_plan_alert_rule_id", spAlertRule),
					 when.ge("timestamp", new Date(triggeredAlertStart)),
					 when.lt("timestamp", new Date(triggeredAlertEnd)));
			
			spTriggeredAlertList = queryBuilder.query();
			
			Log.format("<--> fetchSharedPlanTriggeredAlertsForSharedPlanAlertRuleByDateRange(%d,%d,%d => [%d])", 
					spAlertRule.getId(), triggeredAlertStart, triggeredAlertEnd, 
					spTriggeredAlertList.size());
		} catch (SQLException e) {
			Log.e(TAG, Log.format("<--> fetchSharedPlanTriggeredAlertsForSharedPlanAlertRuleByDateRange(error [%s])", 
											e.getMessage()));
		}

		return spTriggeredAlertList;
	}

	@Override
	public List<SharedPlanTriggeredAlert> fetchAllUnacknowledgedSharedPlanTriggeredAlerts() {
		List<SharedPlanTriggeredAlert> unacknowledgedAlerts = new ArrayList<SharedPlanTriggeredAlert>();
		
		try {
			// QueryBuilder and where.
			QueryBuilder<SharedPlanTriggeredAlert, ?> queryBuilder = getHelper().getSharedPlanTriggeredAlertDao().queryBuilder();			
			Where<SharedPlanTriggeredAlert, ?> where = queryBuilder.where();
			
			where.eq("acknowledged", false);
			
			unacknowledgedAlerts = queryBuilder.query();
			
			Log.format("<--> fetchAllUnacknowledgedSharedPlanTriggeredAlerts([%d])", unacknowledgedAlerts.size());
		} catch (SQLException e) {
			Log.e(TAG, Log.format("<--> fetchAllUnacknowledgedSharedPlanTriggeredAlerts(error [%s])", 
											e.getMessage()));
		}

		return unacknowledgedAlerts;		
	}

	@Override
	public boolean wipeAlertsAndTriggeredAlertsForPlanConfig(final IPlanConfig planConfig, 
			final boolean convertLegacyAlertRulesToSharedPlanAlertRules, final IPlanConfig planConfigMigrationDestination) {
		boolean hSuccess = false;
		
		try {
			// Any failure inside the callable, including a failed cast below, lands in this catch
			// and leaves the result false. The transaction is rolled back, so no partial wipe or
			// half-finished conversion stays behind.
			hSuccess = TransactionManager.callInTransaction(getHelper().getConnectionSource(), new Callable<Boolean>() 
			{
				@Override  
				public Boolean call() throws Exception 
				{
					// The plan config is not shared: wipe the user's alert rules and triggered alerts.
					if(!(planConfig.getIsShared())) {
						Dao<AlertRule, ?> alertRuleDao = getHelper().getAlertRuleDao();
						Dao<TriggeredAlert, ?> triggeredAlertRuleDao = getHelper().getTriggeredAlertDao();
						
						// Get all the alert rules for the user's plan config.
						List<AlertRule> alertRules = alertRuleDao.queryBuilder()
								.where().eq("plan_config_id", (PlanConfig) planConfig)
								.query();
						
						// Buffer alerts
						List<AlertRule> onlyPlanConfigAlertRules = new ArrayList<AlertRule>();
						
						// Wipe plan config alerts for this user's plan config.
						for (AlertRule alertRule : alertRules) {
							// If this was legacy and the user wishes to convert their alerts then
							// continue. 
							if (convertLegacyAlertRulesToSharedPlanAlertRules && (alertRule.getRuleName().endsWith(AlarmTypeEnum.LEGACY_RULE_PLAN_LOWER.getAlarmNameSuffix()) || alertRule.getRuleName().endsWith(AlarmTypeEnum.LEGACY_RULE_PLAN_UPPER.getAlarmNameSuffix()))) {
								onlyPlanConfigAlertRules.add(alertRule);								
							}
							
							// Delete triggered alerts for this plan config's alert rule.
							DeleteBuilder<TriggeredAlert, ?> triggeredAlertDeleteBuilder = 
									triggeredAlertRuleDao.deleteBuilder();
							final Where<TriggeredAlert, ?> triggeredAlertWhen = triggeredAlertDeleteBuilder.where();
							
							// Triggered alerts are cleared rule by rule, before the rules
							// themselves are deleted at the end of the branch.
							triggeredAlertWhen.eq("alert_rule_id", alertRule);
							triggeredAlertDeleteBuilder.delete();						
						}					
						
						// Conversion needs at least one buffered legacy rule and a shared
						// destination. Because of the short-circuit, the destination is only
						// dereferenced when something was buffered, so it may be null when there
						// is nothing to convert.
						if ((onlyPlanConfigAlertRules.size() > 0) && (planConfigMigrationDestination.getIsShared())) {
							final Dao<SharedPlanAlertRule, ?> spAlertRuleDao = getHelper().getSharedPlanAlertRuleDao();							
							// Convert the only plan config alerts to shared plan alerts.
							for (final AlertRule alertRule : onlyPlanConfigAlertRules) {
								// The shared copies are created before the legacy rules are
								// deleted further down. The buffered AlertRule objects are still
								// in memory here, so the order matters less than the shared
								// transaction that covers both steps.
								spAlertRuleDao.create(new SharedPlanAlertRule((SharedPlanPlanConfig) planConfigMigrationDestination, alertRule));
							}
						}
						
						// Delete alertRules.
						final DeleteBuilder<AlertRule, ?> alertRuleBuilder = alertRuleDao.deleteBuilder();
						alertRuleBuilder.where().eq("plan_config_id", (PlanConfig) planConfig);
						alertRuleBuilder.delete();					
					} else {
						final Dao<SharedPlanAlertRule, ?> spAlertRuleDao = getHelper().getSharedPlanAlertRuleDao();
						final Dao<SharedPlanTriggeredAlert, ?> spTriggeredAlertDao = getHelper().getSharedPlanTriggeredAlertDao();	
						
						// Get all the alert rules for the shared plan.
						List<SharedPlanAlertRule> spAlertRules = spAlertRuleDao.queryBuilder()
								.where().eq("shared_plan_plan_config_id", (SharedPlanPlanConfig) planConfig)
								.query();
						
						for (final SharedPlanAlertRule spAlertRule : spAlertRules) {
							// Delete triggered alerts for this plan config's alert rule.
							DeleteBuilder<SharedPlanTriggeredAlert, ?> spTriggeredAlertdeleteBuilder 
									= spTriggeredAlertDao.deleteBuilder();
							// Triggered alerts go first, so none outlive their shared rule once
							// the rules are deleted below.
							spTriggeredAlertdeleteBuilder.where().eq("shared_plan_alert_rule_id", spAlertRule);
							spTriggeredAlertdeleteBuilder.delete();
						}
						
						// Delete alertRules.
						DeleteBuilder<SharedPlanAlertRule, ?> alertRuleBuilder = spAlertRuleDao.deleteBuilder();
						alertRuleBuilder.where().eq("shared_plan_plan_config_id", (SharedPlanPlanConfig)planConfig);
						alertRuleBuilder.delete();
					}	
					
					// Returns true whenever nothing threw, even if no rules or triggered alerts
					// matched.
					return true;
				}
			});

		}
		catch (Exception e) 
		{			
			Log.e(TAG, Log.format("<--> wipeAlertsAndTriggeredAlertsForPlanConfig(error [%s])", 
					e.getMessage()));
		}		
		
		return hSuccess;
	}
	
	@Override
	public boolean createAppInstallationEvent(AppInstallationEvent event) {
		boolean rSuccess = false;
		
		try {
			Dao<AppInstallationEvent, ?> appInstallationEventDao = getHelper().getAppInstallationEventDao();
			
			int rowsUpdated = appInstallationEventDao.create(event);
			// Only a single written row counts as success.
			rSuccess = (rowsUpdated == 1);
			
			Log.format("<--> createAppInstallationEvent(%s)", event.toString());
		} catch (SQLException sqle) {
			Log.e(TAG, Log.format("<--> createAppInstallationEvent(error [%s])", 
					sqle.getMessage()));
		}
		
		return rSuccess;
	}

	@Override
	public boolean deleteAppInstallationEvent(AppInstallationEvent event) {		
		boolean rSuccess = false;
		
		try {
			Dao<AppInstallationEvent, ?> appInstallationEventDao = getHelper().getAppInstallationEventDao();
			
			int rowsUpdated = appInstallationEventDao.delete(event);
			// Returns false when the event no longer exists as well as on error.
			rSuccess = (rowsUpdated == 1);
			
			Log.format("<--> deleteAppInstallationEvent(%s)", event.toString());
		} catch (SQLException sqle) {
			Log.e(TAG, Log.format("<--> deleteAppInstallationEvent(error [%s])", 
					sqle.getMessage()));
		}

		return rSuccess;	
	}
}
