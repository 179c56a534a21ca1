package com.velnovel.android.da.service.engine.persistentStore;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.sdk.entities.PhoneNumber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.WifiNetwork;
import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.IStartable;
import com.velnovel.android.da.service.engine.common.interfaces.IStoppable;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.persistentStore.cache.CacheKey;
import com.velnovel.android.da.service.engine.persistentStore.cache.PlanRangeKey;
import com.velnovel.android.da.service.engine.persistentStore.entities.UpgradeMapping;
import com.velnovel.android.da.service.engine.persistentStore.legacy.UpgradeMappingHolder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Usage store over ORMLite DAOs. Every shown method catches its own errors, logs them and returns
 * a default (false, 0, the epoch Date, or an empty or partial list) instead of throwing.
 */
public class PersistentStoreManager implements IStartable, IStoppable, IPersistentStore
{
	// ***********************************************************
	// Private Variables
	// ***********************************************************
		private static volatile PersistentStoreManager instance = null;
		
		private IEngine engine;
		
		private PersistentStoreHelper helper;
		
		/**
		 * Used to read/write usage to DB only if eula has been accepted
		 */
		public Boolean enabled = null;
		
	// ***********************************************************
	// Everything else
	// ***********************************************************

		
		/**
		 * Imports the legacy Wi-Fi networks into the Wi-Fi network table and
		 * stores the id of each created network in the entry's mapping.
		 * 
		 * @param holders - the legacy Wi-Fi networks together with their mappings
		 * @return the mappings of the imported networks
		 */
		@Override
		public List<UpgradeMapping> importLegacyWifiData(final List<UpgradeMappingHolder> holders)
		{
			// Filled with the mapping of each imported network
			final List<UpgradeMapping> mappings = new ArrayList<UpgradeMapping>();
			
			// The whole import runs in one callBatchTasks call. On any failure the error is only
			// logged, and mappings added before the failure are still returned.
			try
			{
				//////////////////////////
				// Open the tables
				//////////////////////////
				
					final Dao<WifiNetwork,Integer> dao = getHelper().getWifiNetworkDao();
				
				//////////////////////////
				// Start the transaction
				//////////////////////////
				
					int total = dao.callBatchTasks(
							new Callable<Integer> ()
							{
								public Integer call() throws Exception
								{
									int additions = 0;
									
									//////////////////////////
									// Add the legacy entity and save the ids
									// for placing them in the legacy usage rows.
									//////////////////////////
									
										for (final UpgradeMappingHolder holder : holders)
										{
											// Each holder's value must be a WifiNetwork. Any other
											// type throws inside the batch and ends up in the
											// outer catch.
											final WifiNetwork wifiNetwork = (WifiNetwork)holder.value;
											
											// create returns the number of rows inserted. The sum
											// is only used for the log.
											additions += dao.create(wifiNetwork);
											// Read after create, because create fills the
											// generated id into the object.
											holder.mapping.mappedId = wifiNetwork.getId();
											
											mappings.add(holder.mapping);
										}
									
									return additions;
								}
							}
							).intValue();
				
				//////////////////////////
				// Log the count
				//////////////////////////
				
					Log.format("<--> importLegacyWifiData(%d)", total);
				
			}
			catch (Exception e)
			{
				Log.e("PersistentStoreManager",
						Log.format("<--> importLegacyWifiData(error [%s])",
								e.getMessage()));
			}
		
			//////////////////////////
			// Return the mappings
			//////////////////////////
		
			return mappings;
		}
		
		
//////////////////////////////////////////////////////////////////////////////
// ***********************
// Usage Queries.
// ***********************
//////////////////////////////////////////////////////////////////////////////

			
		@Override
		public boolean createUsage(Usage pUsage)
		{
			boolean usageCreated = false;
			
			//////////////////////////
			// Don't save the usage if the terms have not been accepted
			//////////////////////////
			
				if(checkTermsAccepted() == false)
				{
					// Nothing is written before terms are accepted.
					return false;
				}
			
			//////////////////////////
			// Create the usage in the DB
			//////////////////////////
			
				try
				{
					//////////////////////////
					// Save the PhoneNumber, if needed, and then replace the
					// reference to the number with a found match in the
					// table.
					//////////////////////////
					
						final UsageCategoryEnum category = pUsage.getUsageCategory();
					
						// Only Voice, Sms and Mms usages carry a phone number that is
						// deduplicated. The number must be stored or matched before the usage is
						// created, so the usage row refers to a number that has an id.
						if ((UsageCategoryEnum.Voice.equals(category) ||
							 UsageCategoryEnum.Sms.equals(category) ||
							 UsageCategoryEnum.Mms.equals(category)) &&
							 (pUsage.getPhoneNumber() != null))
						{
							final QueryBuilder<PhoneNumber, Integer> builder =
									getHelper().getPhoneNumberDao().queryBuilder();
							
							builder.where().eq("number", pUsage.getPhoneNumber().getNumber());
							
							final PhoneNumber number = builder.queryForFirst();
							
							if (number == null)
							{
								// A new number is created from the usage's own object, which then
								// holds the generated id used by the usage row.
								getHelper().getPhoneNumberDao().create(pUsage.getPhoneNumber());
							}
							else
							{
								// An existing row with the same number replaces the reference, so
								// one number never gets two rows.
								pUsage.setPhoneNumber(number);
							}
						}
					
					//////////////////////////
					// Save the usage
					//////////////////////////
					
						final int rowsCreated = getHelper().getUsageDao().create(pUsage);
		
						// Success means exactly one row was inserted.
						usageCreated = (rowsCreated == 1);
					
						Log.format("<--> createUsage(%s)", pUsage.toString());
					    // Runs after every create that did not throw, whatever row count create
					    // returned.
					    getHelper().onUsageChanged(pUsage);
				}
				catch (SQLException e)
				{
					Log.e("PersistentStoreManager",
							Log.format("<--> createUsage(error [%s], cause [%s])",
									e.getMessage(), getErrorCauseMessage(e)));
				}
		
			//////////////////////////
			// Return a flag indicating success or failure
			//////////////////////////
		
				return usageCreated;
		}
		
		
		@Override
		public boolean updateUsage(Usage pUsage)
		{
			boolean usageUpdated = false;
			
			//////////////////////////
			// Don't update the usage if the terms have not been accepted
			//////////////////////////
			
				if(checkTermsAccepted() == false)
				{
					// Nothing is updated before terms are accepted.
					return false;
				}
			
			//////////////////////////
			// Update the usage entry in the DB.
			//////////////////////////
			
				try
				{
					final int rowsModified = getHelper().getUsageDao().update(pUsage);
		
					// Zero modified rows (no row with this id) reports failure.
					usageUpdated = (rowsModified == 1);
					
					Log.format("<--> updateUsage(%s)", pUsage.toString());
					// Runs after every update that did not throw, including one that modified no
					// rows.
					getHelper().onUsageChanged(pUsage);
				}
				catch (SQLException e)
				{
					Log.e("PersistentStoreManager",
							Log.format("<--> updateUsage(error [%s], cause [%s])",
									e.getMessage(), getErrorCauseMessage(e)));
				}
		
			//////////////////////////
			// Return a flag indicating success or failure
			//////////////////////////
		
				return usageUpdated;
		}
		
		
		
