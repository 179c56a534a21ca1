/*
 * Declares the operations offered to a private service activity: database extract, import and
 * export, debug packages and generated data, preferences, shared-plan groups and devices, plan
 * matching and recommendations, zero-rated apps and time slots, and reporting. Most async-prefixed
 * requests return nothing and sit beside an on-prefixed method that takes a result of the matching
 * kind, such as a path String or an ImportExportResponse. Sync-prefixed methods return their
 * result directly. Several methods repeat IBasePhoenixServiceController signatures exactly, so one
 * class can implement both interfaces with a single body for each.
 */
package com.velnovel.android.da.common.sdk.interfaces;

import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.ImportExportResponse;
import com.velnovel.android.da.common.sdk.entities.PersistentNotificationComponentEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanMatcherResponse;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RecommendedPlanFilter;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPinRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;

import java.util.List;

public interface IPrivateServiceActivity {

    /**
     * The extract request takes its range as a start and end pair of longs, the same shape used by
     * the debug package and stats requests below.
     */
    void asyncFetchDatabaseExtract(long startTime, long endTime);
    void onFetchedDatabaseExtract(String fetchedPath);

    /**
     * Import takes a timestamp as well as the file path, while export takes only a path; each has
     * a matching on-method that takes an ImportExportResponse.
     */
    void asyncImportDatabase(String pathToImportFile, long timestamp);
    void asyncExportDatabase(String pathToExportFile);
    void onExportedDatabase(ImportExportResponse impExpResp);
    void onImportedDatabase(ImportExportResponse impExpResp);

    void asyncFetchDebugPackage(long startTime, long endTime);
    void onFetchedDebugPackage(String fetchedPath);

    /**
     * The only method here that also takes an ICallback. Its paired completion method,
     * onDebugGenerateDataComplete, receives an AutomationTaskEnum, the same payload the handler's
     * DataGenerationComplete dispatch passes on.
     */
    void asyncStartDebugDataGeneration(long startTime, long endTime, int minValue, int maxValue, String[] packageNames, int randomizeType, boolean eraseExisting, ICallback callback);
    void onDebugGenerateDataComplete(AutomationTaskEnum taskEnum);

    boolean syncCheckDatabaseConnection();

    boolean syncCheckIfDataIsEnabled();

    /**
     * Takes permission names and grant results as two arrays, the same shape as Android's
     * permission-result callback, where each grant result belongs to the permission at the same
     * index.
     */
    void asyncHandlePermissionsChange(String[] permissions, int[] grantResults);

    boolean syncIsPhoneInRoamingOnly();
    void syncForceUpdateWidgets();

    boolean syncUpdatePreference(String key, String value);

    String syncFetchPreference(String key, String defaultValue);

    List<String> syncFetchAllDistinctCarrierNames();

    void onSharedPlanResponse(final SharedPlanResponse sharedPlanResponse);
    /**
     * Unlike the other async-prefixed methods, these three return a String; each takes one device,
     * user or group plus a millisecond time range.
     */
    String asyncFetchUsageForSharedPlanDevice(final SharedPlanDevice planDevice, final long startTimeMs, final long endTimeMs);
    String asyncFetchUsageForSharedPlanUser(final SharedPlanUser planUser, final long startTimeMs, final long endTimeMs);
    String asyncFetchUsageForSharedPlanGroup(final SharedPlanGroup planGroup, final long startTimeMs, final long endTimeMs);
    void asyncFetchAllSharedPlanTriggeredAlerts();
    void asyncSendPlansFetchRequest();
    void asyncSendGroupFetchRequestWithPin(String serverPlanId);
    void asyncSendGroupFetchServerIdOnlyRequestWithPin(String pin);
    void asyncSendGroupCreateRequest(String updatedGroupName);
    void asyncSendGroupJoinRequest();
    void asyncSendGroupLeaveRequest(String planGroupId);
    void asyncSendGroupPinUpdateRequest(String planGroupId, SharedPlanPinRequestTypeEnum pinRequestType);
    void asyncSendGroupSyncRequest();
    /**
     * The three overloads differ as follows: this one sends a device list, the next adds an
     * updateCohortExceptions flag, and the third drops the device list in favour of an
     * updatePlanConfig flag.
     */
    void asyncSendGroupUpdateRequest(final String planGroupId, final String updatedGroupName, final SharedPlanPlanConfig planPlanConfig, final boolean isMonitoringShut, final List<SharedPlanDevice> planDevices);
    void asyncSendGroupUpdateRequest(final String planGroupId, final String updatedGroupName, final SharedPlanPlanConfig planPlanConfig, final boolean isMonitoringShut, final List<SharedPlanDevice> planDevices, final boolean updateCohortExceptions);
    void asyncSendGroupUpdateRequest(final String planGroupId, final String updatedGroupName, final SharedPlanPlanConfig planPlanConfig, final boolean isMonitoringShut, final boolean updatePlanConfig);
    void asyncSendGroupDeleteRequest(final String planGroupId);
    void asyncSendGenericSyncRequest();
    /**
     * Overload of the generic sync request with a forceUpdate flag.
     */
    void asyncSendGenericSyncRequest(final boolean forceUpdate);
    void asyncSendCombinedJoinAndRegisterRequest();
    void asyncSendDeviceRegisterRequest();
    void asyncSendDeviceDeletionRequest(final String deviceServerId, final SharedPlanDevice planDevice);
    void asyncSendStatsFetchRequest(final long startTimeMs, final long endTimeMs);
    /**
     * Takes one device, and its range begins at restartTimeMs rather than the startTimeMs used by
     * the stats request above.
     */
    void asyncSendStatsDetailFetchRequest(final SharedPlanDevice planDevice, final long restartTimeMs, final long endTimeMs);

