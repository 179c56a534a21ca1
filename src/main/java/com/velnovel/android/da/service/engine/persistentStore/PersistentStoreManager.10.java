package com.velnovel.android.da.service.engine.persistentStore;
import android.util.SparseArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PhoneNumber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanCostCalculation;
import com.velnovel.android.da.common.sdk.entities.TelephonyLog;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageStat;
import com.velnovel.android.da.common.sdk.entities.WidgetConfig;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.common.interfaces.IStartable;
import com.velnovel.android.da.service.engine.common.interfaces.IStoppable;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The concrete implementation responsible for managing the persistence layer.
 * PersistentStoreManager leverages the underlying DAOs to store and retrieve
 * data.
 */
public class PersistentStoreManager implements IStartable, IStoppable, IPersistentStore {

    private static final String TAG = "PersistentStoreManager";
    
    private static volatile PersistentStoreManager instance;

    public Boolean enabled;

    private PersistentStoreHelper helper;
    
    @Override
    public boolean createZeroRatedTimeSlot(
            final ZeroRatedTimeSlot zeroRatedTimeSlot) {
        boolean success = false;
        try {
            PlanConfig planConfig = zeroRatedTimeSlot.getPlanConfig();
            Dao<ZeroRatedTimeSlot, Integer> zeroRatedTimeSlotOrmLiteDAO = getHelper().getZeroRatedTimeSlotDao();
            // True only when exactly one row was inserted. The cache for the plan config is
            // evicted after the insert.
            success = zeroRatedTimeSlotOrmLiteDAO.create(zeroRatedTimeSlot) == 1;
            refreshZeroRatedTimeSlotMap(planConfig);
            Log.format("<--> createZeroRatedTimeSlot(%s)", zeroRatedTimeSlot.toString());
        } catch (SQLException e) {
            Log.format("<--> createZeroRatedTimeSlot(error [%s])", e.getMessage());
        }	    
	    return success;
	}
        
	@Override
	public boolean updateZeroRatedTimeSlot(final ZeroRatedTimeSlot zeroRatedTimeSlot) {
        boolean success = false;
        try {
            PlanConfig planConfig = zeroRatedTimeSlot.getPlanConfig();
            Dao<ZeroRatedTimeSlot, Integer> zeroRatedTimeSlotOrmLiteDAO = getHelper().getZeroRatedTimeSlotDao();
            success = zeroRatedTimeSlotOrmLiteDAO.update(zeroRatedTimeSlot) == 1;
            refreshZeroRatedTimeSlotMap(planConfig);
            Log.format("<--> updateZeroRatedTimeSlot(%s)", zeroRatedTimeSlot.toString());
        } catch (SQLException e) {
        	Log.e(TAG, Log.format("<--> updateZeroRatedTimeSlot(error [%s])", e.getMessage()));
        }	    
	    return success;
	}

	@Override
	public boolean deleteZeroRatedTimeSlot(final ZeroRatedTimeSlot zeroRatedTimeSlot) {
        boolean success = false;
        try {
            PlanConfig planConfig = zeroRatedTimeSlot.getPlanConfig();
            Dao<ZeroRatedTimeSlot, Integer> zeroRatedTimeSlotOrmLiteDAO = getHelper().getZeroRatedTimeSlotDao();
            success = zeroRatedTimeSlotOrmLiteDAO.delete(zeroRatedTimeSlot) == 1;
            refreshZeroRatedTimeSlotMap(planConfig);
            Log.format("<--> deleteZeroRatedTimeSlot(%s)", zeroRatedTimeSlot.toString());
        } catch (SQLException e) {
        	Log.e(TAG, Log.format("<--> deleteZeroRatedTimeSlot(error [%s])", e.getMessage()));
        }	    
	    return success;
	}
	