		/**
		 * Reads the terms of use acceptance from the database once, falling back
		 * to the EULA acceptance stored in the shared preferences.
		 * 
		 * @return true if the terms of use have been accepted
		 */
		public final boolean checkTermsAccepted()
		{
			//////////////////////////
			// Read Terms_Of_Use_Accepted once
			//////////////////////////
			if(this.enabled == null)
			{
				String value = this.fetchPersistentContextAsString("terms_of_use_accepted", "");
				// Only an empty value or "0" counts as not accepted. The result is cached in
				// enabled, so the database is read once per instance.
				this.enabled = StringUtil.isNotEmpty(value) && !"0".equals(value);
				
				if (this.enabled == false)
				{
					// Fallback for acceptance recorded in the "firststart" shared preferences.
					// Only a stored value of 2 counts. Both persistent context keys are written
					// before the check-in, so later reads succeed through the database path.
					if (engine.getContext().getApplicationContext().getSharedPreferences("firststart", 0).getInt("eula.accepted", -1) == 2)
					{
						this.updatePersistentContext("terms_of_use_accepted", "7.8.5-MDM-1710191549");
						this.updatePersistentContext("reporter_enabled", "1");
						engine.getReporter().checkIn(CheckInReasonEnum.TosAccepted, false);
						this.enabled = true;
					}
				}
			}
			
			// enabled is always set by this point, so unboxing cannot see null.
			return this.enabled;
		}
		
