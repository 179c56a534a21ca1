package com.velnovel.android.da.service.engine.persistentStore;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.PersistentContext;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.planRecommender.RecommenderUsage;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.service.DefaultPlanConfigProvider;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.IStartable;
import com.velnovel.android.da.service.engine.common.interfaces.IStoppable;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.manager.angelFish.AngelFishManager;
import com.velnovel.android.da.service.engine.persistentStore.entities.CheckInStatusEnum;
import com.velnovel.android.da.service.engine.persistentStore.entities.ReporterCheckIn;
import com.velnovel.android.da.service.provider.PlanRecommenderController;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Data access object for the persistent store.
 */

public class PersistentStoreManager implements IStartable, IStoppable, IPersistentStore 
{
	private static final String TAG                    = "PersistentStoreManager";
    private static volatile PersistentStoreManager instance = null; 
	
	private IEngine				                         engine;
    public Boolean                                   enabled;
	
    @Override
    public List<RecommenderUsage> getTelephonyUsageCursorForPlanRecommendation(
            long startMoment, long endMoment, int division,
            UsageCategoryEnum category) {
        List<RecommenderUsage> bins = new ArrayList<>();
        // Constant-first equals lets a null category fall through to the unsupported branch
        // instead of throwing.
        if (UsageCategoryEnum.Voice.equals(category) || UsageCategoryEnum.Sms.equals(category) || UsageCategoryEnum.Mms.equals(category) || UsageCategoryEnum.Message.equals(category)) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getHelper().getReadableDatabase();
                double dDivision = (double)division;

                StringBuilder statement = new StringBuilder();
                statement.append("SELECT ");

                // Scale each usage row down by the division, rounding up
                if (dDivision > 1.0) {
                    // Adding 0.99 before the integer cast rounds each row up. For example, 250 /
                    // 60.0 = 4.17, plus 0.99 gives 5.16, which is stored as 5. An exact 120 / 60.0
                    // = 2.0 stays 2. A remainder under 0.01 of the division is dropped, so 201 /
                    // 200.0 gives 1.
                    statement.append("SUM(CAST(u.ingress_usage / ");
                    statement.append(dDivision);
                    statement.append(" + 0.99 as integer)) AS ");
                    statement.append("ingress_usage");
                    statement.append(", SUM(CAST(u.egress_usage / ");
                    statement.append(dDivision);
                    statement.append(" + 0.99 as integer)) AS ");
                    statement.append("egress_usage");
                } else {
                    statement.append("SUM(u.ingress_usage) AS ");
                    statement.append("ingress_usage");
                    statement.append(", SUM(u.egress_usage) AS ");
                    statement.append("egress_usage");
                }

                // The timestamp is in milliseconds and time_zone_offset is added in seconds, so
                // weekday and hour are local to each row's stored offset. %w yields 0 for Sunday
                // through 6 for Saturday.
                statement.append(", strftime('%w', ((u.timestamp / 1000) + u.time_zone_offset), 'unixepoch') AS ");
                statement.append("weekday");

                statement.append(", strftime('%H', ((u.timestamp / 1000) + u.time_zone_offset), 'unixepoch') AS ");
                statement.append("hour");

                statement.append(", pn.id AS ");
                statement.append("phone_number_id");

                statement.append(String.format(", mcc AS %s ", "mcc"));

                statement.append(" FROM usage AS u JOIN phone_number AS pn ON u.phone_number_id = pn.id ");

                // The LEFT JOIN keeps usage rows that have no mobile network entry.
                statement.append(" LEFT JOIN mobile_network AS mn ON mn.id = u.mobile_network_id ");

                // The range is half-open, so a row at exactly endMoment belongs to the next window
                // and back-to-back windows never count a row twice.
                statement.append("WHERE u.timestamp >= ");
                statement.append(startMoment);
                statement.append(" AND u.timestamp < ");
                statement.append(endMoment);

                if (UsageCategoryEnum.Message.equals(category)) {
                    statement.append(" AND u.usage_category IN");
                    statement.append(" (");
                    // usage_category is stored as the enum ordinal, so reordering
                    // UsageCategoryEnum changes which rows match. Message covers both Sms and Mms
                    // rows.
                    statement.append(UsageCategoryEnum.Sms.ordinal());
                    statement.append(", ");
                    statement.append(UsageCategoryEnum.Mms.ordinal());
                    statement.append(")");

                } else {
                    statement.append(" AND u.usage_category = ");
                    statement.append(category.ordinal());
                }

                statement.append(" AND pn.is_short_code = 0 ");
                statement.append(" AND pn.is_toll_free = 0 ");

                // Grouping is by number rather than id. When several phone_number rows share a
                // number, SQLite returns the id of one of them as phone_number_id.
                statement.append("GROUP BY pn.number, ");
                statement.append("weekday");
                statement.append(", ");
                statement.append("hour");

                // Every value in the statement is a number appended directly, so no bind arguments
                // are passed.
                cursor = db.rawQuery(statement.toString(), null);
                RecommenderUsage bin;
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // Columns follow the SELECT order: 0 ingress, 1 egress, 2 weekday, 3 hour,
                        // 4 phone_number_id, 5 mcc. The constructor takes egress before ingress,
                        // so these indexes must change together with the SELECT list. Hour comes
                        // back as a zero-padded string such as "07", which parseInt turns into 7.
                        bin = new RecommenderUsage(cursor.getLong(1), cursor.getLong(0), cursor.getString(5), cursor.getInt(4), cursor.getInt(2), Integer.parseInt(cursor.getString(3)));
                        bins.add(bin);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
                // Any failure, including a parse error partway through, returns the rows already
                // collected.
                Log.e(TAG, Log.format("<--> getTelephonyUsageCursorForPlanRecommendation(error [%s])", ex.getMessage()));
            } finally {
                if (null != cursor) cursor.close();
            }
        } else {
            // Every other category, Data included, yields an empty list.
            Log.e(TAG, "Unsupported UsageCategoryEnum: " + (category == null ? "null" : category.name()));
        }

        return bins;
    }

	@Override
	public long fetchFirstUsageMoment(Date after)
	{
		long firstUsageMoment = -1;
		try 
		{
            DefaultPlanConfigProvider configProvider = new DefaultPlanConfigProvider(this.engine.getHostingService());
            // This assumes at least one Mobile plan config exists. get(0) on an empty list throws
            // an unchecked exception that the SQLException catch does not handle. Only usage
            // booked to this first config is considered.
            IPlanConfig planConfig = configProvider.getPlanConfigsForMode(PlanModeTypeEnum.Mobile).get(0);

			QueryBuilder queryBuilder =	getHelper().getUsageDao().queryBuilder();
			queryBuilder.selectRaw("MIN(timestamp)");  
			queryBuilder.where().eq("usage_category", UsageCategoryEnum.Data).and().ge("timestamp", after).and().eq("plan_config_id", planConfig.getId());
			GenericRawResults<String[]> result =	(GenericRawResults<String[]>) getHelper().getUsageDao().queryRaw(queryBuilder.prepareStatementString());
			String[] results =	result.getFirstResult();
			
			// MIN over no rows yields a single null column, which is reported as -1. A query error
			// also returns -1.
			if(results != null && results[0] != null)	firstUsageMoment = Long.parseLong(results[0]);
			else firstUsageMoment = -1;	
			
			Log.format("<--> fetchFirstUsageMoment(%s)", firstUsageMoment);
		} 
		catch (SQLException e) 
		{
			Log.e(TAG, Log.format("<--> fetchFirstUsageMoment(error [%s])", e.getMessage()));
		}
		return firstUsageMoment;
	}
	
	/**
	 * Returns the average extrapolated non-zero-rated usage per period since first usage. As a
	 * side effect it stores the largest period total under a per-category key, even when that
	 * total is 0.
	 */
	@Override
	public long fetchMonthlyAverageUsage(IPlanConfig planConfig, UsageCategoryEnum usageCategory)
    {
        PlanRecommenderController prController = AngelFishManager.getInstance().getPlanRecommenderController();

        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        now.clear(Calendar.MILLISECOND);

        long firstUsage = prController.getFirstUsageTimeStamp();
        List<PlanRecommenderController.PeriodKey> usagePeriods = null;
        if (firstUsage > 0)
        {
            // Periods run from the UTC start of the day of first usage to the UTC start of today.
            // With no recorded first usage (0 or below), no periods are built, and both the
            // average and the stored maximum are 0.
            usagePeriods = prController.generatePeriodsToCalculate(TimeUtils.clampDateToUtcStartOfDay(new Date(firstUsage))
                    .getTime(), TimeUtils.clampDateToUtcStartOfDay(now.getTime()).getTime());
        }

        long totalUsage = 0;
        long maxUsage = 0;
        long averageUsage = 0;

        if (null != usagePeriods && usagePeriods.size() > 0)
        {
            //==============================================
            // Iterate through the periods and add up the totalUsage and track the monthly max
            //==============================================
            IPlanConfig planConfigToUse = planConfig;
            for (PlanRecommenderController.PeriodKey period : usagePeriods)
            {
                // Once a shared config is met, it is replaced by the engine's Mobile config for
                // this period and every later one.
                if (planConfigToUse.getIsShared())
                {
                    planConfigToUse = engine.getPlanConfig(PlanModeTypeEnum.Mobile, false);
                }

                // The cast requires planConfig, or the engine's replacement, to be a PlanConfig.
                // The extrapolated total is truncated: 1,000 × 1.5 = 1,500, and 333 × 1.5 = 499.5
                // becomes 499.
                long periodUsage = (long) (fetchTotalUsage(period.start, period.end,
                        Arrays.asList((PlanConfig) planConfigToUse), UsageFilterEnum.NonZeroRatedOnly, usageCategory) * period.extrapolateFactor);

                totalUsage += periodUsage;
                maxUsage = periodUsage > maxUsage ? periodUsage : maxUsage;

            }
            // Integer division truncates, so 1,000 over 3 periods gives 333.
            averageUsage = totalUsage / usagePeriods.size();
        }

        // Remember the largest period usage for this category
        switch (usageCategory)
        {
        case Data:
            updatePersistentContext("max_monthly_data_usage", Long.toString(maxUsage));
            break;

        case Voice:
            updatePersistentContext("max_monthly_voice_usage", Long.toString(maxUsage));
            break;

        case Message:
            updatePersistentContext("max_monthly_text_usage", Long.toString(maxUsage));
            break;
        // Sms, Mms and any other category store no maximum.
        default:
            break;

        }
        return averageUsage;
    }
	
    @Override
    public boolean createPersistentContext(PersistentContext context)
    {
        boolean retVal = false;
        try
        {
            int result =   getHelper().getPersistentContextDao().create(context);
            retVal  =   (result == 1);
            Log.format("<--> createPersistentContext(%s)", context.toString());
        } 
        catch (SQLException e)
        {
            Log.e(TAG, Log.format("<--> createPersistentContext(error [%s])", e.getMessage()));
        }
        
        return retVal;
    }
    
    @Override
    public PersistentContext updatePersistentContext(String key, String value)
    {
        PersistentContext persistentContext = fetchPersistentContext(key);
        // An existing row is changed in place and keeps its id, so createOrUpdate updates it. A
        // missing key produces a new row.
        if(persistentContext == null) persistentContext =   new PersistentContext(key, value);
        else persistentContext.setValue(value);
        
        try
        {
            Dao.CreateOrUpdateStatus status = getHelper().getPersistentContextDao().createOrUpdate(persistentContext);
            Log.format("<--> updatePersistentContext(%s,%s => created [%s], updated [%s], rowsChanged [%d] => %s", key, value, status.isCreated(), status.isUpdated(), status.getNumLinesChanged(), persistentContext.toString());
        } 
        catch (SQLException e)
        {
            Log.e(TAG, Log.format("<--> updatePersistentContext(error [%s]", e.getMessage()));
        }
        
        // The in-memory context is returned even if the write failed.
        return persistentContext;
    }

    @Override
    public PersistentContext fetchPersistentContext(String key)
    {
        PersistentContext persistentContext = null;

        try
        {   
            List<PersistentContext> persistentContexts =   getHelper().getPersistentContextDao().queryForEq("key", key);
            int numberOfPersistentContextsFound = ((persistentContexts != null) ? persistentContexts.size(): 0);
            // If several rows share a key, the first one returned is used.
            if(numberOfPersistentContextsFound > 0)  persistentContext =   persistentContexts.get(0);
            
            Log.format("<--> fetchPersistentContext(%s => [%s])", key, (persistentContext == null)? "null" : persistentContext.getValue());

        } 
        catch (SQLException e)
        {
            Log.e(TAG, Log.format("<--> fetchPersistentContext(error [%s]", e.getMessage()));
        }
        
        return persistentContext;
    }
    
    @Override
    public String fetchPersistentContextAsString(String key, String defaultValue)
    {
        String value =  defaultValue;
        
        PersistentContext persistentContext = fetchPersistentContext(key);
        if(persistentContext != null) value =   persistentContext.getValue(); 
        
        return value;
    }
    
    @Override
    public boolean fetchPersistentContextAsBoolean(String key, boolean defaultValue)
    {
        boolean value =  defaultValue;
        
        PersistentContext persistentContext = fetchPersistentContext(key);
        if(persistentContext != null)
        {
            String  persistedStringValue    =   persistentContext.getValue();
            // Any value other than "true", ignoring case, reads as false; that includes null.
            value   =   Boolean.parseBoolean(persistedStringValue);
        }
        return value;
    }
    
    @Override
    public int fetchPersistentContextAsInt(String key, int defaultValue)
    {
        int value =  defaultValue;
        
        PersistentContext persistentContext = fetchPersistentContext(key);
        if(persistentContext != null)
        {
            String  persistedStringValue    =   persistentContext.getValue();
            // A stored value that is not a decimal int, or is null, throws NumberFormatException.
            // The default applies only when the key is absent.
            value   =   Integer.parseInt(persistedStringValue);
        }
        return value;
    }
    
    @Override
    public long fetchPersistentContextAsLong(String key, long defaultValue)
    {
        long value =  defaultValue;
        
        PersistentContext persistentContext = fetchPersistentContext(key);
        if(persistentContext != null)
        {
            String  persistedStringValue    =   persistentContext.getValue();
            // A stored value that is not a decimal long, or is null, throws NumberFormatException.
            // The default applies only when the key is absent.
            value   =   Long.parseLong(persistedStringValue);
        }
        return value;
    }

    @Override
    public List<PersistentContext> fetchAllPeristentContexts()
    {
        List<PersistentContext> persistentContexts = new ArrayList<PersistentContext>();
        
        try
        {   
            // On error the empty list created above is returned.
            persistentContexts =  getHelper().getPersistentContextDao().queryForAll();
            Log.format("<--> fetchAllPeristentContexts(=> [%d])", persistentContexts.size());
        } 
        catch (SQLException e)
        {
            Log.e(TAG, Log.format("<--> fetchAllPeristentContexts(error [%s])", e.getMessage()));
        }
        
        return persistentContexts;      
    }

    @Override
    public void clearReporterStateFromPersistentContext()
    {
        try 
        {
            DeleteBuilder<PersistentContext, Integer> deleteBuilder =   getHelper().getPersistentContextDao().deleteBuilder();
            // Only these reporter keys are removed; every other context entry stays.
            deleteBuilder.where().in("key",
                    "last_checkin_report_time",
                    "last_command_response_time",
                    "last_daily_heartbeat_time",
                    "last_report_attempt_time",
                    "last_usage_report_end_time",
                    "last_usage_report_time",
                    "next_report_retry_interval");
            deleteBuilder.delete();
        } 
        catch (SQLException e) 
        {
            Log.e(TAG, Log.format("<--> clearReporterStateFromPersistentContext(error [%s])", e.getMessage()));
        }       
    }

    /**
     * The three insert methods build the same check-in and differ only in how they avoid
     * duplicates. This one always inserts, insertReporterCheckInIfNotExist inserts once per
     * reason, and insertMetaStateReporterCheckIn inserts only on a state change.
     */
    @Override
    public boolean insertReporterCheckIn(CheckInReasonEnum reason)
    {
        ReporterCheckIn reporterCheckIn =   new ReporterCheckIn();
        reporterCheckIn.mobileSubscriber = engine.getMobileSubscriber();
        reporterCheckIn.osVersion = Util.getOSVersionForReporting();
        reporterCheckIn.reason = reason;
        
        return createReporterCheckIn(reporterCheckIn);
    }

    @Override
    public boolean insertReporterCheckInIfNotExist(CheckInReasonEnum reason)
    {
        ReporterCheckIn reporterCheckIn =   new ReporterCheckIn();
        reporterCheckIn.mobileSubscriber = engine.getMobileSubscriber();
        reporterCheckIn.osVersion = Util.getOSVersionForReporting();
        reporterCheckIn.reason = reason;
        
        return createReporterCheckInIfNotExist(reporterCheckIn);
    }

    @Override
    public boolean insertMetaStateReporterCheckIn(CheckInReasonEnum reason)
    {
        ReporterCheckIn reporterCheckIn =   new ReporterCheckIn();
        reporterCheckIn.mobileSubscriber = engine.getMobileSubscriber();
        reporterCheckIn.osVersion = Util.getOSVersionForReporting();
        reporterCheckIn.reason = reason;
        
        return createReporterCheckInIfChanged(reporterCheckIn);
    }
    
    /**
     * Inserts only when the newest check-in of the same on/off pair has a different reason, so
     * repeating the current state adds nothing.
     */
    private boolean createReporterCheckInIfChanged(ReporterCheckIn reporterCheckIn)
    {
        boolean retVal  =   false;
        try 
        {   
            QueryBuilder<ReporterCheckIn, Integer> queryBuilder = getHelper().getReporterCheckInDao().queryBuilder();
            queryBuilder.selectRaw("MAX(timestamp)"); 
            
            CheckInReasonEnum reasonEnum    =   reporterCheckIn.reason;
            
            Where where = queryBuilder.where();
            switch(reasonEnum)
            {
                case UsageStatsPermissionGranted :
                case UsageStatsPermissionNotGranted : 
                {
                    where.eq("reason", CheckInReasonEnum.UsageStatsPermissionGranted).or().eq("reason", CheckInReasonEnum.UsageStatsPermissionNotGranted);
                    break;
                }
                case PhoneStatePermissionGranted :
                case PhoneStatePermissionNotGranted :
                {
                    where.eq("reason", CheckInReasonEnum.PhoneStatePermissionGranted).or().eq("reason", CheckInReasonEnum.PhoneStatePermissionNotGranted);
                    break;
                }
                case PersistentNotificationOn :
                case PersistentNotificationOff :
                {
                    where.eq("reason", CheckInReasonEnum.PersistentNotificationOn).or().eq("reason", CheckInReasonEnum.PersistentNotificationOff);
                    break;
                }
                case LocationOn :
                case LocationOff :
                {
                    where.eq("reason", CheckInReasonEnum.LocationOn).or().eq("reason", CheckInReasonEnum.LocationOff);
                    break;
                }
                default : break;
            }
            queryBuilder.setWhere(where);
            GenericRawResults<String[]> rawResults = queryBuilder.queryRaw(); 
            String[] countResults = rawResults.getFirstResult();
            // MAX over no matching rows yields null, so the first check-in of a pair is always
            // inserted.
            if(countResults.length == 0 || countResults[0] == null) retVal  =   createReporterCheckIn(reporterCheckIn);
            else
            {
                QueryBuilder<ReporterCheckIn, Integer> timestampQueryBuilder    =   getHelper().getReporterCheckInDao().queryBuilder();
                // The MAX result is a millisecond value, turned back into a Date to find that row.
                // If two rows share the timestamp, either may be returned.
                timestampQueryBuilder.where().eq("timestamp", new Date(Long.parseLong(countResults[0])));
                
                ReporterCheckIn lastCheckIn =   timestampQueryBuilder.queryForFirst();
                // When the reason matches the latest one, nothing is inserted and false is
                // returned.
                if(!lastCheckIn.reason.equals(reporterCheckIn.reason)) retVal  =   createReporterCheckIn(reporterCheckIn);
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, Log.format("<--> createLocationReporterCheckIn(error [%s])", e.getMessage()));
        }
        
        return retVal;
    }

    @Override
    public boolean createReporterCheckIn(ReporterCheckIn checkIn)
    {
        boolean retVal = false;
        try 
        {
            int result =   getHelper().getReporterCheckInDao().create(checkIn);
            retVal  =   (result == 1);

            Log.format("<--> createReporterCheckIn(%s)", checkIn.toString());
        } 
        catch (SQLException e) 
        {
            Log.e(TAG, Log.format("<--> createReporterCheckIn(error [%s])", e.getMessage()));
        }
        
        return retVal;      
    }
    
    @Override
    public boolean createReporterCheckInIfNotExist(ReporterCheckIn checkIn)
    {
        boolean retVal = false;
        try 
        {
            // Any stored check-in with this reason, whatever its status, blocks the insert, and
            // the method then returns false.
            List<ReporterCheckIn> persistedCheckIns  = getHelper().getReporterCheckInDao().queryForEq("reason", checkIn.reason);
            if(persistedCheckIns.size() == 0)
            {    
                int result =   getHelper().getReporterCheckInDao().create(checkIn);
                retVal  =   (result == 1);
    
                Log.format("<--> createReporterCheckInIfNotExist(%s)", checkIn.toString());
            }
        } 
        catch (SQLException e) 
        {
            Log.e(TAG, Log.format("<--> createReporterCheckInIfNotExist(error [%s])", e.getMessage()));
        }
        
        return retVal;      
    }

    @Override
    public boolean updateReporterCheckIn(ReporterCheckIn checkIn)
    {
        boolean retVal = false;
        try
        {
            int result =   getHelper().getReporterCheckInDao().update(checkIn);
            retVal  =   (result == 1);

            Log.format("<--> updateReporterCheckIn(%s)", checkIn.toString());
        }
        catch (SQLException e)
        {
            Log.e(TAG, Log.format("<--> updateReporterCheckIn(error [%s])", e.getMessage()));
        }

        return retVal;
    }

    @Override
    public List<ReporterCheckIn> fetchPendingCheckIns()
    {
        List<ReporterCheckIn> reporterCheckIns = null;
        try
        {
            reporterCheckIns = getHelper().getReporterCheckInDao().queryForEq("status", CheckInStatusEnum.Pending);
            Log.format("<--> fetchPendingCheckIns(%s => [%d])", CheckInStatusEnum.Pending.name(), reporterCheckIns.size());
        }
        catch (SQLException e)
        {
            Log.e(TAG, Log.format("<--> fetchPendingCheckIns(error [%s])", e.getMessage()));
            // On error an empty list is returned instead of null.
            reporterCheckIns = new ArrayList<ReporterCheckIn>();
        }
        return reporterCheckIns;
    }

    @Override
    public List<ReporterCheckIn> fetchSendingCheckIns()
    {
        List<ReporterCheckIn> reporterCheckIns = null;
        try
        {
            reporterCheckIns = getHelper().getReporterCheckInDao().queryForEq("status", CheckInStatusEnum.Sending);
            Log.format("<--> fetchPendingCheckIns(%s => [%d])", CheckInStatusEnum.Sending.name(), reporterCheckIns.size());
        }
        catch (SQLException e)
        {
            Log.e(TAG, Log.format("<--> fetchPendingCheckIns(error [%s])", e.getMessage()));
            // On error an empty list is returned instead of null.
            reporterCheckIns = new ArrayList<ReporterCheckIn>();
        }
        return reporterCheckIns;
    }

    @Override
    public CheckInReasonEnum fetchLastStatsCheckIn()
    {
        CheckInReasonEnum reason    =   null;
        ReporterCheckIn reporterCheckIn = null;
        try 
        {   
            QueryBuilder<ReporterCheckIn, Integer> queryBuilder = getHelper().getReporterCheckInDao().queryBuilder();
            Where<ReporterCheckIn, Integer> where = queryBuilder.where();
            where.or(
                 where.eq("reason", CheckInReasonEnum.PhoenixAppStatsAttribution),
                 where.eq("reason", CheckInReasonEnum.PrePhoenixAppStatsAttribution),
                 where.eq("reason", CheckInReasonEnum.NetworkStatsAttribution));
            // Newest first, so queryForFirst takes the latest of the three attribution reasons,
            // giving null when none exist or on error.
            queryBuilder.orderBy("timestamp", false);
            
            reporterCheckIn = queryBuilder.queryForFirst();
            if(reporterCheckIn != null) reason = reporterCheckIn.reason;
            Log.format("<--> fetchLastStatsCheckIn(%s)", (reason == null)? "null" : reason.name());
        }
        catch (SQLException e)
        {
            Log.e(TAG, Log.format("<--> fetchLastStatsCheckIn(error [%s])", e.getMessage()));
        }
        
        return reason;
    }

}