	@Override
	public boolean wipeZeroRatedTimeSlotsForPlanConfig(final PlanConfig planConfig)
	{
		boolean success = false;
		
		try {
        	// The delete and the cache eviction run in one transaction. If refreshing throws, the
        	// delete rolls back and this returns false.
        	success = TransactionManager.callInTransaction(getHelper().getConnectionSource(), 
	            new Callable<Boolean>() {
	        		@Override
	        		public Boolean call() throws Exception {
	        			Dao<ZeroRatedTimeSlot, Integer> zeroRatedTimeSlotOrmLiteDAO = getHelper().getZeroRatedTimeSlotDao();				
	        			DeleteBuilder<ZeroRatedTimeSlot, Integer> deleter = zeroRatedTimeSlotOrmLiteDAO.deleteBuilder();
	        			// Removes every slot for this plan config. Zero matching rows still counts
	        			// as success.
	        			deleter.where().eq("plan_config_id", planConfig);
	        			deleter.delete();
	        			refreshZeroRatedTimeSlotMap(planConfig);
	        			return true;
	        		}
        		}
	        );
        } catch (Exception e) {
        	Log.e(TAG, Log.format("<--> wipeZeroRatedTimeSlotsForPlanConfig(error [%s])", e.getMessage()));
        	success = false;
        }	    
	    return success;
	}

	@Override
	public List<ZeroRatedTimeSlot> fetchAllZeroRatedTimeSlotsForPlanConfig(final PlanConfig planConfig) {
        List<ZeroRatedTimeSlot> result = null;
		new StringBuilder("fetchAllZeroRatedTimeSlotsForPlanConfig. PlanConfig: ").append(planConfig);
        // One list per plan config is cached under the map's own lock. Concurrent callers for any
        // plan wait while a miss is loaded. Callers get the cached list itself, not a copy. On an
        // error an empty list is returned but not cached, so the next call retries the query.
        Map<PlanConfig, List<ZeroRatedTimeSlot>> map = helper.zeroRatedTimeSlotsByPlanConfig;
        synchronized(map) { 
        	result = map.get(planConfig); 
        	if (result == null)
        	{
        		try {
    	            Dao<ZeroRatedTimeSlot, Integer> zeroRatedTimeSlotOrmLiteDAO = getHelper().getZeroRatedTimeSlotDao();				
    	            QueryBuilder<ZeroRatedTimeSlot, Integer> builder = zeroRatedTimeSlotOrmLiteDAO.queryBuilder();
    	            Where<ZeroRatedTimeSlot, Integer> where = builder.where();
    	            where.in("plan_config_id", planConfig);
    	            // Newest slots first (id descending).
    	            builder.orderBy("id", false);
    	            result = builder.query();
    	            map.put(planConfig, result);
    	            Log.format("<--> fetchAllZeroRatedTimeSlotsForPlanConfig(planConfig [%d] > [%d])", planConfig.getId(), result.size());
        	    } catch (SQLException sqle) {
        	    	result = new ArrayList<ZeroRatedTimeSlot>();
        	    	Log.e(TAG, Log.format("<--> fetchAllZeroRatedTimeSlotsForPlanConfig(SQLException [%s])", sqle.getMessage()));
        	    } catch (Exception e) {
        	    	result = new ArrayList<ZeroRatedTimeSlot>();
        	    	Log.e(TAG, Log.format("<--> fetchAllZeroRatedTimeSlotsForPlanConfig(error [%s])", e.getMessage()));
        	    }	        		
        	}
        }
        return result;
    }

	private void refreshZeroRatedTimeSlotMap(PlanConfig planConfig)
	{
		new StringBuilder("refreshZeroRatedTimeSlotMapForPlanConfig planConfig: ").append(planConfig);
        Map<PlanConfig, List<ZeroRatedTimeSlot>> map = helper.zeroRatedTimeSlotsByPlanConfig;
        // Evicts the cached list so the next fetch reloads it from the table. The create, update
        // and delete methods call this after their write, even when the returned row count was not
        // 1.
        synchronized(map) { 
        	if (map.get(planConfig) != null)
        	{
        		map.remove(planConfig);
        	}
        }
        fetchAllZeroRatedAppRulesForPlanConfig(planConfig);
	}
	