		@Override
		public Date fetchEarliestUsageDate(final List<PlanConfig> planConfigs,
				final UsageCategoryEnum category, final boolean skipNullLocation)
		{
			long timestamp = 0l;
		
			//////////////////////////
			// Query for usage that matches the filter criteria
			//////////////////////////
		
				try
				{
					final Dao<Usage, Integer> usageQueryBuilder = getHelper().getUsageDao();
					final QueryBuilder<Usage, Integer> builder;
					final Where<Usage, Integer> where;
					
					/////////////////////////////
					// Build query
					/////////////////////////////
					
						builder = usageQueryBuilder.queryBuilder();
						
						where = builder.where();
						
						// Location rows count only when location_id is non-null and above 0.
						if (skipNullLocation)
						{
							where.and(
									where.in("plan_config_id", planConfigs),
									where.and(
									  where.eq("usage_category", category),
									  where.isNotNull("location_id"),
									  where.gt("location_id", 0)
									  ));
						}
						else
						{
							where.in("plan_config_id", planConfigs);
							
							where.and().eq("usage_category", category);
						}
						
						/////////////////////////////
						// 	Add "SELECT MIN(Timestamp)" to the query
						/////////////////////////////
							
							builder.selectRaw("MIN(timestamp)");
		        		
		        	/////////////////////////////
		        	// Perform the query and get the timestamp
		        	// the result of the query is 'String[]' because of the 'selectRaw'
		        	/////////////////////////////
		        		
		    			final String[] bundle = usageQueryBuilder.queryRaw(builder.prepareStatementString()).getFirstResult();
		    			
		    			// MIN over no matching rows yields a null column, so timestamp stays 0 and
		    			// the method returns the epoch. An error also returns the epoch.
		    			if ((bundle != null) && (bundle[0] != null))
		    			{
    						timestamp = Long.parseLong(bundle[0]);
		    			}

		    	//////////////////////////
		    	// Log the result of the query
		    	//////////////////////////
		    	
			    	Log.format("<--> fetchEarliestUsageDate(%s => [%d])",
			    			String.valueOf(skipNullLocation), timestamp);
				}
				catch (SQLException e)
				{
					Log.e("PersistentStoreManager",
							Log.format("<--> fetchEarliestUsageDate(error [%s])",
									e.getMessage()));
				}
			
			return new Date(timestamp);
		}
		
		@Override
		public long fetchLastUsageDatePriorToTime(final UsageCategoryEnum category, final long time)
		{
			long timestamp = 0l;
		
			try
			{
				final Dao<Usage, ? extends Object> usageQueryBuilder = getHelper().getUsageDao();
				final QueryBuilder<Usage, ? extends Object> builder;
				final Where<Usage, ? extends Object> where;
				
				/////////////////////////////
				// Build query
				/////////////////////////////
				
					builder = usageQueryBuilder.queryBuilder();
					
					where = builder.where();
					
					where.eq("usage_category", category);
					
					where.and().lt("timestamp", new Date(time));
					
					
					/////////////////////////////
					// 	Add "SELECT MAX(Timestamp)" to the query
					/////////////////////////////
						
						builder.selectRaw("MAX(timestamp)");
	        		
	        	/////////////////////////////
	        	// Perform the query and get the timestamp
	        	// the result of the query is 'String[]' because of the 'selectRaw'
	        	/////////////////////////////
	        		
	    			final String[] bundle = usageQueryBuilder.queryRaw(builder.prepareStatementString()).getFirstResult();
	    			
	    			// With no earlier usage of the category, MAX is null and 0 is returned. The
	    			// bound is strict, so a row exactly at time is excluded.
	    			if ((bundle != null) && (bundle[0] != null))
	    			{
						timestamp = Long.parseLong(bundle[0]);
	    			}

	    	//////////////////////////
	    	// Log the result of the query
	    	//////////////////////////
	    	
		    	Log.format("<--> fetchLastUsageDatePriorToTime(%s => [%d])",
		    			String.valueOf(time), timestamp);
			}
			catch (SQLException e)
			{
				Log.e("PersistentStoreManager",
						Log.format("<--> fetchLastUsageDatePriorToTime(error [%s])",
								e.getMessage()));
			}
		
			return timestamp;
		}
	
