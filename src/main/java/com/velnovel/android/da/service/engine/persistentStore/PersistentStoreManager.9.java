package com.velnovel.android.da.service.engine.persistentStore;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.velnovel.android.da.common.sdk.SuperApps;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PhoneNumber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanCostCalculation;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RecommendedPlanFilter;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.service.engine.common.interfaces.IStartable;
import com.velnovel.android.da.service.engine.common.interfaces.IStoppable;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEventTypeEnum;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Persistent store backed by ORMLite DAOs from the helper. The methods shown log SQL errors and
 * return a default value instead of throwing.
 */
public class PersistentStoreManager implements IStartable, IStoppable, IPersistentStore
{
    /**
     * Volatile, so a write to this reference is visible to other threads.
     */
    private static volatile PersistentStoreManager instance = null;

    public Boolean enabled;

    /**
     * The {@link PersistentStoreHelper} used for data access.
     */
    private PersistentStoreHelper helper = null;

    private static String buildRecommendedPlansSql(int fromPriority, int toPriority, boolean isMyPlan, boolean selectPlanBlob, RecommendedPlanFilter filter)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append("id").append(", ").append("plan_id").append(", ")
                .append("plan_name").append(", ").append("plan_price").append(", ")
                .append("carrier_logo").append(", ").append("carrier_name").append(", ")
                .append("cost").append(", ").append("data_limit").append(", ")
                .append("voice_limit").append(", ").append("text_limit").append(", ")
                .append("is_my_plan").append(", ").append("is_recommended").append(", ")
                .append("device_count").append(", ").append("recommended_priority");

        // The plan column is selected only on request, which keeps the row lighter when it is not
        // needed.
        if (selectPlanBlob)
            sb.append(", ").append("plan");

        sb.append(" FROM ").append("available_plan").append(" ");

        // Build the WHERE clause
        sb.append("WHERE (");

        sb.append("recommended_priority").append(" > ").append(0);

        // The priority range is applied only when it is valid, meaning from is at least 0 and to
        // is at least from. Otherwise all positive priorities are returned.
        if (fromPriority >= 0 && toPriority >= fromPriority)
        {
            sb.append(" AND ")
                    .append("recommended_priority").append(" >= ").append(fromPriority).append(" AND ")
                    .append("recommended_priority").append(" <= ").append(toPriority);
        }

        int lineLimit = filter == null ? 0 : filter.getMaxLines();
        // A max lines value of 0 means no device count limit.
        if (lineLimit != 0)
        {
            sb.append(" AND ")
                    .append("device_count").append(" <= ").append(lineLimit);
        }

        List<String> carrierFilters = filter == null ? null : filter.getCarriers();
        if (carrierFilters != null)
        {
            sb.append(" AND ").append("carrier_name").append(" NOT IN (");

            boolean isFirst = true;
            for (String carrier : carrierFilters)
            {
                if (isFirst)
                    isFirst = false;

                else
                    sb.append(", ");

                // Single quotes are doubled so that a carrier name containing an apostrophe stays
                // one SQL string literal.
                sb.append("'").append(carrier.replaceAll("'", "''")).append("'");
            }

            sb.append(") ");
        }

        sb.append(") ");

        // The OR sits outside the parenthesised group, so the user's own plan is returned
        // regardless of the priority, line or carrier filters. Otherwise it is explicitly
        // excluded.
        if (isMyPlan)
        {
            sb.append(" OR ")
                    .append("is_my_plan").append(" = 1");
        }

        else
        {
            sb.append(" AND ")
                    .append("is_my_plan").append(" <> 1");
        }

        // Build the ORDER clause
        sb.append(" ORDER BY ").append("recommended_priority");

