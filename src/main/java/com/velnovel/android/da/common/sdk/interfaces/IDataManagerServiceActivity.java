package com.velnovel.android.da.common.sdk.interfaces;

import com.velnovel.android.da.common.sdk.IEngineEventListener;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.GeoRegion;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.TimestampResponse;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;

import java.util.Date;
import java.util.List;

/**
 * A client of the engine: the requests it sends through the binder services and the results and
 * events that AsyncHandler hands back to it.
 */
public interface IDataManagerServiceActivity extends IPrivateServiceActivity, IEngineEventListener {

    void checkIsConnectedToEngine();
    void asyncCheckDatabaseConnection();
    void onCheckedDatabaseConnection(boolean result);

    boolean syncCancelRequest(String transactionId);
    boolean syncCancelRequests(List<String> transactionIds);

    MobileSubscriber syncFetchActiveSubscriber();
    PlanConfig syncFetchActivePlan();
    PlanConfig syncResetPlan(PlanConfig planConfig);
    void syncDiscardSharedPlan(SharedPlanPlanConfig sharedPlanPlanConfig);

    boolean syncAddAlertRuleToPlan(AlertRule newRule);
    boolean syncRemoveAlertRuleFromPlan(AlertRule alertRule);
    boolean syncUpdateAlertRuleForPlan(AlertRule alertRule);
    boolean syncEnableOrDisableAlerts(boolean enabled);
    boolean syncEnableOrDisableNotifications(boolean enabled);
    List<AlertRule> syncFetchAlertRulesForPlan(PlanConfig planConfig);
    AlertRule syncFetchAlertRuleForPlanByName(PlanConfig planConfig, String ruleName, boolean enabledOnly);
    boolean syncUpdateTriggeredAlert(TriggeredAlert triggeredAlert);

    void syncRegisterEventListener(IEngineEventListener listener);
    void syncUnregisterEventListener(IEngineEventListener listener);

    void asyncFetchAllTriggeredAlerts();
    void asyncFetchTriggeredAlertsForPlan(PlanConfig planConfig);
    void onFetchedAllTriggeredAlerts(List<TriggeredAlert> alerts);
    void onFetchedAllTriggeredAlertsForPlan(List<TriggeredAlert> alerts);

    String asyncFetchRawUsage(long startTime, long endTime, List<PlanConfig> plans, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter);
    String asyncFetchUsage(long startDate, long endDate, List<PlanConfig> plans, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter, boolean isRoamingIncluded,
                           boolean isZeroRatedIncluded, IntervalTypeEnum intervalType, int intervalCount, Date firstDayOfWeek);
    String asyncFetchUsageInRegion(long startDate, long endDate, GeoRegion region, List<PlanConfig> plans, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter, boolean isRoamingIncluded);
    String asyncFetchTotalUsage(long startDate, long endDate, List<PlanConfig> plans, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter);
    String asyncFetchEarliestUsageDate(List<PlanConfig> plans, UsageCategoryEnum usageCategory);
    String asyncFetchEarliestLocationUsageDate(List<PlanConfig> plans);
    void onFetchedRawUsage(UsageResponse usageResponse);
    void onFetchedUsage(UsageResponse usageResponse);
    void onFetchedUsageInRegion(UsageResponse usageResponse);
    void onFetchedTotalUsage(UsageResponse usageResponse);
    void onFetchedEarliestUsageDate(TimestampResponse timestampResponse);

    long syncFetchTotalUsage(long startDate, long endDate, List<PlanConfig> plans, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter);
    long syncFetchEarliestUsageDate(List<PlanConfig> plans);
    long syncFetchEarliestLocationUsageDate(List<PlanConfig> plans);
}