		@Override
		public long fetchTotalUsage(long pStartTimestamp, long pEndTimestamp, List<PlanConfig> pPlans, UsageFilterEnum pFilter,
				UsageCategoryEnum pUsageCategory)
		{
			long total = 0;
			
			// Stays null on a cache miss and for every category other than Data. The log uses it
			// to report whether the cache answered.
			Long cachedTotal = null;
		
			//////////////////////////
			// Query for totals that match the filter criteria.
			//////////////////////////
		
				try
				{
					//////////////////////////
					// Query the cache
					//////////////////////////
					
						if (pUsageCategory == UsageCategoryEnum.Data)
						{
							// Only Data totals are read from or written to the cache.
							cachedTotal = getHelper().getCachedTotalUsage(
									pStartTimestamp, pEndTimestamp, pPlans, pFilter);
						}
						
						if (cachedTotal != null)
						{
							total = cachedTotal.longValue();
						}
						else
						{
								/////////////////////////////
								// If the data didn't come from the cache then query
								/////////////////////////////
						
									final Dao<Usage, ? extends Object> usageQueryBuilder = getHelper().getUsageDao();
						
									final StringBuilder sb = new StringBuilder();
									
								/////////////////////////////
								// SELECT
								/////////////////////////////
								
									sb.append("SELECT ");
									
									if (UsageCategoryEnum.Voice.equals(pUsageCategory))
									{
										// Voice totals divide each row by 60 and round up before
										// summing. With integer inputs any remainder is at least
										// 1/60, which is above 0.01, so a partial unit always
										// counts in full: 61 gives 2.007 and casts to 2, 60 gives
										// 1.99 and casts to 1, and 0 gives 0.99 and casts to 0.
										sb.append("SUM(CAST(u."); sb.append("ingress_usage"); sb.append(" / 60.0 + 0.99 as integer)) as ingress, ");
										sb.append("SUM(CAST(u."); sb.append("egress_usage"); sb.append(" / 60.0 + 0.99 as integer)) as egress ");
									}
									else
									{
										sb.append("SUM(u."); sb.append("ingress_usage"); sb.append(") as ingress, ");
										sb.append("SUM(u."); sb.append("egress_usage"); sb.append(") as egress ");
									}
									
								/////////////////////////////
								// FROM
								/////////////////////////////
								
									sb.append("FROM ");
									sb.append("usage as u"); sb.append(" ");
									sb.append("WHERE ");
									
									//////////////////////////
									// Filter on Usage:
									// 1.) Category
									// 2.) Wi-Fi exclusions
									//////////////////////////
						
										if (pUsageCategory == UsageCategoryEnum.Message)
										{
											// Message has no stored category of its own, so it
											// matches both Mms and Sms ordinals. This branch does
											// not apply usageFilterClause.
											sb.append("(u."); sb.append("usage_category"); sb.append(" = "); sb.append(UsageCategoryEnum.Mms.ordinal()); sb.append(" ");
											sb.append("OR u."); sb.append("usage_category"); sb.append(" = "); sb.append(UsageCategoryEnum.Sms.ordinal()); sb.append(")");
										}
										else
										{
											// Categories are stored and compared as enum ordinals,
											// so reordering UsageCategoryEnum changes which stored
											// rows every query matches.
											sb.append("u."); sb.append("usage_category"); sb.append(" = "); sb.append(pUsageCategory.ordinal());
											
											sb.append(usageFilterClause(pFilter));
										}
										
									//////////////////////////
									// Filter on Usage's date range
									//////////////////////////
						
										sb.append(" AND ");
										sb.append("u."); sb.append("timestamp"); sb.append(" >= "); sb.append(pStartTimestamp); sb.append(" ");
										// The range is half-open, start inclusive and end
										// exclusive, so adjacent ranges never count a row twice.
										sb.append("AND u."); sb.append("timestamp"); sb.append(" < "); sb.append(pEndTimestamp); sb.append(" ");
						
									//////////////////////////
									// Filter on Usage List of Plans
									//////////////////////////
						
										sb.append("AND ");
										sb.append(planConfigFilterClause("u.plan_config_id", pPlans, false));
						
							/////////////////////////////
							// Perform the query and validate the results
							/////////////////////////////
									
									final String[] result = usageQueryBuilder.queryRaw(sb.toString()).getFirstResult();
									
									if (result != null)
									{
										// SUM over no rows yields nulls, so the total stays 0. For
										// Data that 0 is cached as well.
										if (result[0] != null && result[1] != null)
										{
											total += Long.parseLong(result[0]);
											total += Long.parseLong(result[1]);
										}
									}
							
							/////////////////////////////
							// Add the result to the cache
							/////////////////////////////
							
								if (pUsageCategory == UsageCategoryEnum.Data)
								{
									final PersistentStoreHelper storeHelper = getHelper();
									
									// The cacheEnabled check and the put happen under the cache
									// lock. The key uses the same four arguments as the lookup, so
									// later identical calls hit the cache.
									synchronized (storeHelper.totalUsageCache)
									{
										if (storeHelper.cacheEnabled)
										{
											final CacheKey key = new PlanRangeKey(
													pStartTimestamp, pEndTimestamp, pPlans, pFilter);
											
											storeHelper.totalUsageCache.put(key, total);
											
											Log.format("cacheTotalUsage(%s => %d", key.description, total);
										}
									}
								}
						}

					//////////////////////////
					// Log the query results
					//////////////////////////
					
						Log.format("<--> fetchTotalUsage(%d,%d,%s => [%d], Cache [%s])",
								pStartTimestamp, pEndTimestamp, joinPlanConfigIds(pPlans), total,
								String.valueOf(cachedTotal != null));
				}
				catch (SQLException e)
				{
					Log.e("PersistentStoreManager",
							Log.format("<--> fetchTotalUsage(error [%s])",
									e.getMessage()));
				}
		
			//////////////////////////
			// Return the total
			//////////////////////////
		
				return total;
		}
		