    @Override
    public boolean addWidgetConfig(WidgetConfig widgetConfig) {
    	boolean success = false;
		try {
			// True only when exactly one row was inserted. A failure is logged and reported as
			// false, not thrown.
			if (getHelper().getWidgetConfigDao().create(widgetConfig) == 1) {
				success = true;
			}
			Log.format("<--> addWidgetConfig(%s)", widgetConfig.toString());
		} catch (SQLException e) {
            Log.e(TAG, Log.format("<--> addWidgetConfig(error [%s])", e.getMessage()));
		}
		return success;
	}

	@Override
	public boolean updateWidgetConfig(WidgetConfig widgetConfig) {
		boolean success = false;
		try {
			if (getHelper().getWidgetConfigDao().update(widgetConfig) == 1) {
				success = true;
			}
			Log.format("<--> updateWidgetConfig(%s)", widgetConfig.toString());
		} catch (SQLException e){
            Log.e(TAG, Log.format("<--> updateWidgetConfig(error [%s])", e.getMessage()));
		}
		return success;
	}

    @Override
    public boolean updateWidgetConfigSize(WidgetConfig widgetConfig) {
        boolean success = false;
        try {
            // Writes only width and height, leaving the other stored fields as they are. True only
            // when exactly one row has this id.
            UpdateBuilder<WidgetConfig, Integer> updateBuilder = getHelper().getWidgetConfigDao().updateBuilder();
            updateBuilder.where().eq("id", widgetConfig.getId());
            updateBuilder.updateColumnValue("width", widgetConfig.getWidth());
            updateBuilder.updateColumnValue("height", widgetConfig.getHeight());
            if (updateBuilder.update() == 1) {
                success = true;
            }
            Log.format("<--> updateWidgetConfig(%s)", widgetConfig.toString());
        } catch (SQLException e){
            Log.e(TAG, Log.format("<--> updateWidgetConfig(error [%s])", e.getMessage()));
        }
        return success;
    }
	
	@Override
	public boolean deleteWidgetConfigs(List<WidgetConfig> widgetConfigs) {		
		boolean success = false;
		try {
			// True only when every config in the list matched a row to delete.
			if (getHelper().getWidgetConfigDao().delete(widgetConfigs) == widgetConfigs.size()) {
				success = true;
			}
			Log.format("<--> deleteWidgetConfigs(%s)", widgetConfigs.size());
		} catch (SQLException e) {
            Log.e(TAG, Log.format("<--> deleteWidgetConfigs(error [%s])", e.getMessage()));
        }
        return success;
	}
	
	@Override
	public List<WidgetConfig> fetchAllWidgetConfigs() {
        List<WidgetConfig> widgetConfigs = null;
        try {
            widgetConfigs = getHelper().getWidgetConfigDao().queryForAll();
            Log.format("<--> fetchAllWidgetConfigs(%d)", widgetConfigs.size());
        } catch (SQLException sqle) {
	    	widgetConfigs = new ArrayList<WidgetConfig>();
	    	Log.e(TAG, Log.format("<--> fetchAllWidgetConfigs(SQLException [%s])", sqle.getMessage()));
	    }
	    return widgetConfigs;
	}

	@Override
	public WidgetConfig fetchWidgetConfigById(int appWidgetId) {
		Log.format("--> fetchAllWidgetConfigs(%d)", appWidgetId);
		WidgetConfig widgetConfig = null;
		// Returns null both when no widget has this id and when the query fails.
		try {
			widgetConfig = getHelper().getWidgetConfigDao().queryForId(appWidgetId);
		} catch (SQLException e) {			
		}
		return widgetConfig;
	}
	
	@Override
    public List<PhoneNumber> fetchAllPhoneNumbers() {
        List<PhoneNumber> phoneNumbers = null;
        try {
            phoneNumbers = getHelper().getPhoneNumberDao().queryForAll();
            Log.format("<--> fetchAllPhoneNumbers(%d)", phoneNumbers.size());
        } catch (SQLException sqle) {
	    	phoneNumbers = new ArrayList<PhoneNumber>();
	    	Log.e(TAG, Log.format("<--> fetchAllPhoneNumbers(SQLException [%s])", sqle.getMessage()));
	    }
	    return phoneNumbers;
	}
    
