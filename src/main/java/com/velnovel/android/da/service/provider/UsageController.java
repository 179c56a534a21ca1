package com.velnovel.android.da.service.provider;

import android.content.ContentResolver;
import android.content.Context;

import com.velnovel.android.da.common.sdk.entities.GeoRegion;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that read usage from the persistent store and merge records by time bucket, by
 * app UID or by location.
 */
public class UsageController extends BaseController {
	private static final String TAG = UsageController.class.getSimpleName();
	/**
	 * Mask used to extract the lower order 32 bits.
	 */
	private static final long LOWER_MASK = 0x00000000FFFFFFFFL;
	
	/**
	 * Does nothing; always returns false.
	 */
	public static boolean flushUsage(ContentResolver cr) {
	    return false;
	}
	
	/**
	 * Fetches the raw data usage between startDate and endDate.
	 * 
	 * @param startDate	Start date of the request.
	 * @param endDate	Ending date of the request.
	 * @param planConfigs	List of the Plan configs for filtering the results.
	 * @param aUsageFilterEnum	The usage filter.
	 * @return	A list of all usage for the given duration. 
	 */
	public static List<Usage> fetchRawUsage(long startDate, long endDate, List<PlanConfig> planConfigs, UsageFilterEnum aUsageFilterEnum) {
		// Only the Data category is read; the two false flags are passed through unchanged.
		return PersistentStoreManager.getInstance().fetchRawUsage(
				startDate, 
				endDate,
				planConfigs,
				UsageCategoryEnum.Data,
				false,
				aUsageFilterEnum,
				false);
	}
	
	/**
	 * Fetches the data usage between startDate and endDate, bucketed by the interval type and count,
	 * keyed by the bucket timestamp.
	 * 
	 * @param startDate	Start date of the request.
	 * @param endDate	Ending date of the request.
	 * @param planConfigs	List of the Plan configs for filtering the results.
	 * @param intervalType	The interval type. 
	 * @param intervalCount	The interval count.
	 * @param clampDate	The clamp date (not used).
	 * @param aUsageFilterEnum	The usage filter.
	 * @return	The usage for the given duration, keyed by timestamp. 
	 */
	public static HashMap<Long, Usage> fetchUsage(long startDate, long endDate, List<PlanConfig> planConfigs, 
	                                                      IntervalTypeEnum intervalType, int intervalCount, 
	                                                      Date clampDate, UsageFilterEnum aUsageFilterEnum) {	
        // Records that share a bucket timestamp replace each other, so the last one wins.
        // clampDate is ignored here.
        HashMap<Long, Usage> usageHashMap = new HashMap<Long, Usage>();
        List<Usage> usageList = PersistentStoreManager.getInstance().fetchBucketedUsage(startDate, endDate, planConfigs, intervalType, intervalCount, aUsageFilterEnum);
        for (Usage usage : usageList) {
            usageHashMap.put(usage.getUsageTimestamp().getTime(), usage);
        }
        return usageHashMap;
	}
	
	/**
	 * Fetches the data usage between startDate and endDate aggregated per app.
	 * 
     * @param context   The context.
	 * @param startDate	Start date of the request.
	 * @param endDate	Ending date of the request.
	 * @param planConfigs	List of the Plan configs for filtering the results.
	 * @param includeIgnoredApps	Flag to include the data usage of ignored applications.
	 * @param intervalType	The interval type used to clamp the start date when no clamp date is given.
	 * @param intervalCount	The interval count used to clamp the start date when no clamp date is given.
	 * @param clampDate	The date used as key of the result; if null the clamped start date is used.
	 * @param aUsageFilterEnum	The usage filter.
	 * @return	The per-app usage list keyed by the clamp date. 
	 */
	public static HashMap<Long, List<Usage>> fetchAppUsage(Context context, long startDate, long endDate, List<PlanConfig> planConfigs, 
	                                                      boolean includeIgnoredApps, IntervalTypeEnum intervalType, int intervalCount, Date clampDate, UsageFilterEnum aUsageFilterEnum) {	

        // Update the localized os services display names
        updateLocalizedOSServicesDisplayName(context);
        
        List<Usage> unbucketedUsageList = PersistentStoreManager.getInstance().fetchAppUsage(startDate, endDate, planConfigs, includeIgnoredApps, UsageCategoryEnum.Data, aUsageFilterEnum);
        // A non-null clampDate becomes the result key as given, and intervalType and intervalCount
        // are then ignored.
        return getAppUsage(unbucketedUsageList, (clampDate != null) ? clampDate
                : TimeUtils.clampDateToIntervalBoundary(new Date(startDate), intervalType, intervalCount, clampDate, BoundaryTypeEnum.StartBoundary));
	}
    
