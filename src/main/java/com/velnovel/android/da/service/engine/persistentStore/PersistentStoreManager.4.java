package com.velnovel.android.da.service.engine.persistentStore;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.PersistentContext;
import com.velnovel.android.da.common.sdk.entities.PhoneNumber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RatEnum;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.WifiNetwork;
import com.velnovel.android.da.common.sdk.entities.planRecommender.RecommenderUsage;
import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.service.engine.common.interfaces.IStartable;
import com.velnovel.android.da.service.engine.common.interfaces.IStoppable;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.persistentStore.entities.LegacyUsageItem;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersistentStoreManager implements IStartable, IStoppable, IPersistentStore {
	
	private static volatile PersistentStoreManager 			instance;
	private PersistentStoreHelper 				    				helper;
	public Boolean															enabled;
	
    @Override
    /** Gets the data usage for reporting as an array list.
     */
    public List<Usage> fetchDataUsageForReporting(long startTimestamp, long endTimestamp)
    {
    	List<Usage> dataPoints = new ArrayList<Usage>();
    	try
    	{
    		String sql = "SELECT u.timestamp, u.plan_config_id, u.mobile_network_id, " +
    		        "COALESCE(u.wifi_network_id, 0) AS wifi_id, COALESCE(u.radio_access_technology, 0) AS rat, " +
	    		    "CASE WHEN pc.plan_mode_type = 'Wifi' THEN COALESCE(wn.is_public, 0) ELSE 0 END AS pub, " +
    		        "u.app_version_id, " +
	    		    "(SELECT u2.location_id FROM usage u2 WHERE u.timestamp = u2.timestamp " +
	    		        "AND u2.location_id IS NOT NULL ORDER BY u2.id LIMIT 1), " +
	    		    "SUM(u.ingress_usage), SUM(u.egress_usage), MAX(u.time_zone_offset) " +
	    		    "FROM usage AS u " +
	    		    "INNER JOIN plan_config AS pc ON u.plan_config_id=pc.id " +
	    		    "LEFT JOIN wifi_network AS wn ON u.wifi_network_id=wn.id " +
	    		    "WHERE u.usage_category="+UsageCategoryEnum.Data.ordinal()+" AND u.timestamp >= " + startTimestamp + " AND u.timestamp < " + endTimestamp + " " +
	    		    "AND (u.ingress_usage > 0 OR u.egress_usage > 0) " +
	    		    "GROUP BY u.timestamp, u.plan_config_id, u.mobile_network_id, wifi_id, rat, pub, u.app_version_id " +
	    		    "ORDER BY u.timestamp";
    		final Map<Integer, PlanConfig> planConfigs = new HashMap<Integer, PlanConfig>();
    		final Map<Integer, AppVersion> appVersions = new HashMap<Integer, AppVersion>();
    		final Map<Integer, MobileNetwork> mobileNetworks = new HashMap<Integer, MobileNetwork>();
    		final Map<Integer, Location> locations = new HashMap<Integer, Location>();
    		RawRowMapper<Usage> mapper = new RawRowMapper<Usage>() {
    			@Override
    			public Usage mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
    				Usage dataPoint = new Usage();
    				dataPoint.setUsageTimestamp(new Date(Long.valueOf(resultColumns[0])));
    				int countryCode = Integer.valueOf(resultColumns[1]);
    				PlanConfig planConfig = planConfigs.get(countryCode);
    				if (planConfig == null) {
                        planConfig = getHelper().getPlanConfigDao().queryForId(countryCode);
                        planConfigs.put(countryCode, planConfig);
                    }
    				dataPoint.setPlanConfig(planConfig);
    				dataPoint.setRadioAccessTechnology(RatEnum.values()[Integer.valueOf(resultColumns[4])]);
    				
		               WifiNetwork wn = new WifiNetwork();
		               wn.setIsPublic(Integer.valueOf(resultColumns[5]) > 0);
		               wn.setId(Integer.valueOf(resultColumns[3]));
		               dataPoint.setWifiNetwork(wn);
		               
		               String appVersionId = resultColumns[6];
		               if (!StringUtil.isEmpty(appVersionId)) {
		            	   int appVersionIdInt = Integer.valueOf(appVersionId);
		                   AppVersion appVersion = appVersions.get(appVersionIdInt);
		                   if (appVersion == null) {
		                       appVersion = getHelper().getAppVersionDao().queryForId(appVersionIdInt);
		                       appVersions.put(appVersionIdInt, appVersion);
		                   }
		                   dataPoint.setAppVersion(appVersion);
		               }
		               // -1 stands for a missing mobile network
		               int mobileNetworkId = StringUtil.isEmpty(resultColumns[2]) ? -1 : Integer.valueOf(resultColumns[2]);
		               MobileNetwork mobileNetwork = mobileNetworks.get(mobileNetworkId);
		               if (mobileNetwork == null) {
		            	   if (mobileNetworkId == -1) {
		            	       mobileNetwork = new MobileNetwork();
		            	       mobileNetwork.setId(mobileNetworkId);
		            	       mobileNetwork.setMcc("-1");
		            	       mobileNetwork.setMnc("-1");
		            	   } else {
		            	       mobileNetwork = getHelper().getMobileNetworkDao().queryForId(mobileNetworkId);
		            	   }
		                   mobileNetworks.put(mobileNetworkId, mobileNetwork);
		               }
		               dataPoint.setMobileNetwork(mobileNetwork);
		               
		               // -1 stands for a missing location
		               int locationId = StringUtil.isEmpty(resultColumns[7]) ? -1 : Integer.valueOf(resultColumns[7]);
		               Location location = locations.get(locationId);
		               if (location == null && locationId != -1) {
		            	   location = getHelper().getLocationDao().queryForId(locationId);
		            	   locations.put(locationId, location);
		               }
		               dataPoint.setLocation(location);
		               
		               dataPoint.setIngressUsage(Long.valueOf(resultColumns[8]));
		               dataPoint.setEgressUsage(Long.valueOf(resultColumns[9]));
		               dataPoint.setTimeZoneOffset(Integer.valueOf(resultColumns[10]));
		               dataPoint.setUsageCategory(UsageCategoryEnum.Data);
		               
		               return dataPoint;
    			}
    		};
    		dataPoints.addAll(getHelper().getUsageDao().queryRaw(sql, (RawRowMapper<Usage>)mapper).getResults());
    		Log.format("<--> fetchDataUsageForReporting(%d,%d => [%d])", startTimestamp, endTimestamp, dataPoints.size());
    	}
    	catch(SQLException e)
    	{
    		Log.e("PersistentStoreManager", Log.format("<--> fetchDataUsageForReporting(error [%s])", e.getMessage()));
    	}
    	
    	return dataPoints;
    }

    @Override
    /** Returns an integer representing the number of times the specified app has been opened within the specified time range.
     */
	public int fetchAppOpenCountsForUid(long startTimestamp, long endTimestamp, long uid) {
    	int result = 0;
    	try
    	{
    		String sql = "SELECT COUNT(*) FROM usage as u LEFT JOIN app_version as av on u.app_version_id=av.id " +
					"LEFT JOIN app as a on av.app_id=a.id WHERE u.usage_category = " + UsageCategoryEnum.FaceTime.ordinal() + 
					" AND a.uid = " + uid + " AND u.timestamp < " + endTimestamp + " AND u.timestamp + u.ingress_usage > " + startTimestamp;
    		String [] counts = getHelper().getUsageDao().queryRaw(sql).getFirstResult();
    		result = (counts != null && counts[0] != null) ? Integer.parseInt(counts[0]) : 0;
    		Log.format("<--> fetchAppOpenCountsForUid(%d,%d,%d => [%d]", startTimestamp, endTimestamp, uid, result);
    	}
    	catch(SQLException e)
    	{
    		Log.e("PersistentStoreManager", Log.format("<--> fetchAppOpenCountsForUid(error [%s])", e.getMessage()));
    	}
    	
		return result;
	}

	@Override
	public List<Usage> fetchAppDaysRunningForReporting(long startTimestamp, long endTimestamp) {
    	List<Usage> result = new ArrayList<Usage>();
    	try
    	{
    		// Clamp the start and end timestamps to day boundaries.
    		long localizedStartTimestamp = startTimestamp - startTimestamp % 86400000L;
    		long localizedEndTimestamp = endTimestamp - endTimestamp % 86400000L;
    		String clampedTimestamp = English.format("(u.timestamp - ((u.timestamp + %d) " +
    				" %% %d)) as clamped_timestamp, ", getTimeZoneOffset(localizedStartTimestamp), 86400000L);
    		String sql = "SELECT " +
    				English.format("(SELECT p2.id FROM plan_config p2 LEFT JOIN mobile_subscriber s2 ON p2.mobile_subscriber_id = s2.id " +
    						"WHERE s2.id = s.id AND p2.is_roaming = 0 AND p2.plan_mode_type = '%s') as domestic_plan_id, ", PlanModeTypeEnum.Mobile.name()) +
					"MAX(av.id) as app_version_id, a.uid as uid, " + clampedTimestamp + "u.time_zone_offset as time_zone_offset, u.flags as flags, u.backfill_period as backfill_period " +
    				"FROM usage as u LEFT JOIN app_version as av on u.app_version_id=av.id " +
    				"LEFT JOIN app as a on av.app_id=a.id LEFT JOIN plan_config as p on p.id = u.plan_config_id " +
					"LEFT JOIN mobile_subscriber as s on s.id = p.mobile_subscriber_id " +
    				"WHERE u.usage_category = " + UsageCategoryEnum.Data.ordinal() + " AND u.app_version_id IS NOT NULL" +
    				" AND u.timestamp >= " + localizedStartTimestamp + " AND u.timestamp < " + localizedEndTimestamp +
					English.format(" AND u.flags & %d <> 0", (byte) 4) +
    				" GROUP BY domestic_plan_id, uid, clamped_timestamp ORDER BY clamped_timestamp DESC ";
    		final Map<Integer, PlanConfig> planConfigs = new HashMap<Integer, PlanConfig>();
    		final Map<Integer, AppVersion> appVersions = new HashMap<Integer, AppVersion>();
    		RawRowMapper<Usage> mapper = new RawRowMapper<Usage>() {
    			@Override
    			public Usage mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
    				Usage item = new Usage();
    				
    				item.setUsageTimestamp(new Date(Long.valueOf(resultColumns[3])));
    				
		               String appVersionId = resultColumns[1];
		               if (!StringUtil.isEmpty(appVersionId)) {
		            	   int appVersionIdInt = Integer.valueOf(appVersionId);
		                   AppVersion appVersion = appVersions.get(appVersionIdInt);
		                   if (appVersion == null) {
		                       appVersion = getHelper().getAppVersionDao().queryForId(appVersionIdInt);
		                       appVersions.put(appVersionIdInt, appVersion);
		                   }
		                   item.setAppVersion(appVersion);
		               }
		               
		               int countryCode = Integer.valueOf(resultColumns[0]);
		               PlanConfig planConfig = planConfigs.get(countryCode);
		               if (planConfig == null) {
		            	   planConfig = getHelper().getPlanConfigDao().queryForId(countryCode);
		            	   planConfigs.put(countryCode, planConfig);
		               }
		               item.setPlanConfig(planConfig);
		               item.setTimeZoneOffset(Integer.valueOf(resultColumns[4]));
		               item.setFlags(Long.valueOf(resultColumns[5]));
		               item.setBackfillPeriod(Integer.valueOf(resultColumns[6]));
		               item.setUsageCategory(UsageCategoryEnum.Data);
		               
		               return item;
    			}
    		};
    		result.addAll(getHelper().getUsageDao().queryRaw(sql, (RawRowMapper<Usage>)mapper).getResults());
    		Log.format("<--> fetchAppDaysRunningForReporting(%d,%d => [%d])", localizedStartTimestamp, localizedEndTimestamp, result.size());
    	}
    	catch(SQLException e)
    	{
    		Log.e("PersistentStoreManager", Log.format("<--> fetchAppDaysRunningForReporting(error [%s])", e.getMessage()));
    	}
    	
		return result;
	}

	@Override
	public boolean importLegacyUsageData(List<LegacyUsageItem> legacyUsageList, PersistentContext persistentContext) {
    	boolean dataImported = false;
    	
    	try {
    	    dataImported = TransactionManager.callInTransaction(getHelper().getConnectionSource(),
					    	                                new ImportLegacyUsageTask(this, legacyUsageList, persistentContext)).booleanValue();
    	}
    	catch(SQLException e)
    	{
    		Log.e("PersistentStoreManager", Log.format("<--> importLegacyUsageData(error [%s])", e.getMessage()));
    	}
    	
    	return dataImported;
	}

	/** Returns a list of all telephony (sms, mms, voice, message) usage points
	 *  @return List of all telephony usage points in persistence storage
	 */
	@Override
	public List<Usage> fetchAllTelephonyUsage()
	{
		List<Usage> usagePoints = null;
		
		try
		{
			QueryBuilder<Usage, Integer> builder = getHelper().getUsageDao().queryBuilder();
			builder.where()
			.eq("usage_category", UsageCategoryEnum.Voice)
			.or().eq("usage_category", UsageCategoryEnum.Sms)
			.or().eq("usage_category", UsageCategoryEnum.Mms)
			.or().eq("usage_category", UsageCategoryEnum.Message);
			
			usagePoints = builder.query();
			
			Log.format("<--> fetchAllTelephonyUsage(%d)", usagePoints.size());
		}
		catch(SQLException e)
		{
			usagePoints = new ArrayList<Usage>();
			Log.e("PersistentStoreManager", Log.format("<--> fetchAllTelephonyUsage(SQLException [%s])",e.getMessage()));
		}
		
		return usagePoints;
	}

    @Override
    /** Returns an array list of telephony usage points of the given categories
     * 
     * @param fromTime Time to start scanning
     * @param toTime Time to stop scanning at
     * @param fetchReceived If true, fetch ingress usage
     * @param fetchOutgoing If true, fetch egress usage
     * @param number Number to fetch usage for. If null, do not make number a criterium
     * @param usageCategories Varargs listing which UsageCategoryEnum values are desired. If empty or null, an empty list is returned
     * @return array list of telephony usage points
     */
    public List<Usage> fetchTelephonyUsage(Date fromTime, Date toTime, boolean fetchReceived, boolean fetchOutgoing, PhoneNumber number, UsageCategoryEnum... usageCategories)
    {
    	List<Usage> usagePoints = null;
    	
    	if ((!fetchReceived && !fetchOutgoing) || usageCategories == null || usageCategories.length == 0)
    	{
    		usagePoints = new ArrayList<Usage>();
    	}
    	else
    	{

	    	try
			{
	    		QueryBuilder<Usage, Integer> usageQueryBuilder = getHelper().getUsageDao().queryBuilder();
				Where<Usage, Integer> usageWhere = usageQueryBuilder.where();
	    		
				for(int i = 0; i < usageCategories.length; i++)
				{
					usageWhere.eq("usage_category", usageCategories[i]);
				}
				
				usageWhere.or(usageCategories.length).and()
					.ge("timestamp", fromTime).and()
					.le("timestamp", toTime);
				
				if (number != null && number.getId() > 0)
					usageWhere.and().eq("phone_number_id", number.getId());
					
				
				if (fetchReceived && !fetchOutgoing)
					usageWhere.and().gt("ingress_usage", 0);
				if (fetchOutgoing && !fetchReceived)
					usageWhere.and().gt("egress_usage", 0);

				new StringBuilder("Query for fetching telephony usage: ").append(usageQueryBuilder.toString());
				
				usagePoints = usageQueryBuilder.query();
				
				Log.format("<--> fetchTelephonyUsage(%d)", usagePoints.size());
			}
			catch(SQLException e)
			{
				usagePoints = new ArrayList<Usage>();
				Log.e("PersistentStoreManager", Log.format("<--> fetchTelephonyUsage(SQLException [%s])",e.getMessage()));			
			}
    	}
    	
		return usagePoints;
    }

	@Override
	public List<Usage> fetchBucketedTelephonyUsage(long startTimestamp,
			long endTimestamp, IntervalTypeEnum interval, int intervalValue,
			PhoneNumber phoneNumber, UsageCategoryEnum... usageCategories) {
    	List<Usage> result = new ArrayList<Usage>();
    	if (usageCategories == null || usageCategories.length == 0) {
    		return result;
    	}
    	
    	try
    	{
    		long timeZone = getTimeZoneOffset(startTimestamp);
    		long intervalInMillis = intervalToMillis(interval, intervalValue);
    		
			String bucketSql = buildTelephonyUsageBucketSql(startTimestamp, endTimestamp, timeZone, intervalInMillis, phoneNumber, usageCategories);
    		RawRowMapper<Usage> mapper = new RawRowMapper<Usage>() {
				@Override
				public Usage mapRow(String[] columnNames, String[] resultColumns)
						throws SQLException {
					Usage time = new Usage();
	               time.setUsageTimestamp(new Date(Long.valueOf(resultColumns[0])));
	               time.setUsageCategory(UsageCategoryEnum.values()[Integer.valueOf(resultColumns[3])]);
	               time.setIngressUsage(Long.valueOf(resultColumns[1]));
	               time.setEgressUsage(Long.valueOf(resultColumns[2]));
	               return time;
				}
    		};
    		result.addAll(getHelper().getUsageDao().queryRaw(bucketSql, (RawRowMapper<Usage>)mapper).getResults());
    		Log.format("<--> fetchBucketedTelephonyUsage(%d,%d,%s,%s => [%d]", startTimestamp, endTimestamp, interval.name(), intervalValue, result.size());
    	} catch(SQLException e) {
    		Log.e("PersistentStoreManager", Log.format("<--> fetchBucketedTelephonyUsage(error [%s])", e.getMessage()));
    	}
    	return result;
    }
	
	@Override
	public List<Usage> fetchBucketedVoiceUsage(long startTimestamp,
			long endTimestamp, IntervalTypeEnum interval, int intervalValue) {
    	List<Usage> result = new ArrayList<Usage>();

    	try
    	{
    		long timeZone = getTimeZoneOffset(startTimestamp);
    		long intervalInMillis = intervalToMillis(interval, intervalValue);
    		
			String bucketSql = buildTelephonyUsageBucketSql(startTimestamp, endTimestamp, timeZone, intervalInMillis, null, UsageCategoryEnum.Voice);
    		RawRowMapper<Usage> mapper = new RawRowMapper<Usage>() {
				@Override
				public Usage mapRow(String[] columnNames, String[] resultColumns)
						throws SQLException {
					Usage time = new Usage();
	               time.setUsageTimestamp(new Date(Long.valueOf(resultColumns[0])));
	               time.setUsageCategory(UsageCategoryEnum.values()[Integer.valueOf(resultColumns[3])]);
	               time.setIngressUsage(Long.valueOf(resultColumns[1]));
	               time.setEgressUsage(Long.valueOf(resultColumns[2]));
	               return time;
				}
    		};
    		result.addAll(getHelper().getUsageDao().queryRaw(bucketSql, (RawRowMapper<Usage>)mapper).getResults());
    		Log.format("<--> fetchBucketedTelephonyUsage(%d,%d,%s,%s => [%d]", startTimestamp, endTimestamp, interval.name(), intervalValue, result.size());
    	} catch(SQLException e) {
    		Log.e("PersistentStoreManager", Log.format("<--> fetchBucketedTelephonyUsage(error [%s])", e.getMessage()));
    	}
    	return result;
    }
	
	@Override
	public List<RecommenderUsage> getDataUsageCursorForPlanRecommendation(
			long startTimestamp, long endTimestamp, List<String> zeroRatedPackages) {
		Cursor cursor = null;
		List<RecommenderUsage> result = new ArrayList<RecommenderUsage>();
		
		try  {
			SQLiteDatabase db = getHelper().getReadableDatabase();
			StringBuilder builder = new StringBuilder();
			String[] selectionArgs = null;
			
			builder.append("SELECT ")
			.append(" SUM(u.ingress_usage) AS ")
			.append("ingress_usage")
			.append(", SUM(u.egress_usage) AS ")
			.append("egress_usage")
			.append(", strftime('%w', (u.timestamp / 1000) + u.time_zone_offset, 'unixepoch') AS ")
			.append("weekday")
			.append(", strftime('%H', (u.timestamp / 1000) + u.time_zone_offset, 'unixepoch') AS ")
			.append("hour");

			if (zeroRatedPackages != null && zeroRatedPackages.size() > 0)
			{
				selectionArgs = zeroRatedPackages.toArray(new String[zeroRatedPackages.size()]);
				builder.append(", (CASE WHEN a.package_name IN (")
				.append(TextUtils.join(", ", Collections.nCopies(zeroRatedPackages.size(), "?")))
				.append(") THEN a.package_name ELSE 'misc' END) AS ")
				.append("zero_rated_app");				
			}
			else
			{
				builder.append(String.format(", '%s' AS %s", "misc", "zero_rated_app"));
			}
			
			builder.append(String.format(", mcc AS %s ", "mcc"))
			.append("FROM usage u ")
			.append(" JOIN mobile_network AS mn ON mn.id = u.mobile_network_id " )
			.append(" JOIN app_version AS av ON av.id = u.app_version_id ")
			.append(" JOIN app AS a ON a.id = av.app_id ")
			.append(" JOIN plan_config AS pc ON pc.id = u.plan_config_id ")
			.append("WHERE u.usage_category = ")
			.append(UsageCategoryEnum.Data.ordinal())
			.append(" AND pc.plan_mode_type IN ('")
			.append(PlanModeTypeEnum.Mobile.name())
			.append("','")
			.append(PlanModeTypeEnum.Roaming.name())
			.append("') AND u.timestamp >= ")
			.append(startTimestamp)
			.append(" AND u.timestamp < ")
			.append(endTimestamp)
			.append(" GROUP BY mcc, zero_rated_app, weekday, hour");

			builder.append(" ORDER BY mcc, zero_rated_app, weekday, hour");
			
			cursor = db.rawQuery(builder.toString(), selectionArgs);

			if (cursor.moveToFirst()){
				 while (cursor.isAfterLast() == false) {
					 RecommenderUsage usage = new RecommenderUsage(
					 cursor.getLong(1), 
					 cursor.getLong(0), 
					 cursor.getString(5),
					 cursor.getString(4), 
					 cursor.getInt(2), 
					 Integer.parseInt(cursor.getString(3))
					 );
					 result.add(usage);
				     cursor.moveToNext();
				 }
				}
		} 
		catch(Exception e)
    	{
    		Log.e("PersistentStoreManager", Log.format("<--> getDataUsageCursorForPlanRecommendation(error [%s])", e.getMessage()));
    	}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
				
		return result;
	}
}
