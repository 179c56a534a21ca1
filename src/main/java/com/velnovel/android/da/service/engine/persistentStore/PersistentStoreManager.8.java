package com.velnovel.android.da.service.engine.persistentStore;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.ColumnArg;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.common.sdk.entities.Carrier;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.RecommendedPlanFilter;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.common.interfaces.IStartable;
import com.velnovel.android.da.service.engine.common.interfaces.IStoppable;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEvent;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEventTypeEnum;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Store operations built on the ORMLite DAOs from the helper. Most methods catch SQLException, log
 * it and return false, null or an empty list instead of throwing, so callers must check those
 * results.
 */
public class PersistentStoreManager implements IStartable, IStoppable,
		IPersistentStore {
	private static final String TAG = "PersistentStoreManager";

	public Boolean started;

	private PersistentStoreHelper helper;

	/**
	 * Only events with a timestamp strictly earlier than the given time are considered, limited to
	 * versions of the same app. The newest one is returned. The result is null when nothing
	 * matches or on error.
	 */
	@Override
	public AppInstallationEvent fetchInstallationEventOnOrBefore(long timestamp, AppVersion appVersion) {
		AppInstallationEvent result = null;

		try {
            QueryBuilder<AppInstallationEvent, Integer> victimQueryBuilder = getHelper().getAppInstallationEventDao().queryBuilder();
		    QueryBuilder<AppVersion, Integer> appVersionQueryBuilder = getHelper().getAppVersionDao().queryBuilder();
		    
		    //Select the AppVersions with a specific app
		    appVersionQueryBuilder
			    .where()
			    .eq("app_id", appVersion.getApp());
		
			//Select the AppInstallationEvents with the specific AppVersions that occurred before the specified timestamp
            Where<AppInstallationEvent, Integer> where = victimQueryBuilder.where();
            
            where.and(where.lt("timestamp", new Date(timestamp)), where.in("app_version_id", new ColumnArg("app_version", "id")));
            
            //Descending order
            victimQueryBuilder.orderBy("timestamp", false);
		    
            //Limit to 1 event
            victimQueryBuilder.limit( new Long(1) );
		
		    result = victimQueryBuilder.join(appVersionQueryBuilder).queryForFirst();

			Log.format("<--> fetchInstallationEventOnOrBefore(%d,%s => [%s])", timestamp, appVersion.getApp().getPackageName(), result);
		} 
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchInstallationEventOnOrBefore(error [%s])", e.getMessage()));
		}
		
		return result;
	}

	@Override
	public List<AppInstallationEvent> fetchFirstAppInstallationEventsForAllAppsPriorToDate(final long cutoffDate) {
		List<AppInstallationEvent> results = new ArrayList<AppInstallationEvent>();

		try {
			// Only Install events are requested here.
			List<AppInstallationEventTypeEnum> types = new ArrayList<AppInstallationEventTypeEnum>();
			
			types.add(AppInstallationEventTypeEnum.Install);

			String queryString = buildLatestInstallationEventsSql(types, true, cutoffDate);
				
			final Dao<AppInstallationEvent, Integer> dao = getHelper().getAppInstallationEventDao();

		    GenericRawResults<AppInstallationEvent> events = 
		    		dao.queryRaw(queryString,
		    			new RawRowMapper<AppInstallationEvent>() {
							@Override
							public AppInstallationEvent mapRow(String[] columnNames,
									String[] resultColumns)
									throws SQLException {
								// Column 5 must be the event id. The raw query selects
								// package_name, app_version_id, event_type, plan_config_id,
								// timestamp, id in that order, so moving a column breaks this
								// index. Each row costs one extra queryForId lookup.
								return dao.queryForId( Integer.valueOf(resultColumns[5]) );
							}
		    			}
		    		);
		    
		    results.addAll(events.getResults());
			
			Log.format("<--> fetchFirstAppInstallationEventsForAllAppsPriorToDate(%d) => [%d]", cutoffDate, results.size());
		} 
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchFirstAppInstallationEventsForAllAppsPriorToDate(error [%s])", e.getMessage()));
		}
		
		return results;
	}

	@Override
	public List<AppInstallationEvent> fetchAppInstallationEventsForReporting(final long startDate, final long endDate) {
		List<AppInstallationEvent> results = new ArrayList<AppInstallationEvent>();

		try {
			List<AppInstallationEventTypeEnum> types = new ArrayList<AppInstallationEventTypeEnum>();
			
			types.add(AppInstallationEventTypeEnum.Install);
			types.add(AppInstallationEventTypeEnum.Upgrade);
			types.add(AppInstallationEventTypeEnum.Reinstall);
			types.add(AppInstallationEventTypeEnum.Uninstall);

			// The events selected for the start date come first, followed by the events inside the
			// reporting window.
			String initialQueryString = buildLatestInstallationEventsSql(types, false, startDate);

			// Appends every event with startDate <= timestamp < endDate, so the start is inclusive
			// and the end exclusive. UninstallPending is matched by its ordinal, so reordering the
			// enum changes which stored rows are excluded. The ORDER BY applies to the whole
			// union, sorting by package and then time.
			String midQueryString = 
				" UNION ALL " +
					"SELECT a.package_name,ai.app_version_id, ai.event_type, ai.plan_config_id, ai.timestamp, ai.id " +
						"FROM app_installation_event ai,app_version av,app a " + 
						"WHERE ai.app_version_id = av.id AND av.app_id = a.id " + 
						"AND ai.timestamp >= " + startDate + " AND ai.timestamp < " + endDate + " " +
					"AND ai.event_type != " + AppInstallationEventTypeEnum.UninstallPending.ordinal() + " " +
					"ORDER BY a.package_name,ai.timestamp";
			
			final String queryString = initialQueryString + midQueryString;
			
			final Dao<AppInstallationEvent, Integer> dao = getHelper().getAppInstallationEventDao();

		    GenericRawResults<AppInstallationEvent> events = 
		    		dao.queryRaw(queryString,
		    			new RawRowMapper<AppInstallationEvent>() {
							@Override
							public AppInstallationEvent mapRow(String[] columnNames,
									String[] resultColumns)
									throws SQLException {
								// Same column contract as above: the UNION ALL requires both
								// halves to return six columns, and index 5 must be ai.id in each.
								return dao.queryForId( Integer.valueOf(resultColumns[5]) );
							}
		    			}
		    		);
		    
		    results.addAll(events.getResults());
			
			Log.format("<--> AppInstallationEvent(%d,%d => [%d])", startDate, endDate, results.size());
		} 
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> AppInstallationEvent(error [%s])", e.getMessage()));
		}
		
		return results;
	}

	@Override
	public boolean createCarrier(Carrier carrier) {
		boolean result = false;
		
		try {
			int rowsCreated = getHelper().getCarrierDao().create(carrier);
			// Success means exactly one row was written. Zero rows, or a thrown SQLException, give
			// false.
			result = (rowsCreated == 1);
			Log.format("<--> createCarrier(%s)", carrier.toString());
		} 
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> createCarrier(error [%s])", e.getMessage()));
		}
		
		return result;
	}

	@Override
	public boolean updateCarrier(Carrier carrier) {
		boolean result = false;
		
		try {
			int rowsCreated = getHelper().getCarrierDao().update(carrier);
			result = (rowsCreated == 1);
			Log.format("<--> updateCarrier(%s)", carrier.toString());
		} 
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> updateCarrier(error [%s])", e.getMessage()));
		}
		
		return result;
	}

	@Override
    public List<Carrier> fetchCarriersForMobileSubscriber(MobileSubscriber subscriber) {
		List<Carrier> results;
		
	    // Any exception, including one raised while reading the subscriber or its network, results
	    // in an empty list.
	    try {
	    	MobileNetwork network = subscriber.getHomeNetwork();
            QueryBuilder<Carrier, Integer> carrierQueryBuilder = getHelper().getCarrierDao().queryBuilder();
		    
		    carrierQueryBuilder
			    .where()
			    .in("mobile_network_id", network);
	
		    results = carrierQueryBuilder.query();
		    
    		Log.format("<--> fetchCarrierForMobileSubscriber(MobileSubscriber [%d], Mcc [%s], Mnc [%s] => [%d])", 
    				subscriber.getId(), network.getMcc(), network.getMnc(), results.size());
	    }
	    catch (SQLException e) {
	    	results = new ArrayList<Carrier>();
            Log.e(TAG, Log.format("<--> fetchCarrierForMobileSubscriber(SQLException [%s])", e.getMessage()));
	    }
	    catch (Exception e) {
	    	results = new ArrayList<Carrier>();
            Log.e(TAG, Log.format("<--> fetchCarrierForMobileSubscriber(error [%s])", e.getMessage()));
	    }
	    
	    return results;
    }
	
	@Override
	public boolean createZeroRatedAppRule(ZeroRatedAppRule app) {
		boolean result = false;
		
		try {
			// The plan config is read before the write so the right cache entry can be refreshed
			// afterwards. The refresh runs even when the row count is not 1.
			PlanConfig planConfig = app.getPlanConfig();
			int rowsCreated = getHelper().getZeroRatedAppRuleDao().create(app);
			
			result = (rowsCreated == 1);
			refreshZeroRatedAppRulesMapForPlanConfig(planConfig);
			Log.format("<--> createZeroRatedApp(%s)", app.getApp());
		} 
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> createZeroRatedApp(error [%s])", e.getMessage()));
		}
		
		return result;
	}

	@Override
    public List<ZeroRatedAppRule> fetchZeroRatedAppRules(App app) {
		List<ZeroRatedAppRule> results;
		
	    try {
            QueryBuilder<ZeroRatedAppRule, Integer> ruleQueryBuilder = getHelper().getZeroRatedAppRuleDao().queryBuilder();
		    
		    ruleQueryBuilder
			    .where()
			    .in("app_id", app);
	
		    results = ruleQueryBuilder.query();
		    
    		Log.format("<--> fetchZeroRatedAppRules(App uid[%d], name [%s] > [%d])", 
    				app.getUid(), app.getDisplayName(), 
    				results.size());
	    }
	    catch (SQLException e) {
	    	results = new ArrayList<ZeroRatedAppRule>();
            Log.e(TAG, Log.format("<--> fetchZeroRatedAppRules(SQLException [%s])", e.getMessage()));
	    }
	    catch (Exception e) {
	    	results = new ArrayList<ZeroRatedAppRule>();
            Log.e(TAG, Log.format("<--> fetchZeroRatedAppRules(error [%s])", e.getMessage()));
	    }
	    
	    return results;
    }
	
	@Override
    public ZeroRatedAppRule fetchZeroRatedAppRuleForAppAndPlanConfig(App app, PlanConfig planConfig) {
		ZeroRatedAppRule result = null;
		
	    // This reads through the per-plan-config cache rather than the database. It returns the
	    // first rule whose app uid matches, or null.
	    List<ZeroRatedAppRule> results = fetchAllZeroRatedAppRulesForPlanConfig(planConfig);
	    
	    for (ZeroRatedAppRule rule : results) {
		    if (rule.getApp().getUid() == app.getUid()) {
		    	result = rule;
		    	break;
		    }
	    }

	    return result;
    }
	
	@Override
	public List<ZeroRatedAppRule> fetchAllZeroRatedAppRulesForPlanConfig(PlanConfig planConfig) {
		List<ZeroRatedAppRule> results;
		
		// The lock is held across the database query, so concurrent misses for the same plan
		// config wait and only one of them queries. A failed query is not cached, so the next call
		// retries it.
		synchronized(helper.zeroRatedAppRulesCache) {
			
			// This uses the field directly, not getHelper(), so helper must already be set before
			// this runs.
			results = helper.zeroRatedAppRulesCache.get(planConfig);
			
			if (results == null) {
			
			    try {
		            QueryBuilder<ZeroRatedAppRule, Integer> ruleQueryBuilder = getHelper().getZeroRatedAppRuleDao().queryBuilder();
				    
				    ruleQueryBuilder
					    .where()
					    .in("plan_config_id", planConfig);
			
				    results = ruleQueryBuilder.query();
				    
				    // The cached list is the same instance returned to every caller, so changing
				    // it changes the cache.
				    helper.zeroRatedAppRulesCache.put(planConfig, results);
			    	
		    		Log.format("<--> fetchAllZeroRatedAppRulesForPlanConfig(planConfig [%d] > [%d])", 
		    				planConfig.getId(), results.size());
			    }
			    catch (SQLException e) {
			    	results = new ArrayList<ZeroRatedAppRule>();
		            Log.e(TAG, Log.format("<--> fetchAllZeroRatedAppRulesForPlanConfig(SQLException [%s])", e.getMessage()));
			    }
			    catch (Exception e) {
			    	results = new ArrayList<ZeroRatedAppRule>();
		            Log.e(TAG, Log.format("<--> fetchAllZeroRatedAppRulesForPlanConfig(error [%s])", e.getMessage()));
			    }
			}
		}
	    
	    return results;
	}

	@Override
	public boolean updateZeroRatedAppRule(ZeroRatedAppRule app) {
		boolean result = false;
		
		try {
			PlanConfig planConfig = app.getPlanConfig();
			int rowsCreated = getHelper().getZeroRatedAppRuleDao().update(app);
			result = (rowsCreated == 1);
			refreshZeroRatedAppRulesMapForPlanConfig(planConfig);
			Log.format("<--> updateZeroRatedApp(%s)", app.getApp());
		} 
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> updateZeroRatedApp(error [%s])", e.getMessage()));
		}
		
		return result;
	}

	@Override
	public boolean deleteZeroRatedAppRule(ZeroRatedAppRule app) {
		boolean result = false;
		
		try {
			PlanConfig planConfig = app.getPlanConfig();
			int rowsCreated = getHelper().getZeroRatedAppRuleDao().delete(app);
			result = (rowsCreated == 1);
			refreshZeroRatedAppRulesMapForPlanConfig(planConfig);
			Log.format("<--> deleteZeroRatedApp(%s)", app.getApp());
		} 
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> deleteZeroRatedApp(%s, error [%s])", app.getApp(), e.getMessage()));
		}
		
		return result;
	}
	
	@Override
	public boolean wipeZeroRatedAppRulesForPlanConfig(final PlanConfig planConfig) {
		boolean result = false;
		
		try {
			// The delete and the cache refresh run in one transaction. Any exception rolls back
			// the delete and the method returns false.
			result = TransactionManager.callInTransaction(getHelper().getConnectionSource(), 
				new Callable<Boolean>() {
					public Boolean call() throws Exception {
						
						DeleteBuilder<ZeroRatedAppRule, Integer> zeroRatedDeleteBuilder = getHelper().getZeroRatedAppRuleDao().deleteBuilder();
			
						zeroRatedDeleteBuilder.where().eq("plan_config_id", planConfig);
			
						zeroRatedDeleteBuilder.delete();
	
						refreshZeroRatedAppRulesMapForPlanConfig(planConfig);
						
						return true;
					}
				}
			);
		}
		catch (Exception e) {
            Log.e(TAG, Log.format("<--> deleteZeroRatedAppRulesForPlanConfig(error [%s])", e.getMessage()));
            result = false;
		}

		return result;
	}

	@Override
	public boolean createAvailableRegion(AvailableRegion region) {
		boolean result = false;
		
		try {
			int rowsCreated = getHelper().getAvailableRegionDao().create(region);
			result = (rowsCreated == 1);
			
			Log.format("<--> createAvailableRegion(%s)", region.toString());
		}
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> createAvailableRegion(error [%s])", e.getMessage()));
		}
		
		return result;
	}

	@Override
	public boolean updateAvailableRegion(AvailableRegion region) {
		boolean result = false;
		
		try {
			int rowsUpdated = getHelper().getAvailableRegionDao().update(region);
			result = (rowsUpdated == 1);
			
			Log.format("<--> updateAvailableRegion(%s)", region.toString());
		}
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> updateAvailableRegion(error [%s])", e.getMessage()));
		}
		
		return result;
	}

	@Override
	public List<AvailableRegion> fetchAllAvailableRegions() {
		List<AvailableRegion> results;
		
		try {
			results = getHelper().getAvailableRegionDao().queryForAll();
			Log.format("<--> fetchAllAvailableRegions([%d])", results.size());
		} 
		catch (SQLException e) {
			results = new ArrayList<AvailableRegion>();
            Log.e(TAG, Log.format("<--> fetchAllAvailableRegions(error [%s])", e.getMessage()));
		}
		
		return results;
	}
	
	@Override
    public AvailableRegion fetchAvailableRegionByCode(String name) {
		AvailableRegion result = null;
		
	    try {
            QueryBuilder<AvailableRegion, Integer> contextQueryBuilder = getHelper().getAvailableRegionDao().queryBuilder();
		    
		    contextQueryBuilder
			    .where()
			    .eq("region_code", name);
		
			result = contextQueryBuilder.queryForFirst();
		    
	        Log.format("<--> fetchAvailableRegionByName([%d])", (result == null) ? -1 : result.getId());
	    }
	    catch (SQLException e) {
	        Log.e(TAG, Log.format("<--> fetchAllAvailableRegions(error [%s])", e.getMessage()));
	    }
	    
	    return result;
    }

	@Override
	public AvailableRegion fetchDefaultRegion() {
		// This returns null when the stored code matches no region or the lookup fails.
		return fetchAvailableRegionByCode(
				fetchPersistentContextAsString("region_request_default_region", ""));
	}

	@Override
	public boolean wipeAvailableRegions() {
		boolean result = false;
		
		try {
			getHelper().getAvailableRegionDao().deleteBuilder();
	
			result = TransactionManager.callInTransaction(getHelper().getConnectionSource(), 
				new Callable<Boolean>() {
					public Boolean call() throws Exception {
						getHelper().getAvailableRegionDao().deleteBuilder().delete();
						return true;
					}
				}
			);
		}
		catch (Exception e) {
            Log.e(TAG, Log.format("<--> wipeAvailableRegions(error [%s])", e.getMessage()));
            result = false;
		}
		
		return result;
	}

	@Override
    public boolean deleteAvailableRegionByCode(String code) {
	    boolean result = true;
	    
	    try {
			DeleteBuilder<AvailableRegion, Integer> deleteBuilder = 
					getHelper().getAvailableRegionDao().deleteBuilder();
			
			deleteBuilder
				.where()
				.eq("region_code", code);
			
			int rowsDeleted = deleteBuilder.delete();
			
			// True only when exactly one row was deleted. No match gives false. Several matches
			// are still deleted but also give false.
			result = (rowsDeleted == 1);
		}
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> wipeAvailableRegions(error [%s])", e.getMessage()));
            result = false;
		}

	    return result;
    }

	@Override
	public boolean createAvailablePlan(AvailablePlan plan) {
		boolean result = false;
		
		try {
			int rowsCreated = getHelper().getAvailablePlanDao().create(plan);
			result = (rowsCreated == 1);
			
			Log.format("<--> createAvailablePlan(%s)", plan.toString());
		} 
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> createAvailablePlan(error [%s])", e.getMessage()));
		}
		
		return result;
	}

	@Override
	public boolean updateAvailablePlan(AvailablePlan plan) {
		
		boolean result = false;
		
		// An id of 0 marks a plan that is not stored yet, so it is created instead of updated.
		if (plan.getId() == 0) {
			
			result = createAvailablePlan(plan);
		}
		else {
			
			try {
				int rowsModified = getHelper().getAvailablePlanDao().update(plan);
				result = (rowsModified == 1);
				
				Log.format("<--> updateAvailablePlan(%s)", plan.toString());
			}
			catch (SQLException e) {
	            Log.e(TAG, Log.format("<--> updateAvailablePlan(error [%s])", e.getMessage()));
			}
		}
		
		return result;
	}

	@Override
    public boolean batchUpdateAvailablePlans(final List<AvailablePlan> plans) {
		boolean result = false;
		
		final Dao<AvailablePlan, Integer> dao = getHelper().getAvailablePlanDao();
		
		try {
			Callable<Boolean> callable = new Callable<Boolean>() {
	
				@Override
				public Boolean call() throws Exception {

					for (AvailablePlan plan : plans) {
						// Same rule as updateAvailablePlan: id 0 means insert, any other id means
						// update. Row counts are ignored here.
						if (plan.getId() == 0) {
							dao.create(plan);
						}
						else {
							dao.update(plan);
						}
					}

					return true;
				}
			};
	
			// All creates and updates run as one batch. The first exception aborts the rest and
			// the method returns false.
			result = dao.callBatchTasks(callable);
		}
		catch (Exception e) {
            Log.e(TAG, Log.format("<--> batchUpdateAvailablePlans(error [%s])", e.getMessage()));
            result = false; 
		}
			
		return result;
    }

	@Override
	public List<AvailablePlan> fetchAllAvailablePlans() {
		List<AvailablePlan> results;
		
		try {
			results = getHelper().getAvailablePlanDao().queryForAll();
			Log.format("<--> fetchAllAvailablePlans([%d])", results.size());
		} 
		catch (SQLException e) {
			results = new ArrayList<AvailablePlan>();
            Log.e(TAG, Log.format("<--> fetchAllAvailablePlans(error [%s])", e.getMessage()));
		}
		
		return results;
	}

	@Override
	public List<AvailablePlan> fetchAllValidAvailablePlans() {
		List<AvailablePlan> results;

		try {
			QueryBuilder<AvailablePlan, Integer> planQueryBuilder = getHelper().getAvailablePlanDao().queryBuilder();

			// The user's own plan is included even when it is not marked valid.
			planQueryBuilder
				.where()
				.eq("is_valid", true)
				.or()
				.eq("is_my_plan", true);

			results = planQueryBuilder.query();

			Log.format("<--> fetchAllValidAvailablePlans([%d])", results.size());
		}
		catch (SQLException e) {
			results = new ArrayList<AvailablePlan>();
			Log.e(TAG, Log.format("<--> fetchAllValidAvailablePlans(error [%s])", e.getMessage()));
		}

		return results;
	}

	@Override
	public List<AvailablePlan> fetchAllRecommendedPlansWithoutDetails(boolean includeMyPlan, RecommendedPlanFilter filter) {

		// No plan details are requested, so column 14 is never read for these rows.
		return fetchRecommendedPlans(-1, -1, includeMyPlan, false, filter);
	}	

	@Override
    public List<AvailablePlan> fetchRecommendedPlansIncludingMyPlan() {
		List<AvailablePlan> results;
		
		try {
			QueryBuilder<AvailablePlan, Integer> planQueryBuilder = getHelper().getAvailablePlanDao().queryBuilder();
			
			// Plans with a priority of 0 or less are excluded. The lowest positive priority comes
			// first.
			planQueryBuilder
				.where()
				.gt("recommended_priority", 0);
			
			planQueryBuilder.orderBy("recommended_priority", true);
			
			results = planQueryBuilder.query();
			
			Log.format("<--> fetchRecommendedPlans([%d])", results.size());
		} 
		catch (SQLException e) {
			results = new ArrayList<AvailablePlan>();
            Log.e(TAG, Log.format("<--> fetchRecommendedPlans(error [%s])", e.getMessage()));
		}
		
		return results;
    }
	
	@Override
    public List<AvailablePlan> fetchRecommendedPlans(
    		final int rankFrom,
    		final int rankTo,
    		final boolean includeMyPlan,
    		final boolean includePlanDetails,
    		final RecommendedPlanFilter filter) {
		
		List<AvailablePlan> results = new ArrayList<AvailablePlan>();
		
		try {
			String queryString = buildRecommendedPlansSql(rankFrom, rankTo, includeMyPlan, includePlanDetails, filter);

			final Dao<AvailablePlan, Integer> dao = getHelper().getAvailablePlanDao();

			GenericRawResults<AvailablePlan> capps = 
					dao.queryRaw(queryString,
						new RawRowMapper<AvailablePlan>() {
							@Override
							public AvailablePlan mapRow(String[] columnNames,
									String[] resultColumns)
									throws SQLException {
								
								// These indexes must follow the column order of the SQL built by
								// buildRecommendedPlansSql. Flag columns arrive as integers, and
								// any nonzero value means true.
								AvailablePlan plan = new AvailablePlan();
																
								plan.setId( Integer.valueOf(resultColumns[0]) );
								plan.setPlanId( resultColumns[1] );
								plan.setPlanName( resultColumns[2] );
								plan.setPlanPrice( Float.valueOf(resultColumns[3]) );
								plan.setCarrierLogo( resultColumns[4] );
								plan.setCarrierName( resultColumns[5] );
								plan.setCost( Float.valueOf(resultColumns[6]) );
								plan.setDataLimit( Long.valueOf(resultColumns[7]) );
								plan.setVoiceLimit( Long.valueOf(resultColumns[8]) );
								plan.setTextLimit( Long.valueOf(resultColumns[9]) );
								plan.setIsMyPlan( Integer.valueOf(resultColumns[10]) != 0 );
								plan.setIsRecommended( Integer.valueOf(resultColumns[11]) != 0 );
								plan.setDeviceCount( Integer.valueOf(resultColumns[12]) );
								plan.setOrder( Integer.valueOf(resultColumns[13]) );
								
								// Column 14 is read only when details were requested, because the
								// query is expected to include it only then.
								if (includePlanDetails) {
									plan.setPlan( resultColumns[14] );
								}

								return plan;
							}
						}
					);
		    
			// If the query fails, the method returns an empty list, never a partial one, because
			// rows are added only after all results have been read.
			results.addAll( capps.getResults() );			
		}
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchRecommendedPlans(error [%s])", e.getMessage()));
		}
		
		return results;
    }
}
