package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PersistentContext;
import com.velnovel.android.da.common.sdk.entities.PhoneNumber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.planRecommender.RecommenderUsage;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.service.engine.persistentStore.entities.LegacyUsageItem;

import java.util.Date;
import java.util.List;

/**
 * Store contract for usage rows. Range queries take start and end moments as long, except
 * fetchTelephonyUsage and fetchFirstUsageMoment, which take Date.
 */
public interface IUsage {
	public boolean createUsage(Usage usage);
	public boolean updateUsage(Usage usage);
	
	/*
	 * This method performs a bucketed query on the voice usage.
	 */
	public List<Usage> fetchBucketedVoiceUsage(long startDate, long endDate, IntervalTypeEnum intervalType, int intervalValue);
	
	/*
	 * This method also performs a bucketed query on the usage table. It determines what category (or categories) of usage to be included in the bucket
	 * via the VarArgs parameter.
	 * If the PhoneNumber argument is not null, it effectively acts as a filter on the data.
	 */
	public List<Usage> fetchBucketedTelephonyUsage(long startDate, long endDate, IntervalTypeEnum intervalType, int intervalValue, PhoneNumber phoneNumber, UsageCategoryEnum... categories);
	
	/*
	 * This method returns the sum of usage over a given time period, applicable plan configs and filter
	 */
	public long fetchTotalUsage(long startMoment, long endMoment, List<PlanConfig> planConfigs, UsageFilterEnum usageFilter, UsageCategoryEnum usageCategory);
	
	/* This method returns the list of usage items in a region.  */
	public List<Usage> fetchAppUsageInRegion(long startDate, long endDate, List<PlanConfig> planConfigs, boolean exactAlarmSupported, UsageFilterEnum usageFilter);

	/*
	 * This method performs a bucketed query on the usage table.
	 */
	public List<Usage> fetchBucketedUsage(long startMoment, long endMoment, List<PlanConfig> planConfigs, IntervalTypeEnum intervalType, int intervalValue, UsageFilterEnum usageFilter);
	
	/*
	 * This method returns the the list of usage by app
	 */
	public List<Usage> fetchAppUsage(long startDate, long endDate, List<PlanConfig> planConfigs, boolean exactAlarmSupported, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter);
	
	/* This method returns the raw list of usage  */
	public List<Usage> fetchRawUsage(long lStartMoment, long lEndMoment, List<PlanConfig> planConfigs, UsageCategoryEnum usageCategoryEnum, boolean exactAlarmSupported, UsageFilterEnum usageFilter, boolean roamingIncluded);

	/*
	 * This method returns all telephony-related usage.
	 */
	public List<Usage> fetchAllTelephonyUsage();
	
	/*
	 * Returns the data usage within the date range for reporting.
	 */
	public List<Usage> fetchDataUsageForReporting(long lStartMoment, long lEndMoment);
	
	/**
	 * Returns rows shaped for the plan recommender, limited to the given app ids.
	 */
	public List<RecommenderUsage> getDataUsageCursorForPlanRecommendation(long startDate, long endDate, List<String> appIdArgs);

	/**
	 * Telephony counterpart of the recommender query, bucketed by intervalValue for a single
	 * category.
	 */
	public List<RecommenderUsage> getTelephonyUsageCursorForPlanRecommendation(long startDate, long endDate, int intervalValue, UsageCategoryEnum category);
	
	/**
	 * Date-based telephony query. The two flags select which call directions are included, and
	 * categories may name several usage kinds at once.
	 */
	public List<Usage> fetchTelephonyUsage(Date startDate, Date endDate, boolean includeInbound, boolean includeOutbound, PhoneNumber phoneNumberFilter, UsageCategoryEnum... categories);

	public List<Usage> fetchAppDaysRunningForReporting(long lStartMoment, long lEndMoment);
	
	public int fetchAppOpenCountsForUid(long uid, long appScreenSessionBegin, long appScreenSessionEnd);
	
	public long fetchFirstUsageMoment(Date sessionDate);
	
	public Date fetchEarliestUsageDate(List<PlanConfig> planConfigs, UsageCategoryEnum category, boolean exactAlarmSupported);
		
	/**
	 * Bulk import of legacy rows into the given context. The single boolean reports on the whole
	 * list.
	 */
	public boolean importLegacyUsageData(List<LegacyUsageItem> legacyUsage, PersistentContext context);

	/**
	 * Looks back from lMoment within one category and returns a moment as long, not a Date.
	 */
	public long fetchLastUsageDatePriorToTime(UsageCategoryEnum usageCategory, long lMoment);

	/**
	 * Takes the SDK IPlanConfig interface rather than the PlanConfig entity used by the other
	 * queries.
	 */
	public long fetchMonthlyAverageUsage(IPlanConfig iPlanConfig, UsageCategoryEnum usageCategory);
}