	// ***********************
	// Raw usage queries
	// ***********************
		
		@Override
		public List<Usage> fetchRawUsage(final long pStartTimestamp, final long pEndTimestamp, final List<PlanConfig> pPlans,
				final UsageCategoryEnum pUsageCategory, final boolean requireLocation, final UsageFilterEnum filter,
				final boolean anyOfPlans)
		{
			// The ids are queried first, and each row is then loaded by id.
			List<Usage> list = new ArrayList<Usage>();
		
			//////////////////////////
			// Query for Usage entries that match the filter criteria.
			// Only the IDs are returned and the rows are then queried
			// one-by-one by their id.
			//////////////////////////
		
				try
				{
					///////////////////////////////
					// Query for the list of Usage IDs
					///////////////////////////////
							
						final StringBuilder sb = new StringBuilder();
						
						// SELECT
							sb.append("SELECT ");
							sb.append("id ");
							
						//////////////////////////
						// FROM
						//////////////////////////
							sb.append("FROM "); sb.append("usage"); sb.append(" ");
							
						//////////////////////////
						// WHERE
						//////////////////////////
							sb.append("WHERE ");
							sb.append("usage_category"); sb.append(" = "); sb.append(pUsageCategory.ordinal());
							
							if (pUsageCategory == UsageCategoryEnum.FaceTime)
							{
								sb.append(" AND ");
								sb.append("ingress_usage"); sb.append(" > 0");
							
									sb.append(" AND ");
									// FaceTime rows are placed in the range by timestamp +
									// ingress_usage instead of timestamp alone. Rows with no
									// ingress are dropped first.
									sb.append("timestamp"); sb.append(" + "); sb.append("ingress_usage"); sb.append(" >= "); sb.append(pStartTimestamp); sb.append(" ");
									sb.append("AND "); sb.append("timestamp"); sb.append(" + "); sb.append("ingress_usage"); sb.append(" < "); sb.append(pEndTimestamp); sb.append(" ");
							}
							else
							{
								sb.append(" AND ");
								sb.append("timestamp"); sb.append(" >= "); sb.append(pStartTimestamp); sb.append(" ");
								sb.append("AND "); sb.append("timestamp"); sb.append(" < "); sb.append(pEndTimestamp); sb.append(" ");
							}
								
							// Filter on Usage List of Plans
								sb.append("AND ");
								// anyOfPlans is passed through only here. The other queries always
								// pass false.
								sb.append(planConfigFilterClause("plan_config_id", pPlans, anyOfPlans));
								
							if (requireLocation)
							{
								sb.append(" AND ");
								// Rows with no location are stored either as null or as -1, so
								// both are excluded.
								sb.append("location_id"); sb.append(" IS NOT NULL AND "); sb.append("location_id"); sb.append(" != -1");
							}
								
					///////////////////////////////
					// Execute the query. The converter needs access to the Usage
					// Dao in order to instantiate the row's Usage object.
					///////////////////////////////
						
						final String sql = sb.toString();
							
						list.addAll(
								getHelper().getUsageDao().queryRaw(
										sql,
										new RawRowMapper<Usage>()
										{
											public Usage mapRow(String[] columnNames, String[] resultColumns) throws SQLException
											{
												// Each result row costs one additional queryForId
												// call.
												final Usage row =
													getHelper().getUsageDao().queryForId(Integer.valueOf(resultColumns[0]));
												
												return row;
											}
										}
										).getResults()
								);
					
					//////////////////////////
					// Log the query results
					//////////////////////////
					
						Log.format("<--> fetchRawUsage(%d,%d,%s,%s,%s => [%d])",
								pStartTimestamp, pEndTimestamp, joinPlanConfigIds(pPlans),
								pUsageCategory.name(), String.valueOf(requireLocation),
								list.size());
				}
				catch (SQLException e)
				{
					Log.e("PersistentStoreManager",
							Log.format("<--> fetchRawUsage(error [%s])",
									e.getMessage()));
				}
				catch (Exception e)
				{
					Log.e("PersistentStoreManager",
						Log.format("<--> fetchRawUsage(error [%s])",
								e.getMessage()));
					
					// Any non-SQL failure returns an empty list rather than a partial one.
					list = new ArrayList<Usage>();
				}
		
			//////////////////////////
			// Return the list
			//////////////////////////
		
				return list;
		}
		