    @Override
    public List<PhoneNumber> fetchMostUsedPhoneNumbers() {
        List<PhoneNumber> phoneNumbers = null;
        try {
            //  Build Query
            QueryBuilder<Usage, Integer> usageBuilder = getHelper().getUsageDao().queryBuilder();
            QueryBuilder<PhoneNumber, Integer> phoneNumberBuilder = getHelper().getPhoneNumberDao().queryBuilder();
            // ORMLite joins are inner joins, so numbers with no usage rows are left out. Each
            // number's rows are grouped, and numbers are ranked by total egress plus ingress,
            // highest first.
            phoneNumberBuilder.join(usageBuilder);
            usageBuilder.where().isNotNull("phone_number_id");
            usageBuilder.groupBy("phone_number_id");
            usageBuilder.orderByRaw("(SUM(egress_usage) + SUM(ingress_usage)) DESC");
            phoneNumbers = phoneNumberBuilder.query();

            //  Log and Return Results
            Log.format("<--> fetchMostUsedPhoneNumbers(%d)", phoneNumbers.size());
        } catch (SQLException sqle) {
            phoneNumbers = new ArrayList<PhoneNumber>();
            Log.e(TAG, Log.format("<--> fetchMostUsedPhoneNumbers(SQLException [%s])", sqle.getMessage()));
        }
        return phoneNumbers;
    }
    
    @Override
    public List<PhoneNumber> fetchPhoneNumbersUsedBetween(long startTime, long endTime) {
        List<PhoneNumber> phoneNumbers = null;
        try {
            //  Build Query
            QueryBuilder<Usage, Integer> usageBuilder = getHelper().getUsageDao().queryBuilder();
            QueryBuilder<PhoneNumber, Integer> phoneNumBuilder = getHelper().getPhoneNumberDao().queryBuilder();
            // Distinct collapses the many usage rows a number can have in the window into one
            // result.
            phoneNumBuilder.join(usageBuilder);
            phoneNumBuilder.distinct();
            // BETWEEN includes both endpoints. Locale.ENGLISH keeps the digits ASCII in the raw
            // SQL.
            Where<Usage, Integer> where = usageBuilder.where();
            where.isNotNull("phone_number_id").and().raw(String.format(Locale.ENGLISH, "%s BETWEEN %d AND %d",
                    "`usage`.`timestamp`", Long.valueOf(startTime), Long.valueOf(endTime)));
    
            //  Log and Return Results
            phoneNumbers = phoneNumBuilder.query();
            Log.format("<--> fetchPhoneNumbersUsedBetween(%d)", phoneNumbers.size());
        } catch (SQLException sqle) {
            phoneNumbers = new ArrayList<PhoneNumber>();
            Log.e(TAG, Log.format("<--> fetchPhoneNumbersUsedBetween(SQLException [%s])", sqle.getMessage()));
        }
        return phoneNumbers;
    }
    
    @Override
    public List<PhoneNumber> fetchAllShortNumbers() {
        List<PhoneNumber> phoneNumbers = null;
        try {
            //  Build Query
            QueryBuilder<PhoneNumber, Integer> phoneBuilder = getHelper().getPhoneNumberDao().queryBuilder();
            // The short-code flag is matched against the stored value 1.
            Where<PhoneNumber, Integer> where = phoneBuilder.where();
            where.eq("is_short_code", "1");
    
            //  Log and Return Results
            phoneNumbers = phoneBuilder.query();
            Log.format("<--> fetchAllShortNumbers(%d)", phoneNumbers.size());
        } catch (SQLException sqle) {
            phoneNumbers = new ArrayList<PhoneNumber>();
            Log.e(TAG, Log.format("<--> fetchAllShortNumbers(SQLException [%s])", sqle.getMessage()));
        }
        return phoneNumbers;
    }
    