    /**
     * Takes a total and a required allocation as longs and reports its outcome as a boolean
     * return, not through a callback.
     */
    boolean updateSharedPlanAllocations(final long totalAllocation, final long requiredAllocation);
    boolean syncGetRemoteRequestComplete();
    void onPlanMatcherResponse(final PlanMatcherResponse planMatcherResponse);
    boolean syncIsPlanOrderingReady();
    boolean syncIsPriceUpdateReady();
    void asyncStartUpdatePlanOrder();
    boolean planRecommendationIsAvailable();
    int syncFetchAvailablePlanCount();
    int syncFetchUnseenRecommendedPlanCount(RecommendedPlanFilter recommendedPlanFilter);
    void onFetchedRecommendedPlansInRange(List<AvailablePlan> plans);
    /**
     * This async recommended-plan fetch pairs with onFetchedRecommendedPlansInRange above, while
     * the next method takes the same paging and filter arguments and returns the list directly.
     */
    void asyncFetchRecommendedPlansInRange(int startIndex, int numPlansToRetrieve, boolean includeProjectedPlans, boolean includePlansNotAvailableForActivation, RecommendedPlanFilter recommendedPlanFilter);
    List<AvailablePlan> syncFetchRecommendedPlans(int startIndex, int numPlansToRetrieve, boolean includeProjectedPlans, boolean includePlansNotAvailableForActivation, RecommendedPlanFilter recommendedPlanFilter);
    /**
     * Takes no paging or activation-availability arguments, only the projected-plans flag and the
     * filter.
     */
    List<AvailablePlan> syncAllRecommendedPlansWithoutDetails(boolean includeProjectedPlans, RecommendedPlanFilter recommendedPlanFilter);
    void syncRegisterPlanMatcherListener();
    void syncSetLocationMonitoringEnabled(final boolean enable);
    void syncUpdateAvailablePlanOrder();
    void syncUpdateLastSeenAvailablePlanOrder();
    void asyncUpdateAvailablePlanPricesIfNecessary();
    List<AvailableRegion> syncFetchAvailableRegions();
    AvailableRegion syncFetchDefaultRegion();
    void syncSetPersistentNotificationState(PersistentNotificationComponentEnum component, boolean isShowing);
    long syncFetchMonthlyAverageUsage(PlanConfig computationPlan, UsageCategoryEnum usageType);
    int syncFetchDaysBeforePlanMatcherReady();

    void syncAcceptTermsOfService(boolean termsOfServiceAccepted);

    /**
     * Zero-rated rules and time slots take the concrete PlanConfig class rather than IPlanConfig.
     */
    boolean syncCreateOrUpdateZeroRatedAppRule(ZeroRatedAppRule zeroRatedAppRule, boolean createIfNotExists);
    List<ZeroRatedAppRule> syncFetchZeroRatedAppRulesForPlanConfig(PlanConfig planConfig);
    boolean syncCreateOrUpdateZeroRatedTimeSlot(ZeroRatedTimeSlot zeroRatedTimeSlot, boolean createIfNotExists);
    /**
     * Returns an int, unlike the boolean create-or-update variant above.
     */
    int syncCreateZeroRatedTimeSlot(ZeroRatedTimeSlot zeroRatedTimeSlot);
    List<ZeroRatedTimeSlot> syncFetchZeroRatedTimeSlotsForPlanConfig(PlanConfig planConfig);
    int syncFetchAppOpenCountsForUid(long uid, long startTime, long endTime);
    List<AppVersion> syncFetchAllAppVersions();

    /**
     * Covers shared-plan configuration, device, alert-rule and triggered-alert access; the by-name
     * alert-rule lookup also takes an includeDeleted flag.
     */
    SharedPlanPlanConfig syncFetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum planModeType);
    SharedPlanPlanConfig syncClearSharedPlanConfig();
    boolean syncUpdateSharedPlanConfig(SharedPlanPlanConfig sharedPlanPlanConfig);
    boolean syncGetIsSharedPlanActive();
    boolean syncResetSharedPlanConfig();
    boolean syncUpdateSharedPlanDeviceAndUserDisplayName(String deviceName);
    boolean syncUpdateSharedPlanTriggeredAlert(SharedPlanTriggeredAlert triggeredAlert);
    SharedPlanDevice syncFetchSharedPlanDevice();
    List<SharedPlanDevice> syncFetchAllSharedPlanDevices();
    boolean syncUpdateSharedPlanAlertRuleForSharedPlan(SharedPlanAlertRule sharedPlanAlertRule);
    SharedPlanAlertRule syncFetchSharedPlanAlertRuleForSharedPlanByName(SharedPlanPlanConfig sharedPlanPlanConfig, String keyName, boolean includeDeleted);
    List<SharedPlanAlertRule> syncFetchSharedPlanAlertRulesForSharedPlan(SharedPlanPlanConfig sharedPlanPlanConfig);

    void syncSetReportingEnabled(final boolean enable);
    boolean syncGetReportingEnabled();
    void syncSendCheckInWithReason(final CheckInReasonEnum checkInReason);
    /**
     * Overload adding ignoreKillSwitch, matching the base controller's pair of check-in methods.
     */
    void syncSendCheckInWithReason(final CheckInReasonEnum checkInReason, final boolean ignoreKillSwitch);

    void asyncSendStatsReportRequest();
}