		@Override
		public List<Usage> fetchBucketedUsage(final long pStartTimestamp, final long pEndTimestamp, final List<PlanConfig> pPlans, IntervalTypeEnum pBucketType, int pBucketSize, UsageFilterEnum pFilter)
		{
			List<Usage> list = new ArrayList<Usage>();
		
			//////////////////////////
			// Query for usage that matches the filter criteria.
			//////////////////////////
		
				try
				{
					//////////////////////////
					// Calculate the bucket that each Usage entry falls into using
					// the following formula:
					//		{timestamp} - (({timestamp} + {offset})%{bucketSize})
					// 
					// The {offset} is derived from the start timestamp so that the
					// buckets line up with the time zone offset.
					//////////////////////////
		
						final long tzAroundUtc		 			= getTimeZoneOffset(pStartTimestamp);
						final long clampedTimestampOffset 		= intervalToMillis(pBucketType, pBucketSize);
						
						// Bucket start is timestamp - ((timestamp + offset) % size). With offset 0
						// and size 3600000, a timestamp of 7200500 maps to 7200000. A non-zero
						// offset moves the bucket edges to where timestamp + offset is a multiple
						// of size. The offset comes from the start timestamp only and is applied
						// to every row. "%%" produces a literal modulo sign in the format.
						final String clampedTimestampRawSql = English.format(
								"(u.timestamp - ((u.timestamp + %d)  %% %d))",
								tzAroundUtc, clampedTimestampOffset);
					
					/////////////////////////////
					// Query for usage that matches the filter criteria.
					/////////////////////////////
		
						final Dao<Usage, ? extends Object> usageQueryBuilder = getHelper().getUsageDao();
					
						
						final StringBuilder sb = new StringBuilder();
						
						/////////////////////////////
						// SELECT
						// 	- The usage's Timestamp minus the clamped timestamp which gives you the 'bucketed' Timestamp
						//  - The Ingress usage
						//  - The Egress usage
						/////////////////////////////
						
							sb.append("SELECT ");
							sb.append(clampedTimestampRawSql); sb.append(" as clamped_timestamp, ");
							sb.append("SUM(u.ingress_usage) as ingress, ");
							sb.append("SUM(u.egress_usage) as egress ");
							
						/////////////////////////////
						// FROM
						/////////////////////////////
						
							sb.append("FROM ");
							sb.append("usage as u"); sb.append(" ");
							sb.append("WHERE ");
							
							/////////////////////////////
							// Filter on Usage:
							// 1.) Category
							// 2.) Wi-Fi exclusions
							///////////////////////////// 
							
								sb.append("u."); sb.append("usage_category"); sb.append(" = "); sb.append(UsageCategoryEnum.Data.ordinal());
								
							/////////////////////////////
							// Filter on Usage's date range
							/////////////////////////////
								
								sb.append(" AND ");
								sb.append("u."); sb.append("timestamp"); sb.append(" >= "); sb.append(pStartTimestamp); sb.append(" ");
								sb.append("AND u."); sb.append("timestamp"); sb.append(" < "); sb.append(pEndTimestamp); sb.append(" ");
							
							/////////////////////////////
							// Filter on Usage List of Plans
							/////////////////////////////
									
								sb.append("AND ");
								sb.append(planConfigFilterClause("u.plan_config_id", pPlans, false));
								
								sb.append(usageFilterClause(pFilter));
								
							/////////////////////////////
							// 	Add GROUP BY clamped_timestamp
							/////////////////////////////
		        		
		        				sb.append(" GROUP BY clamped_timestamp");
		        				
		        	/////////////////////////////
		        	// Perform the query and use the converter to marshal each
		        	// raw row to a single result bean (Usage).
		        	/////////////////////////////
		        		
		        			final String sql = sb.toString();
		        			
							
							list.addAll(
									usageQueryBuilder.queryRaw(
											sql,
											new RawRowMapper<Usage>()
											{
													public Usage mapRow(String[] columnNames, String[] resultColumns)
													{
														////////////////////////
														// Temporarily store the row in a first class entity
														////////////////////////
														
															final Usage row = new Usage();
															
															// Column order follows the SELECT:
															// clamped_timestamp, then ingress, then egress.
															row.setUsageTimestamp(new Date(Long.valueOf(resultColumns[0])));
															row.setUsageCategory(UsageCategoryEnum.Data);
															// Only the first plan is attached, or null for an
															// empty plan list, even when several plans were
															// summed.
															row.setPlanConfig(pPlans.size() > 0 ? pPlans.get(0) : null);
															row.setIngressUsage(Long.valueOf(resultColumns[1]));
															row.setEgressUsage(Long.valueOf(resultColumns[2]));
															
														return row;
													}
											}
											).getResults()
									);
									
					/////////////////////////////
					// Log the query results
					/////////////////////////////

				    	Log.format("<--> fetchBucketedUsage(%d,%d,%s,%s,%d => [%d]",
				    			pStartTimestamp, pEndTimestamp, joinPlanConfigIds(pPlans),
				    			pBucketType.name(), pBucketSize, list.size());
				}
				catch (SQLException e)
				{
					Log.e("PersistentStoreManager",
							Log.format("<--> fetchBucketedUsage(error [%s])",
									e.getMessage()));
				}
		
			//////////////////////////
			// Return the list
			//////////////////////////
		
				return list;
		}
		