    /**
     * Retrieve the voice usage bucketed by the given interval.
     * 
     * @return a {@link HashMap} of bucketed {@link Usage}s.
     */
	public static HashMap<Long, Usage> fetchVoiceUsage(long startDate, long endDate, IntervalTypeEnum chartIntervalType, int chartIntervalCount, UsageCategoryEnum ... mobileNetworks) {
        HashMap<Long, Usage> usageHashMap = new HashMap<Long, Usage>();
        // The result is keyed by bucket timestamp; a later record with the same timestamp replaces
        // an earlier one.
        List<Usage> usageList = PersistentStoreManager.getInstance().fetchBucketedVoiceUsage(startDate, endDate, chartIntervalType, chartIntervalCount);
        for (Usage usage : usageList) {
            usageHashMap.put(usage.getUsageTimestamp().getTime(), usage);
        }
        return usageHashMap;
	}
	
	/**
     * Get a list of {@link Usage} collection queried by location. The usage will be filtered to match the specified {@link PlanConfig}'s.
     * 
     * If the {@link GeoRegion} is null, the usage of every location is kept; otherwise only the usage inside the region.
     * 
     * @return the {@link List} of the ingress and egress usage aggregated per location and, unless
     * includeIgnoredApps is set, per application UID.
	 */
	public static List<Usage> fetchUsageInRegion(long startDate, long endDate, GeoRegion region, List<PlanConfig> planConfigs, 
                                                              boolean includeIgnoredApps, UsageFilterEnum aUsageFilterEnum) {
	    List<Usage> usageList = PersistentStoreManager.getInstance().fetchAppUsageInRegion(startDate,
                endDate,
                planConfigs,
                includeIgnoredApps,
                aUsageFilterEnum);        
	    return getLocationUsage(usageList, region, includeIgnoredApps);
	}
	
	/**
	 * Get the parameters based on the includeIgnoredApps flag and planConfig list.
	 */
	private static String[] getParameters(boolean includeIgnoredApps, List<PlanConfig> planConfigs) {
		// The order is the flag first, then the plan ids in list order. An empty plan list gives a
		// one-element array.
		List<String> parameters = new ArrayList<String>();
		
		parameters.add(String.valueOf(includeIgnoredApps));
		
		for (PlanConfig planConfig : planConfigs) {
			parameters.add(String.valueOf(planConfig.getId()));
		}
		return parameters.toArray(new String[parameters.size()]);
	}
	
	/**
	 * Get bucketed usage for the given list of usage and the interval type and count.
	 */
	private static HashMap<Long, Usage> getBucketedUsage(List<Usage> usageList, IntervalTypeEnum aIntervalType, int aIntervalCount, Date aClampDate) {
		// LinkedHashMap keeps the buckets in input order. A null or empty list gives an empty map.
		HashMap<Long, Usage> hashMap = new LinkedHashMap<Long, Usage>();
		if (usageList == null || usageList.size() <= 0)
		{
			return hashMap;
		}
		
		Usage preExisting;
		Date previousTimestamp = null, currentTimestamp = null;
		long groupingDuration = getGroupingDuration(aIntervalType, aIntervalCount);
		// Use each record usage timestamp 
		// see if usage for the same interval has already been added 
		// if yes update the existing value with the current one
		// else add a new entry to the linked hash map 
		for(Usage usage : usageList) {
			
			// Thread.interrupted() clears the flag. An interrupted run returns an empty map, never
			// a partial one.
			if (Thread.interrupted()) 
	        {
	            Log.format("Thread %s INTERRUPTED", Thread.currentThread().getName());
	            hashMap.clear();
	            break;
	        }
			
			// A new bucket start is taken only when at least groupingDuration ms have passed since
			// the current bucket start. For example, with a start of 10:00 and a one-hour
			// duration, a record at 10:30 joins the 10:00 bucket. The first record is compared
			// against 0.
			currentTimestamp = usage.getUsageTimestamp();
			// check if the number of milliseconds for the 
			// current usage timestamp has passed between the grouping duration calculated
			if((currentTimestamp.getTime() - (previousTimestamp == null ? 0 : previousTimestamp.getTime())) >= groupingDuration
					&& !(currentTimestamp.equals(previousTimestamp))) {
				previousTimestamp = TimeUtils.clampDateToIntervalBoundary(currentTimestamp, aIntervalType, aIntervalCount, aClampDate, BoundaryTypeEnum.StartBoundary);
			}
			
			// get usage (if any) for the previous timestamp 
			preExisting = hashMap.get(previousTimestamp.getTime());
			
			// if no preExisting value for the previous timestamp found 
			// add the current usage to the linked hash map using previous timestamp as key
			if(preExisting == null) { 
				// The first record of a bucket is itself stored and later records are added into
				// it, so the caller's Usage objects are modified.
				hashMap.put(previousTimestamp.getTime(), usage);
			} else {
				// update the preexisting usage with the current usage
				preExisting.addIngressUsage(usage.getIngressUsage());
				preExisting.addEgressUsage(usage.getEgressUsage());
			}
		}		
		
		return hashMap;
	}
	
	
	