    @Override
    public boolean createOrUpdatePlanCostCalculation(PlanCostCalculation planCalculation) {
        boolean success = false;
        try {
            // True for both an insert and an update, as long as at least one row changed.
            Dao.CreateOrUpdateStatus status = getHelper().getPlanCostCalculationDao().createOrUpdate(planCalculation);
            success = status.getNumLinesChanged() > 0;
            Log.format("<--> createOrUpdatePlanCostCalculation(%s)", planCalculation.toString());
        } catch (SQLException e) {
        	Log.e(TAG, Log.format("<--> createOrUpdatePlanCostCalculation(error [%s])", e.getMessage()));
        }        
        return success;
    }
    
    @Override
    public boolean removePlanCostCalculation(PlanCostCalculation planCalculation) {
        boolean success = false;
        try {
            success = getHelper().getPlanCostCalculationDao().delete(planCalculation) == 1;
   	        Log.format("<--> removePlanCostCalculation(%s)", planCalculation.toString());
        } catch (SQLException e) {
        	Log.e(TAG, Log.format("<--> removePlanCostCalculation(error [%s])", e.getMessage()));
        }        
        return success;
    }
    
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
        throw (T) e;
    }

    @Override
    public TelephonyLog fetchTelephonyLogById(final UsageCategoryEnum usageCategory, final int logId) {
    	TelephonyLog telephonyLog = null;
        try {
            // Build Query
            QueryBuilder<TelephonyLog, Integer> telephonyLogBuilder = getHelper().getTelephonyLogDao().queryBuilder();
            // Both the category and the log id must match. If no row matches, or the query fails,
            // this returns null.
            Where<TelephonyLog, Integer> where = telephonyLogBuilder.where();
            where.eq("usage_category", usageCategory).and()
                 .eq("log_id", logId);
            telephonyLog = telephonyLogBuilder.queryForFirst();

            // Log and Return Results
            Log.format("<--> fetchTelephonyLogById(%d): %d", logId, telephonyLog == null ? 0 : telephonyLog.getId());
        } catch (SQLException sqle) {
            telephonyLog = null;
            Log.e(TAG, Log.format("<--> fetchTelephonyLogById(SQLException [%s])", sqle.getMessage()));
        }
        return telephonyLog;
    }
    
    @Override
    public boolean removePlanCostCalculationForAvailablePlan(AvailablePlan availablePlan)
    {
    	//  Track Success
    	boolean success = false;
 
    	try {
    		//  Delete Calc For an AvailablePlan
    		DeleteBuilder<PlanCostCalculation, Integer> b = getHelper().getPlanCostCalculationDao().deleteBuilder();
    		b.where().eq("available_plan_id", availablePlan);
    		getHelper().getPlanCostCalculationDao().delete(b.prepare());
 
    		//  Declare Success
    		success = true;    		
   	        Log.format("<--> removePlanCostCalculationForAvailablePlan(%s)", availablePlan.toString());
    	} catch (SQLException e) {
    		//  Fall Through for Failure
        	Log.e(TAG, Log.format("<--> removePlanCostCalculationForAvailablePlan(error [%s])", e.getMessage()));
    	}    	
    	
    	//  Indicate Success
    	return success;
    }

    @Override
    public List<PlanCostCalculation> fetchAvailablePlanCostCalculationsForPlan(int planId) {
        List<PlanCostCalculation> planCostCalculations = new ArrayList<PlanCostCalculation>();
        try {
            QueryBuilder<PlanCostCalculation, Integer> builder = getHelper().getPlanCostCalculationDao().queryBuilder();
            // Ordered by start_date, oldest first. An empty list is returned on error.
            builder.where().eq("available_plan_id", planId);
            builder.orderBy("start_date", true);
            planCostCalculations = builder.query();
            Log.format("<--> fetchAvailablePlanCostCalculationsForPlan(=> [%d])", planCostCalculations.size());
        } catch (SQLException e) {
        	Log.e(TAG, Log.format("<--> fetchAvailablePlanCostCalculationsForPlan(error [%s])", e.getMessage()));
        }
        return planCostCalculations;
    }
    
    @Override
    public boolean createTelephonyLog(TelephonyLog telephonyLog) {
        boolean success = false;
        try {
            success = getHelper().getTelephonyLogDao().create(telephonyLog) == 1;
            Log.format("<--> createTelephonyLog(%s)", telephonyLog.toString());
        } catch (SQLException e) {
        	Log.format("<--> createTelephonyLog(error [%s])", e.getMessage());
        }        
        return success;
    }
    
    @Override
    public boolean createUsageStat(final UsageStat usageStat) {
        boolean success = false;
        try {
            success = getHelper().getUsageStatDao().create(usageStat) == 1;
            Log.format("<--> createUsageStat(%s)", usageStat.toString());
        } catch (SQLException e) {
        	Log.e(TAG, Log.format("<--> createUsageStat(error [%s])", e.getMessage()));
        }        
        return success;
    }
    
    @Override
    public boolean updateUsageStat(final UsageStat usageStat) {
        boolean success = false;
        try {
            success = getHelper().getUsageStatDao().update(usageStat) == 1;
            Log.format("<--> updateUsageStat(%s)", usageStat.toString());
        } catch (SQLException e) {
        	Log.e(TAG, Log.format("<--> updateUsageStat(error [%s])", e.getMessage()));
        }        
        return success;
    }

    @Override
    public List<UsageStat> fetchUsageStatForReporting(long fromDateMs, long toDateMs) {
        List<UsageStat> usageStats = new ArrayList<UsageStat>();
        try {
        	Log.format("<-> fetchUsageStatForReporting(start [%d], end [%d]", fromDateMs, toDateMs);
        	// Clamp both bounds to the start of their day
        	fromDateMs = fromDateMs - (fromDateMs % 86400000L);
        	toDateMs = toDateMs - (toDateMs % 86400000L);
        	Log.format("--- clampedStart [%d], clampedEnd [%d]", fromDateMs, toDateMs);
            final SparseArray<PlanConfig> planConfigMap = new SparseArray<PlanConfig>(); 
            final SparseArray<AppVersion> appVersionMap = new SparseArray<AppVersion>();
            // The end_time range is half-open: [from, to). If both bounds clamp to the same day,
            // nothing is returned. The INNER JOIN drops stats whose app version row is missing,
            // while the LEFT JOINs keep stats with no plan config or subscriber.
            String query = "SELECT us.start_time, us.end_time, us.last_time_used, us.time_in_foreground, us.plan_config_id, us.app_version_id, us.interval_type, " 
                + "us.launch_count, us.last_event, " 
                + "(SELECT p2.id FROM plan_config p2 LEFT JOIN mobile_subscriber s2 ON p2.mobile_subscriber_id = s2.id WHERE s2.id = s.id AND p2.is_roaming = 0 AND p2.plan_mode_type = 'Mobile') as domestic_plan_id " 
            	+ "FROM usage_stat AS us " 
                + "LEFT JOIN plan_config AS pc ON us.plan_config_id=pc.id "
                + "INNER JOIN app_version AS av ON us.app_version_id=av.id " 
                + "LEFT JOIN mobile_subscriber AS s ON s.id = pc.mobile_subscriber_id "
            	+ "WHERE us.end_time >= " + fromDateMs 
            	+ " AND us.end_time < " + toDateMs 
                + " ORDER BY us.start_time";
        	   Log.format("--- query [%s]", query);
            // Columns are read by position, so the indexes in mapRow must track the SELECT list.
            // 0-3 are the times, 5 is app_version_id, 6-8 are interval_type, launch_count and
            // last_event, and 9 is domestic_plan_id. A null in any column parsed without a check
            // makes valueOf throw. The catch below then drops the whole result, not just that row.
            usageStats.addAll(getHelper().getUsageStatDao().queryRaw(query, new RawRowMapper<UsageStat>() { 
                int planConfigId;
                int appVersionId;

                @Override 
                public UsageStat mapRow( String[] columnNames, String[] resultColumns) throws SQLException {
                    UsageStat usageStat = new UsageStat();
                    usageStat.setStartTime(new Date(Long.valueOf(resultColumns[0])));
                    usageStat.setEndTime(new Date(Long.valueOf(resultColumns[1])));
                    usageStat.setlastUsedTime(new Date(Long.valueOf(resultColumns[2])));
                    usageStat.setTimeInForeground(Long.valueOf(resultColumns[3]));
                    // The interval type is stored as an enum ordinal, so reordering
                    // IntervalTypeEnum changes how existing rows decode.
                    usageStat.setIntervalType(IntervalTypeEnum.values()[Integer.valueOf(resultColumns[6])]);
                    usageStat.setLaunchCount(Integer.valueOf(resultColumns[7]));
                    usageStat.setLastEvent(Integer.valueOf(resultColumns[8]));
                    // The plan config comes from domestic_plan_id, not us.plan_config_id (column
                    // 4, which is never read). Each stat is credited to its subscriber's
                    // non-roaming Mobile plan. If the stat has no plan config or subscriber, the
                    // subquery gives null and no plan is set.
                    if (resultColumns[9] != null) // domestic_plan_id
                    {
	                    planConfigId = Integer.valueOf(resultColumns[9]);
	                    // Each plan config is loaded at most once per call and then reused. A null
	                    // from queryForId is not cached, so a missing id is queried again on every
	                    // row that refers to it.
	                    if (planConfigMap.get(planConfigId) == null) {
	                        usageStat.setPlanConfig(getHelper().getPlanConfigDao().queryForId(planConfigId));
	                        planConfigMap.append(planConfigId, usageStat.getPlanConfig());
	                    } else {
	                        usageStat.setPlanConfig(planConfigMap.get(planConfigId));
	                    }
                    }
                    if (resultColumns[5] != null) {
                        appVersionId = Integer.valueOf(resultColumns[5]);
                        if (appVersionMap.get(appVersionId) == null) {
                            usageStat.setAppVersion(getHelper().getAppVersionDao().queryForId(appVersionId));
                            appVersionMap.append(appVersionId, usageStat.getAppVersion());
                        } else {
                            usageStat.setAppVersion(appVersionMap.get(appVersionId));
                        }
                    }
                    return usageStat;
                }
                
            }).getResults());
            Log.format("<--> fetchUsageStatForReporting(%d,%d => [%d])", fromDateMs, toDateMs, usageStats.size());
        } catch (Exception e) {
        	Log.e(TAG, Log.format("<--> fetchUsageStatForReporting(error [%s])", e.getMessage()));
        	usageStats = new ArrayList<UsageStat>();
        }

        return usageStats;
    }

    @Override
    public Date fetchEarliestUsageStatDate(List<PlanConfig> planConfigsToInclude, boolean isUploadedWholeStat) {
        long startTime = 0;
        try { 
            Dao<UsageStat, Integer> usageStatDao = getHelper().getUsageStatDao();
            QueryBuilder<UsageStat, Integer> builder = usageStatDao.queryBuilder();
            Where<UsageStat,Integer> where = builder.where();
            // Filters by plan config only when the list has entries. Null or empty means all usage
            // stats.
            if (planConfigsToInclude != null && planConfigsToInclude.size() > 0)
            {
	            where.in("plan_config_id", planConfigsToInclude);
            }
            // Takes the earliest start_time when whole stats are uploaded, otherwise the earliest
            // end_time.
            builder.selectRaw("MIN(" + ((isUploadedWholeStat) ? "start_time" : "end_time") + ")");
            GenericRawResults<String[]> rawResults = 
                   usageStatDao.queryRaw(builder.prepareStatementString());
            // MIN() yields a null column when no stored value is present
            String[] arry = rawResults.getFirstResult();
            // An empty table, or no matching rows, gives Date(0), the epoch. The same happens when
            // the query fails, because startTime stays 0.
            if (arry != null && arry[0] != null)
            {
                startTime = Long.parseLong(arry[0]);
            }
            else
            {
                startTime = 0;
            }
            Log.format("<--> fetchEarliestUsageStatDate(%s => [%d])", (isUploadedWholeStat) ? "start_time" : "end_time", startTime);
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchEarliestUsageStatDate(error [%s])", e.getMessage()));
        }        
        return new Date(startTime);
    }
}