	// ***********************
	// App usage queries
	// ***********************
		
		
		@Override
		public List<Usage> fetchAppUsage(long pStartTimestamp, long pEndTimestamp, List<PlanConfig> pPlans, boolean isOnline, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilterEnum)
		{
			List<Usage> result = new ArrayList<Usage>();
			
			// Only Data and FaceTime are answered. Every other category returns an empty list.
			switch (usageCategory)
			{
				case Data:
					result = fetchAppDataUsage2(pStartTimestamp, pEndTimestamp, pPlans, isOnline, usageFilterEnum);
					break;
					
				case FaceTime:
					result = fetchAppFaceTimeUsage2(pStartTimestamp, pEndTimestamp, pPlans);
					break;
					
				default:
					break;
			}
			
			return result;
		}
		
	// ***********************
	// App usage in region queries
	// ***********************
		
		@Override
		public List<Usage> fetchAppUsageInRegion(final long startTimestamp, final long endTimestamp, final List<PlanConfig> plans, final boolean stripAppVersion, final UsageFilterEnum usageFilterEnum)
		{
			
			final List<Usage> list = new ArrayList<Usage>();
			
			//////////////////////////
			// Query for usage that matches the filter criteria.
			//////////////////////////
		
				try
				{
					/////////////////////////////
					// Query for usage that matches the filter criteria.
					/////////////////////////////
						
						final StringBuilder sb = new StringBuilder();
						
						/////////////////////////////
						// SELECT
						//  - The ingress usage
						//  - The egress usage
						//  - The app version id
						//  - The location id
						/////////////////////////////
						
							sb.append("SELECT ");
							sb.append("SUM(u.ingress_usage), ");
							sb.append("SUM(u.egress_usage), ");
							sb.append("u.app_version_id, ");
							sb.append("u.location_id ");
							
						/////////////////////////////
						// FROM
						/////////////////////////////
						
							sb.append("FROM ");
							sb.append("usage as u"); sb.append(" ");
							
							sb.append("WHERE ");
							
							/////////////////////////////
							// Filter on Usage:
							// 1.) Category
							// 2.) Wi-Fi exclusions
							 
							
								sb.append("u."); sb.append("usage_category"); sb.append(" = "); sb.append(UsageCategoryEnum.Data.ordinal());
								
							/////////////////////////////
							// Filter on Usage being tied to an AppVersion and a Location
							/////////////////////////////
								
								sb.append(" AND ");
								// The WHERE clause guarantees app_version_id is non-null, so
								// column 2 parses as an integer when it is read.
								sb.append("u."); sb.append("app_version_id"); sb.append(" IS NOT NULL");
								
								sb.append(" AND ");
								// Rows with no location are stored either as null or as -1, so
								// both are excluded. This also guarantees column 3 parses as an
								// integer.
								sb.append("u."); sb.append("location_id"); sb.append(" IS NOT NULL AND "); sb.append("u."); sb.append("location_id"); sb.append(" != -1");
								
							/////////////////////////////
							// Filter on Usage's date range
							/////////////////////////////
								
								sb.append(" AND ");
								sb.append("u."); sb.append("timestamp"); sb.append(" >= "); sb.append(startTimestamp); sb.append(" ");
								sb.append("AND u."); sb.append("timestamp"); sb.append(" < "); sb.append(endTimestamp); sb.append(" ");
							
							/////////////////////////////
							// Filter on Usage List of Plans
							/////////////////////////////
									
								sb.append("AND ");
								sb.append(planConfigFilterClause("u.plan_config_id", plans, false));
								
								sb.append(usageFilterClause(usageFilterEnum));
		                
		                	/////////////////////////////
		                	// Add GROUP BY for each location, plus app version unless it is stripped
		                	/////////////////////////////
		                		
		                		 sb.append(" GROUP BY u."); 
		                		 sb.append("location_id");
		                		 
		                		 // When stripAppVersion is set, rows group by location only, and
		                		 // column 2 is never read.
		                		 if(!stripAppVersion)
		                		 {
		                		 sb.append(", u."); 
		                		 sb.append("app_version_id");
		                		 }
		        		
		        	/////////////////////////////
		        	// Convert the raw Usage result to 'Usage' bean
		        	/////////////////////////////
		        		
		        			final String sql = sb.toString();
		        			
		        			// Per-query lookup caches, so each AppVersion or Location id is loaded
		        			// at most once. The AppVersion map is null when stripped and is only
		        			// used under !stripAppVersion.
		        			final Map<Integer, AppVersion> appVersionMap = stripAppVersion ? null : new HashMap<Integer, AppVersion>();
		        			final Map<Integer, Location> locationMap = new HashMap<Integer, Location>();
							
							list.addAll(
									getHelper().getUsageDao().queryRaw(
											sql,
											new RawRowMapper<Usage>()
											{
													// Each row sums the whole range, so its timestamp is
													// the range start and its plan is the first plan, or
													// null for an empty plan list.
													public Usage mapRow(String[] columnNames, String[] resultColumns) throws SQLException
													{
														////////////////////////
														// Temporarily store the row in a first class entity
														////////////////////////
															final Usage row = new Usage();
															
														/////////////////////////////
														// Set the properties of the usage instance and return it
														/////////////////////////////
														
															row.setUsageTimestamp(new Date(startTimestamp));
															row.setUsageCategory(UsageCategoryEnum.Data);
															row.setPlanConfig(plans.size() > 0 ? plans.get(0) : null);
															row.setIngressUsage(Long.valueOf(resultColumns[0]));
															row.setEgressUsage(Long.valueOf(resultColumns[1]));
															
															if (!stripAppVersion)
															{
																final int key = Integer.valueOf(resultColumns[2]);
																
																AppVersion value = appVersionMap.get(key);
																
																if (value == null)
																{
																	value = getHelper().getAppVersionDao().queryForId(key);
																	appVersionMap.put(key, value);
																}
																
																row.setAppVersion(value);
															}
															
															// Column 3 is location_id, which the WHERE clause
															// keeps non-null and not -1.
															final int key = Integer.valueOf(resultColumns[3]);
																
															Location value = locationMap.get(key);
															
															if (value == null)
															{
																value = getHelper().getLocationDao().queryForId(key);
																locationMap.put(key, value);
															}
															
															row.setLocation(value);
															
														return row;
													}
											}
											).getResults()
									);
									
					/////////////////////////////
					// Log the query results
					/////////////////////////////

				    	Log.format("<--> fetchUsageInRegion(%d,%d,%s,%s => [%d]",
				    			startTimestamp, endTimestamp, joinPlanConfigIds(plans),
				    			String.valueOf(stripAppVersion), list.size());
				}
				catch (SQLException e)
				{
					Log.e("PersistentStoreManager",
							Log.format("<--> fetchUsageInRegion(error [%s])",
									e.getMessage()));
				}
		
			return list;
		}
		
		
}