	/**
	 * Return an aggregated list of per-app {@link Usage} records in {@link HashMap} form, keyed by the 
	 * given {@link Date} (for fetching this date use 
	 * {@link TimeUtils#clampDateToIntervalBoundary(Date, IntervalTypeEnum, int, Date, BoundaryTypeEnum)}).
	 */
	private static HashMap<Long, List<Usage>> getAppUsage(List<Usage> aUsageList, Date aDate) {
	    HashMap<Long, List<Usage>> appUsageList = new HashMap<Long, List<Usage>>();

		if (aUsageList == null || aUsageList.size() <= 0) {
		    return appUsageList;
		}

		Usage preExisting, current;
		List<Usage> innerUsage = new ArrayList<Usage>();
		LinkedHashMap<Integer, Usage> hashMap = new LinkedHashMap<Integer, Usage>();
		for (final Usage usage : aUsageList) {
			
			// An interrupt returns an empty map rather than partial totals.
			if (Thread.interrupted()) 
	        {
	            Log.format("Thread %s INTERRUPTED", Thread.currentThread().getName());
	            appUsageList.clear();
	            return appUsageList;
	        }
			
			// Records are merged per UID in first-seen order; the first record per UID is mutated
			// to hold the total.
			int id = BaseController.getUidForRecord(usage);
			// get pre existing usage for the UID
			preExisting = hashMap.get(id);
			 
			if (preExisting != null) {
				// update the preexisting usage with the current usage
				current = preExisting;
				current.addIngressUsage(usage.getIngressUsage());
				current.addEgressUsage(usage.getEgressUsage());
			}
			// no preexisting usage found for the current uid
			else {
				// add the usage to the linked hash map	
				hashMap.put(id, usage);
			}
		}
		for (Map.Entry<Integer, Usage> entry : hashMap.entrySet()) {
			// add Usage object to innerList
			innerUsage.add(entry.getValue());
		}
		// There is only one key: every app's total goes into a single list under aDate.
		appUsageList.put(aDate.getTime(), innerUsage);
		return appUsageList;
	}
	
	/**
	 * Merges records per location and UID. When isFilteringByPlans is true, the UID is taken as 0,
	 * so records merge per location only. Callers pass includeIgnoredApps here.
	 */
	private static List<Usage> getLocationUsage(List<Usage> aUsages, GeoRegion aGeoRegion, boolean isFilteringByPlans) {
		LinkedHashMap<Long, Usage> usageMap = new LinkedHashMap<Long, Usage>();
		boolean containsLocation = false;
		boolean isGeoFilteringRequired = false;
		
		// without a georegion every location is kept
		if (aGeoRegion == null) {
		    isGeoFilteringRequired = true;
		}
		List<Integer> tempLocationIdList = new ArrayList<Integer>();
		
		// Null or empty input gives a new empty list.
		if (aUsages == null || aUsages.size() <= 0) {
		    return new ArrayList<Usage>();
		}
		
		long hash;
		int locationId, userId;
		Usage currentUsage, storedUsage;
		for (final Usage usage : aUsages) {
			
			if (Thread.interrupted()) {
	            Log.format("Thread %s INTERRUPTED", Thread.currentThread().getName());
	            usageMap.clear();
	            break;
	        }
			
			// Every record must have a non-null location.
			locationId = usage.getLocation().getId();
			// skip records without a valid location id
			if(locationId == -1) {
				continue;
			}
			
			userId = (isFilteringByPlans ? 0 : BaseController.getUidForRecord(usage));
			
			// UID in the upper 32 bits, location id in the lower 32. The mask stops a negative id
			// from sign-extending over the UID bits. For example, UID 10057 (0x2749) and location
			// 5 give 0x0000274900000005.
			hash = (((long)userId) << 32) | (locationId & LOWER_MASK);
			
			// get pre existing usage for the location and UID
			storedUsage = usageMap.get(hash);
			if (storedUsage != null) {
				// update the preexisting usage with the current usage
				currentUsage = storedUsage;
				currentUsage.addIngressUsage(usage.getIngressUsage());
				currentUsage.addEgressUsage(usage.getEgressUsage());
			}
			// no preexisting usage found for the current location/uid
			else {
			    // with a georegion, check locations not yet known to be outside it; remember those outside
				if (!isGeoFilteringRequired && !tempLocationIdList.contains(locationId)) {
                    // Only locations found outside the region are cached. Locations inside it are
                    // tested again for each new UID key.
                    containsLocation = aGeoRegion.contains(usage.getLocation().getLatitude(), usage.getLocation().getLongitude());
                    if (!containsLocation) {
                        // not contained in the given region so remember it
                        tempLocationIdList.add(locationId);
                    }
                } else {
                    // True only when there is no region. A location already known to be outside
                    // gets false, so its usage is dropped.
                    containsLocation = isGeoFilteringRequired;
                }
				
				// if the location is to be kept
				if(containsLocation) {
					// so add the usage object to the map 
					// using the hash(location id+userId) as the key
						usageMap.put(hash, usage);
						// Logged once for every new key.
						Log.format("Key [%#016X]", hash);
				}
			}
		}
		
		// Values come back in the order each key was first seen.
		List<Usage> usages = new ArrayList<Usage>(usageMap.values());
		return usages;
	}
	
}