        return sb.toString();
    }

    @Override
    public int fetchUnseenRecommendedPlanCount(RecommendedPlanFilter filter)
    {
        // Stays -1 when the query fails, which distinguishes an error from a count of 0.
        int count = -1;

        try
        {
            QueryBuilder<AvailablePlan, Integer> queryBuilder = getHelper().getAvailablePlanDao().queryBuilder();
            Where<AvailablePlan, Integer> where = queryBuilder.where().eq("is_recommended", true);

            // With a filter, carriers in the list and plans over the maximum line count are
            // excluded.
            if (filter != null)
                where.and().notIn("carrier_name", filter.getCarriers()).and().le("device_count", filter.getMaxLines());

            queryBuilder.setWhere(where);

            count = (int)queryBuilder.countOf();

            Log.format("<--> fetchUnseenRecommendedPlanCount([%d])", count);
        }

        catch (SQLException e)
        {
            Log.e("PersistentStoreManager", Log.format("<--> fetchUnseenRecommendedPlanCount(error [%s])", e.getMessage()));
        }

        return count;
    }

    @Override
    public void updateLastSeenAvailablePlanOrder()
    {
        try
        {
            // Copies each row's current priority into last_recommended_priority and clears
            // is_recommended on every row. After this, fetchUnseenRecommendedPlanCount counts 0
            // until rows are flagged again.
            String sql = String.format("UPDATE `%s` SET `%s` = `%s`, `%s` = 0", "available_plan",
                    "last_recommended_priority", "recommended_priority",
                    "is_recommended");

            getHelper().getAvailablePlanDao().updateRaw(sql);
        }

        catch (SQLException e)
        {
            Log.e("PersistentStoreManager", Log.format("<--> updateLastSeenAvailablePlanOrder(error [%s])", e.getMessage()));
        }
    }

    @Override
    public AvailablePlan fetchAvailablePlanByPlanId(String planId)
    {
        try
        {
            QueryBuilder<AvailablePlan, Integer> queryBuilder = getHelper().getAvailablePlanDao().queryBuilder();
            queryBuilder.where().eq("plan_id", planId);
            List<AvailablePlan> plans = queryBuilder.query();
            // If several rows share the plan id, the first returned is used. Returns null when
            // none match or on error.
            if (!plans.isEmpty())
            {
                return plans.get(0);
            }
        }
        catch (SQLException e)
        {
            Log.e("PersistentStoreManager", Log.format("<--> fetchAvailablePlanByPlanId(error [%s])", e.getMessage()));
        }

        return null;
    }

    @Override
    public List<String> fetchAllDistinctCarrierNames()
    {
        List<String> carriers = new ArrayList<String>();

        try
        {
            StringBuilder sb = new StringBuilder();
            // Uses the same positive-priority and not-my-plan conditions as the recommended plan
            // list, so the names match the selectable carriers.
            sb.append("SELECT DISTINCT ").append("carrier_name").append(" FROM ").append("available_plan").append(" ");
            sb.append("WHERE ").append("recommended_priority").append(" > ").append(0).append(" ");
            sb.append(" AND ").append("is_my_plan").append(" <> 1 ");
            sb.append(" ORDER BY ").append("carrier_name");

            GenericRawResults<String> fetchedCarriers = getHelper().getRawQueryDao().queryRaw(sb.toString(), new RawRowMapper<String>()
            {
                @Override
                public String mapRow(String[] strings, String[] strings2) throws SQLException
                {
                    // The second argument holds the column values. Index 0 is carrier_name, the
                    // only selected column.
                    return strings2[0];
                }
            });

            carriers.addAll(fetchedCarriers.getResults());

            Log.format("<--> fetchAllDistinctCarrierNames([%d])", carriers.size());
        }

        catch (Exception e)
        {
            Log.e("PersistentStoreManager", Log.format("<--> fetchAllDistinctCarrierNames(error [%s])", e.getMessage()));
        }

        return carriers;
    }

    @Override
    public int fetchAvailablePlanCount()
    {
        int count = 0;

        try
        {
            // Counts the same set as fetchAllDistinctCarrierNames draws from. On error it returns
            // 0.
            count = (int)getHelper().getAvailablePlanDao().queryBuilder().where().gt("recommended_priority", 0).and()
                    .eq("is_my_plan", false).countOf();
        }

        catch (SQLException e)
        {
            Log.e("PersistentStoreManager", Log.format("<--> fetchAvailablePlanCount(error [%s])", e.getMessage()));
        }

        return count;
    }

    @Override
    public boolean removeAvailablePlan(AvailablePlan availablePlan)
    {
        boolean success = false;

        try
        {
            // Returns true only if exactly one plan row and then exactly one cost calculation row
            // were deleted. The calculations are removed only after the plan delete succeeded.
            success = getHelper().getAvailablePlanDao().delete(availablePlan) == 1;

            if (success)
            {
                DeleteBuilder<PlanCostCalculation, Integer> queryBuilder = getHelper().getPlanCostCalculationDao().deleteBuilder();
                queryBuilder.where().eq("available_plan_id", availablePlan.getId());

                success = queryBuilder.delete() == 1;
            }
        }

        catch (SQLException e)
        {
            Log.e("PersistentStoreManager", Log.format("<--> removeAvailablePlan(error [%s])", e.getMessage()));
        }

        return success;
    }

    @Override
    public MobileSubscriber fetchCurrentMobileSubscriberForAvailablePlans()
    {
        MobileSubscriber mobileSubscriber = null;

        try
        {
            StringBuilder sb = new StringBuilder();
            // Collects the distinct subscribers referenced by available plans. Each id is then
            // loaded through the DAO, and only the first result is returned, or null.
            sb.append("SELECT DISTINCT ms.id FROM ").append("available_plan").append(" AS ap JOIN ").append("mobile_subscriber")
                    .append(" AS ms ON ap.").append("mobile_subscriber_id").append(" = ms.").append("id");

            final Dao<MobileSubscriber, Integer> dao = getHelper().getMobileSubscriberDao();

            GenericRawResults<MobileSubscriber> results = dao.queryRaw(sb.toString(), new RawRowMapper<MobileSubscriber>()
            {
                @Override
                public MobileSubscriber mapRow(String[] strings, String[] strings2) throws SQLException
                {
                    return dao.queryForId(Integer.valueOf(strings2[0]));
                }
            });

            mobileSubscriber = results.getFirstResult();
        }

        catch (SQLException e)
        {
            Log.e("PersistentStoreManager", Log.format("<--> fetchCurrentMobileSubscriberForAvailablePlans(error [%s])", e.getMessage()));
        }

        return mobileSubscriber;
    }

    @Override
    public int wipeAllAvailablePlansAndCalculations()
    {
        int statementCount = 0;

        try
        {
            // clearTable returns a count per table. The sum of both tables is returned, and it
            // stays at the partial total if the second call fails.
            statementCount += TableUtils.clearTable(getHelper().getConnectionSource(), AvailablePlan.class);
            statementCount += TableUtils.clearTable(getHelper().getConnectionSource(), PlanCostCalculation.class);

            String.format(Locale.US, "<-- wipeAllAvailablePlansAndCalculations executed statements: %d", statementCount);
        }

        catch (SQLException e)
        {
            Log.e("PersistentStoreManager", Log.format("<--> wipeAllAvailablePlansAndCalculations(error [%s])", e.getMessage()));
        }

        return statementCount;
    }

    /**
     * Produces a comma-separated id list, for example configs 3 and 7 give "3,7". An empty list
     * gives an empty string.
     */
    private static String joinPlanConfigIds(List<PlanConfig> planConfigIds)
    {
        List<Integer> integerIds = new ArrayList<Integer>();
        for (PlanConfig planConfig : planConfigIds)
            integerIds.add(planConfig.getId());
        return StringUtil.join(integerIds, ",");
    }

    private static String planConfigFilterClause(String planConfigIdFieldName,
                                                 List<PlanConfig> planConfigFilter,
                                                 boolean includeNullPlanConfigIdForNonRoamingWifi)
    {
        final StringBuilder filterClause = new StringBuilder();
        // Example result: "(u.plan_config_id IN (3,7) OR u.plan_config_id IS NULL)". The outer
        // parentheses keep the OR from escaping the surrounding ANDs.
        filterClause.append("(").append(planConfigIdFieldName).append(" IN (").append(joinPlanConfigIds(planConfigFilter)).append(")");
        if (includeNullPlanConfigIdForNonRoamingWifi && hasNonRoamingWifiPlan(planConfigFilter))
        {
            filterClause.append(" OR ").append(planConfigIdFieldName).append(" IS NULL");
        }
        filterClause.append(")");
        return filterClause.toString();
    }

    /**
     * True as soon as any config is in Wifi mode and not roaming.
     */
    private static boolean hasNonRoamingWifiPlan(List<PlanConfig> planConfigFilter)
    {
        for (PlanConfig planConfig : planConfigFilter)
            if (planConfig.getPlanModeType() == PlanModeTypeEnum.Wifi && !planConfig.getIsRoaming())
                return true;
        return false;
    }

    // Builds the condition on the bit flags of the usage rows
    private static String usageFilterClause(UsageFilterEnum filter)
    {
        final String filterClause;
        // The filter must not be null, because switching on a null enum throws
        // NullPointerException. All and unknown values add no condition.
        switch (filter)
        {
            case All:
                filterClause = "";
                break;
            case ZeroRatedOnly:
                // Conditions combine single bits of u.flags and must stay inside the outer
                // parentheses, because the clause is appended after other AND terms.
                filterClause = English.format(" AND (u.flags & %d <> 0 OR (u.flags & %d <> 0 AND (u.flags & %d = 0 OR u.flags & %d <> 0)))",
                        32, 8, 16, 64);
                break;
            case NonZeroRatedOnly:
                // 40 is 32 | 8, so "flags & 40 = 0" means neither of those two bits is set.
                filterClause = English.format(" AND (u.flags & %d = 0 OR (u.flags & %d <> 0 AND u.flags & %d <> 0))",
                        40, 8, 16);
                break;
            case NonZeroRatedWithUsagePermission:
                // 56 is 32 | 16 | 8 and 104 is 64 | 32 | 8. "flags & 104 = 64" requires bit 64 set
                // with bits 32 and 8 clear.
                filterClause = English.format(" AND (u.flags & %d = 0 OR u.flags & %d = %d)",
                        56, 104, 64);
                break;
            default:
                filterClause = "";
                break;
        }
        return filterClause;
    }

    private List<Usage> fetchAppDataUsage2(long startTimestamp, long endTimestamp, 
            final List<PlanConfig> planConfigs, boolean excludeSuperApps, UsageFilterEnum filter)
    {
        List<Usage> appDataUsage = new ArrayList<Usage>();
        try
        {
            String sql;
            if (excludeSuperApps)
            {
                // The boundary keeps only uids below the pseudo-app base, so pseudo-app usage is
                // left out of the top list.
                String pseudoAppBoundary = " AND uid < " + SuperApps.getPseudoAppBaseUid();
                
                sql = "SELECT SUM(u.ingress_usage) as ingress, SUM(u.egress_usage) as egress, " +
                        "MAX(av.id) as app_version_id, " +
                        "MAX(a.display_name) as display_name, " +
                        "a.uid as uid " +
                        "FROM usage as u LEFT JOIN app_version as av on u.app_version_id=av.id" +
                        " LEFT JOIN app as a on av.app_id=a.id " +
                        "WHERE u.usage_category = " + UsageCategoryEnum.Data.ordinal() +
                        " AND u.app_version_id IS NOT NULL" + pseudoAppBoundary +
                        " AND u.timestamp >= " + startTimestamp +
                        " AND u.timestamp < " + endTimestamp +
                        " AND " + planConfigFilterClause("u.plan_config_id", planConfigs, false) +
                        usageFilterClause(filter) + " " +
                        "GROUP BY uid " + "ORDER BY SUM(u.ingress_usage) + SUM(u.egress_usage) DESC " +
                        " LIMIT 3 ";
            }
            else
            {
                sql = "SELECT SUM(u.ingress_usage) as ingress, SUM(u.egress_usage) as egress, " +
                        "MAX(av.id) as app_version_id, " +
                        "MAX(a.display_name) as display_name, " +
                        "a.uid as uid FROM " +
                        "usage as u LEFT JOIN " +
                        "app_version as av on u.app_version_id" +
                        "=av.id" +
                        " LEFT JOIN app as a on av.app_id=a.id" +
                        " WHERE u.usage_category = " + UsageCategoryEnum.Data.ordinal() +
                        " AND u.app_version_id IS NOT NULL" +
                        " AND u.timestamp >= " + startTimestamp +
                        " AND u.timestamp < " + endTimestamp +
                        " AND " + planConfigFilterClause("u.plan_config_id", planConfigs, false) +
                        usageFilterClause(filter) + " " +
                        "GROUP BY uid";
            }
            
            GenericRawResults<Usage> appDataUsageResults = getHelper().getRawQueryDao().queryRaw(sql, new RawRowMapper<Usage>()
            {
                @Override
                public Usage mapRow(String[] strings, String[] strings2) throws SQLException
                {
                    Usage usage = new Usage();
                    // Each row is stamped with the period start and the first plan config, or null
                    // when the list is empty, regardless of which configs matched.
                    usage.setUsageTimestamp(new Date(startTimestamp));
                    usage.setUsageCategory(UsageCategoryEnum.Data);
                    usage.setPlanConfig(planConfigs.size() > 0 ? planConfigs.get(0) : null);
                    // Positions 0, 1 and 2 are ingress, egress and app_version_id, matching the
                    // SELECT order in both query variants. Each row costs one extra query for its
                    // AppVersion.
                    usage.setAppVersion(getHelper().getAppVersionDao().queryForId(Integer.valueOf(strings2[2])));
                    usage.setIngressUsage(Long.valueOf(strings2[0]));
                    usage.setEgressUsage(Long.valueOf(strings2[1]));

                    return usage;
                }
            });
            appDataUsage.addAll(appDataUsageResults.getResults());
            Log.format("<--> fetchAppDataUsage(%d,%d,%s => [%d]",
                    startTimestamp, endTimestamp, joinPlanConfigIds(planConfigs), appDataUsage.size());
        }
        catch (SQLException e)
        {
            Log.e("PersistentStoreManager", Log.format("<--> fetchAppDataUsage(error [%s])", e.getMessage()));
        }
        return appDataUsage;
    }
    
    private List<Usage> fetchAppFaceTimeUsage2(long startTimestamp, long endTimestamp, final List<PlanConfig> planConfigs)
    {
        List<Usage> appDataUsage = new ArrayList<Usage>();
        try
        {
            StringBuilder sb = new StringBuilder();

            // Each FaceTime record spans [timestamp, timestamp + ingress_usage]; the span is
            // clamped to the report period before the durations are summed, so calls that
            // began before the period or were still ongoing at its end count only their
            // part inside the period.

            String minTime = English.format("MAX(%d,u.timestamp)", startTimestamp);
            String maxTime = English.format("MIN(%d,u.timestamp + u.ingress_usage)", endTimestamp);
            sb.append("SELECT ");
            // Worked example for one record: period [1000, 5000), timestamp 500, ingress_usage
            // 2000. The span 500..2500 is clamped to 1000..2500, giving 1500 ms. MAX(0, ...) turns
            // a negative clamped span into 0. The sum per app is divided by 1000 as integers, so
            // 1500 ms counts as 1 second.
            sb.append("(SUM(MAX(0, ").append(maxTime).append(" - ").append(minTime).append("))) / 1000 as duration, ");
            sb.append("MAX(av.id) as ").append("app_version_id").append(", ");
            sb.append("MAX(a.display_name) as ").append("display_name").append(", ");
            sb.append("a.uid as ").append("uid").append(" ");
            sb.append("FROM ").append("usage").append(" as u ");
            sb.append("LEFT JOIN ").append("app_version").append(" as av on u.").append("app_version_id").append("=av.").append("id").append(" ");
            sb.append("LEFT JOIN ").append("app").append(" as a on av.").append("app_id").append("=a.").append("id").append(" ");
            sb.append("WHERE u.").append("usage_category").append(" = ").append(UsageCategoryEnum.FaceTime.ordinal()).append(" ");
            sb.append("AND u.").append("app_version_id").append(" IS NOT NULL");

            // exclude usage of specific super apps with hidden FaceTime UI
            int[] uidsWithHiddenFacetime = SuperApps.getSuperAppUidsWithHiddenFacetime();
            if (uidsWithHiddenFacetime.length > 0)
            {
                sb
                        .append(" AND a.")
                        .append("uid")
                        .append(" NOT IN (")
                        .append(StringUtil.join(uidsWithHiddenFacetime, ","))
                        .append(")");
            }

            sb.append(" AND u.").append("timestamp").append(" < ").append(endTimestamp).append(" AND ");
            sb.append("u.").append("timestamp").append(" + u.").append("ingress_usage").append(" > ").append(startTimestamp);
            // Passing true also matches rows with a NULL plan_config_id, but only when the filter
            // holds a non-roaming Wifi config.
            sb.append(" AND ").append(planConfigFilterClause("u.plan_config_id", planConfigs, true));
            // Only overlapping records are selected: those starting before the period end and
            // ending after its start. HAVING drops apps whose summed duration truncates to 0
            // seconds, for example a total under 1000 ms.
            sb.append(" GROUP BY uid HAVING duration > 0");

            // Result columns are read by position: 0 is duration and 1 is app_version_id.
            // Reordering the SELECT list breaks this mapper.
            GenericRawResults<Usage> appDataUsageResults = getHelper().getRawQueryDao().queryRaw(sb.toString(), new RawRowMapper<Usage>()
            {
                @Override
                public Usage mapRow(String[] strings, String[] strings2) throws SQLException
                {
                    Usage usage = new Usage();
                    usage.setUsageTimestamp(new Date(startTimestamp));
                    usage.setUsageCategory(UsageCategoryEnum.FaceTime);
                    usage.setPlanConfig(planConfigs.size() > 0 ? planConfigs.get(0) : null);
                    usage.setAppVersion(getHelper().getAppVersionDao().queryForId(Integer.valueOf(strings2[1])));
                    usage.setIngressUsage(Long.valueOf(strings2[0]));

                    return usage;
                }
            });

            appDataUsage.addAll(appDataUsageResults.getResults());
            Log.format("<--> fetchAppFaceTimeUsage(%d,%d,%s => [%d]",
                    startTimestamp, endTimestamp, joinPlanConfigIds(planConfigs), appDataUsage.size());
        }

        catch (SQLException e)
        {
            Log.e("PersistentStoreManager", Log.format("<--> fetchAppFaceTimeUsage(error [%s])", e.getMessage()));
        }

        return appDataUsage;
    }

    /**
     * @return Offset in milliseconds for the current default time zone to UTC.
     */
    private static long getTimeZoneOffset(long timestamp)
    {
        // The offset applies at the given instant, so daylight saving time at that moment is
        // reflected.
        return (TimeZone.getDefault().getOffset(timestamp));
    }

    private static long intervalToMillis(IntervalTypeEnum interval, int count)
    {
        switch (interval)
        {
            case Hourly:
                // Long literals keep the product in 64 bits. For example, 604800000 * 4 would
                // overflow an int.
                return (3600000L * count);

            case Daily:
                return (86400000L * count);

            case Weekly:
                return (604800000L * count);
        }

        // Any other interval type is rejected, since it has no fixed millisecond length here.
        throw new IllegalArgumentException("Invalid interval type");
    }

    /**
     * Helper method to build the dynamic Query to compute bucketed usage for aggregated
     * FaceTime or SMS usage over a time range
     *
     * @param startTimestamp   The start timeStamp.
     * @param endTimestamp     The end timeStamp.
     * @param timezoneOffset   The time zone offset added to the timestamps before bucketing.
     * @param bucketSize       The interval for each bucket.
     * @param phoneNumber      A {@link PhoneNumber} object that represents a phone number (for sms usage) that we want
     *                         to filter by. This is usually supplied if we want the usage for a given contact.
     * @param usageCategories The array of {@link UsageCategoryEnum} that the UsageCategory field should
     *                         be one of.
     *
     * @return The dynamic query {@link String}.
     */
    private static String buildTelephonyUsageBucketSql(long startTimestamp, long endTimestamp, long timezoneOffset,
                                                       long bucketSize,
                                                       PhoneNumber phoneNumber, UsageCategoryEnum... usageCategories)
    {
        StringBuilder sb = new StringBuilder();

        // Compute the bucket start timestamp as return column
        String computedBucketStartTimestamp = English.format("(u.timestamp - ((u.timestamp + %d)  %% %d)) as clamped_timestamp, ",
                timezoneOffset, bucketSize);

        // The bucket start is the timestamp minus its remainder in local time. Example with daily
        // buckets (86400000) and an offset of 7200000: t = 867600000 gives (t + 7200000) %
        // 86400000 = 10800000. The bucket start is 856800000, which is local midnight expressed in
        // UTC milliseconds.
        sb.append("SELECT ").append(computedBucketStartTimestamp);

        // Return  column that represent SUM(Tx) and SUM(Rx)
        sb.append("SUM(u.").append("ingress_usage").append(") as ingress, ");
        sb.append("SUM(u.").append("egress_usage").append(") as egress, ");

        // Return column that represents usage Category
        sb.append("usage_category");
        sb.append(" FROM ").append("usage").append(" as u ");

        // At least one category is required. With an empty array, the else branch opens "WHERE ("
        // and never closes it.
        if (usageCategories.length == 1)
        {
            sb.append("WHERE u.").append("usage_category").append(" = ").append(usageCategories[0].ordinal());
        }

        else
        {
            // Several categories are ORed inside parentheses so that the timestamp ANDs that
            // follow apply to all of them.
            sb.append("WHERE ( ");

            for (int i = 0; i < usageCategories.length; ++i)
            {
                sb.append("u.").append("usage_category").append(" = ").append(usageCategories[i].ordinal());

                if (i == usageCategories.length - 1)
                    sb.append(" )");

                else
                    sb.append(" OR ");
            }
        }

        // Constraint on start timeStamp and end timeStamp
        sb.append(" AND u.").append("timestamp").append(" >= ").append(startTimestamp);
        sb.append(" AND u.").append("timestamp").append(" < ").append(endTimestamp);

        // Constraint for phone number if it is present
        if (phoneNumber != null)
        {
            // A null phone number, or one with an id of 0 or less, adds no phone filter.
            if(phoneNumber.getId() > 0)
                sb.append(" AND u.").append("phone_number_id").append(" = ").append(phoneNumber.getId());
        }

        // Group by computed bucket Start Time Stamp
        sb.append(" GROUP BY clamped_timestamp");

        new StringBuilder("Query for bucketed telephony usage: ").append(sb.toString());
        return sb.toString();
    }

    /**
     * For each app, selects the single event that is first (ascending) or last (descending) by
     * timestamp among events strictly before until whose type is in eventTypes. Apps with no such
     * event yield NULL from the subquery and match nothing in the IN list.
     */
    private static String buildLatestInstallationEventsSql(List<AppInstallationEventTypeEnum> eventTypes, boolean ascending, long until)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("a.").append("package_name").append(",");
        sb.append("ai.").append("app_version_id").append(", ");
        sb.append("ai.").append("event_type").append(", ");
        sb.append("ai.").append("plan_config_id").append(", ");
        sb.append("ai.").append("timestamp").append(", ");
        sb.append("ai.").append("id").append(" ");

        //--------
        // FROM clause
        //--------
        sb.append("FROM ");
        sb.append("app_installation_event").append(" ai,");
        sb.append("app_version").append(" av,");
        sb.append("app").append(" a ");

        //--------
        // WHERE clause
        //--------
        sb.append("WHERE ");
        sb.append("ai.").append("app_version_id").append(" = av.").append("id");
        sb.append(" AND av.").append("app_id").append(" = a.").append("id");
        sb.append(" AND ai.").append("id").append(" IN (");

        //--------
        // SELECT-within-SELECT layer
        //--------
        sb.append("SELECT(");
        sb.append("SELECT ");
        sb.append("ai2.").append("id").append(" ");

        //--------
        // FROM clause
        //--------
        sb.append("FROM ");
        sb.append("app_installation_event").append(" ai2,");
        sb.append("app_version").append(" av2,");
        sb.append("app").append(" a2 ");

        //--------
        // WHERE clause
        //--------
        sb.append("WHERE ");
        sb.append("ai2.").append("app_version_id").append(" = av2.").append("id");
        sb.append(" AND av2.").append("app_id").append(" = a2.").append("id");
        // Correlates with the a alias of the enclosing GROUP BY layer, so the subquery runs once
        // per app.
        sb.append(" AND a2.").append("id").append(" = a.").append("id");

        // Ignore events at or after the cutoff time
        sb.append(" AND ai2.").append("timestamp").append(" < ").append(until);

        sb.append(" AND ai2.").append("event_type").append(" IN (").append(StringUtil.join(eventTypes, ",")).append(")");

        //--------
        // ORDER clause
        //--------
        sb.append(" ORDER BY ");
        // LIMIT 1 keeps exactly one event id per app. On equal timestamps, which one is picked is
        // not fixed.
        sb.append("ai2.").append("timestamp").append(" ").append(ascending ? "ASC" : "DESC");
        sb.append(" LIMIT 1) ");

        //--------
        // GROUP clause
        //--------
        sb.append("FROM ");
        sb.append("app").append(" a,");
        sb.append("app_installation_event").append(" ai,");
        sb.append("app_version").append(" av ");
        sb.append("WHERE ");
        sb.append("ai.").append("app_version_id").append(" = av.").append("id");
        sb.append(" AND av.").append("app_id").append(" = a.").append("id").append(" ");
        sb.append("GROUP BY a.").append("id").append(")");
        return sb.toString();
    }

    private String getErrorCauseMessage(SQLException e)
    {
        return describeThrowable(e.getCause());
    }

    private String describeThrowable(Throwable throwable)
    {
        StringBuilder sb = new StringBuilder();
        if (throwable != null)
            sb.append(String.format("[%s]", describeThrowable(throwable.getCause())));
        return sb.toString();
    }

    private void refreshZeroRatedAppRulesMapForPlanConfig(PlanConfig planConfig)
    {
        new StringBuilder("refreshZeroRatedAppRulesMapForPlanConfig planConfig: ").append(planConfig);
        // Reads the helper field directly, so the helper must already be set.
        Map<PlanConfig, List<ZeroRatedAppRule>> cachedMap = helper.zeroRatedAppRulesMap;
        // The entry is removed under the map's lock. The refetch below runs after the lock is
        // released.
        synchronized (cachedMap)
        {
            if (cachedMap.get(planConfig) != null)
            {
                cachedMap.remove(planConfig);
            }
        }
        fetchAllZeroRatedAppRulesForPlanConfig(planConfig);
    }
}
