/*
 * Tracks whether the engine's database can be reached and forwards a few calls to the remote sync
 * service. resume registers this object with the AsyncHandler singleton, unpauses it and runs
 * checkIsConnectedToEngine. That method calls isDatabaseAvailable, where permissions and the pause
 * state gate a synchronous check made through ApiProvider's checker, and a failed check sends an
 * asynchronous one. The connectedToEngine flag, cleared by pause, stops onEngineConnected from
 * being sent again while it stays set. Preference, reporting, check-in, cancel, terms-of-service
 * and persistent-notification calls go to DataAssistantApplication.getSyncService(); most other
 * members return null, false or 0, or have empty bodies.
 */
package com.velnovel.android.da.client.common.service;

import android.os.IBinder;
import android.os.RemoteException;

import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.IEngineEventListener;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.AppOperationStates;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.GeoRegion;
import com.velnovel.android.da.common.sdk.entities.ImportExportResponse;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PersistentNotificationComponentEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanMatcherResponse;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RecommendedPlanFilter;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPinRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.da.common.sdk.entities.TimestampResponse;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.da.common.sdk.implementation.AsyncHandler;
import com.velnovel.android.da.common.sdk.interfaces.IDataManagerServiceActivity;
import com.velnovel.android.da.common.utilities.FabricHelper;
import com.velnovel.android.da.common.utilities.Log;

import java.util.Date;
import java.util.List;

/**
 * Each instance reports to the ConnectionListener given at construction; the listener may be null,
 * and both paths that call it check for that first.
 */
public class EngineServiceActivity implements IDataManagerServiceActivity {
    private ConnectionListener listener = null;
    /**
     * True once onEngineConnected has been sent since the last pause. It is volatile so a write
     * made on one thread is seen by any other thread that later calls checkIsConnectedToEngine or
     * pause.
     */
    private volatile boolean connectedToEngine = false;

    public EngineServiceActivity (ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Pausing the shared AsyncHandler makes isDatabaseAvailable skip every check until resume, and
     * clearing the flag lets the next successful check send onEngineConnected again.
     */
    public void pause() {
        AsyncHandler.getInstance().setPaused(true);
        connectedToEngine = false;
    }

    public final void resume() {
        try {
            // setActivity runs before setPaused(false) and the connection check, so the handler
            // already holds this object by the time checking is allowed again.
            AsyncHandler.getInstance().setActivity(this);
            AsyncHandler.getInstance().setPaused(false);

            checkIsConnectedToEngine();
        } catch (SecurityException e) {
            // The SecurityException is only logged and resume returns normally, so the caller is
            // not told that registration or the check failed.
            Log.w("PlanPhoenixImpl", "Application does not have permission to access services");
        }
    }

    /**
     * Returns true only when both permission sets are held, the handler is not paused and the
     * synchronous check succeeds. For example, with permissions granted and the sync check
     * answering false, an async check is sent and false is returned now; the later answer arrives
     * through the shared callback.
     */
    public final boolean isDatabaseAvailable() {
        boolean isDatabaseAvailable = false;

        // Without either permission set, or while paused, no remote call is made at all, not even
        // the async one, and false is returned.
        if (DataAssistantApplication.hasPrimaryPermissions() && DataAssistantApplication.hasSecondaryPermissions() && !AsyncHandler.getInstance().getIsPaused()) {
            isDatabaseAvailable = syncCheckDatabaseConnection();
            if (!isDatabaseAvailable) {
                asyncCheckDatabaseConnection();
            }
        }
        return isDatabaseAvailable;
    }

    @Override
    public void checkIsConnectedToEngine() {
        if (!connectedToEngine) {
            if (isDatabaseAvailable()) {
                connectedToEngine = true;
                if (listener != null)
                    listener.onEngineConnected();
            }
        }
    }

    @Override
    public boolean syncCheckDatabaseConnection() {
        // The answer comes from the checker that ApiProvider returns; unlike isDatabaseAvailable,
        // this adds no permission or pause test before calling it.
        return ApiProvider.getInstance().getEngineConnectListener().checkDatabaseConnectionSync();
    }

    @Override
    public void asyncCheckDatabaseConnection() {
        // Nothing is returned here; the checker sends the request and its outcome comes back later
        // through a callback.
        ApiProvider.getInstance().getEngineConnectListener().checkDatabaseConnectionAsync();
    }

    @Override
    public void onCheckedDatabaseConnection(boolean result) {
        // A true result goes back through checkIsConnectedToEngine, which repeats the synchronous
        // check before notifying. A false one sends another async request at once, with no
        // permission or pause test, so each false answer produces a new request.
        if (result)
            checkIsConnectedToEngine();
        else
            asyncCheckDatabaseConnection();
    }

    @Override
    public String syncFetchPreference(String arg0, String arg1) {
        try {
            return DataAssistantApplication.getSyncService().fetchPreference(arg0, arg1);
        } catch (RemoteException e) {
            return arg1;
        } catch (NullPointerException e) {
            FabricHelper.logException(e, "getSyncService() returned null");
            return arg1;
        }
    }

    @Override
    public boolean syncUpdatePreference(String arg0, String arg1) {
        try {
            return DataAssistantApplication.getSyncService().updatePreference(arg0, arg1);
        } catch (RemoteException e) {
            return false;
        }
    }

    @Override
    public boolean syncGetReportingEnabled() {
        try {
            return DataAssistantApplication.getSyncService().getReportingEnabled();
        } catch (RemoteException e) {
            return false;
        }
    }

    @Override
    public void syncSetReportingEnabled(boolean arg0) {
        try {
            DataAssistantApplication.getSyncService().setReportingEnabled(arg0);
        } catch (RemoteException e) {
        }
    }

    @Override
    public void syncSendCheckInWithReason(CheckInReasonEnum arg0) {
        syncSendCheckInWithReason(arg0, false);
    }

    @Override
    public void syncSendCheckInWithReason(CheckInReasonEnum arg0,
            boolean arg1) {
        // Both values go to the sync service unchanged; a RemoteException is ignored and the
        // check-in is simply not sent.
        try {
            DataAssistantApplication.getSyncService().sendCheckInWithReason(arg0, arg1);
        } catch (RemoteException e) {
        }
    }

    @Override
    public boolean syncCancelRequest(String arg0) {
        try {
            return DataAssistantApplication.getSyncService().cancelRequest(arg0);
        } catch (RemoteException e) {
            return false;
        }
    }

    @Override
    public boolean syncCancelRequests(List<String> arg0) {
        try {
            return DataAssistantApplication.getSyncService().cancelRequests(arg0);
        } catch (RemoteException e) {
            return false;
        }
    }

    @Override
    public void syncAcceptTermsOfService(boolean accept) {
        new StringBuilder("--> syncAcceptTermsOfService(").append(accept ? "true" : "false").append(")");

        // The user's choice is forwarded to the sync service; a RemoteException is swallowed, so
        // the caller is not told whether it was recorded.
        try {
            DataAssistantApplication.getSyncService().acceptTermsOfService(accept);
        } catch (RemoteException e) {
        }
    }


    @Override
    public List<ZeroRatedTimeSlot> syncFetchZeroRatedTimeSlotsForPlanConfig(
            PlanConfig arg0) {
        // Returns null rather than an empty list, so callers must test for null before iterating.
        return null;
    }

    @Override
    public boolean syncIsPhoneInRoamingOnly() {
        return false;
    }

    @Override
    public boolean syncCheckIfDataIsEnabled() {
        return false;
    }

    public void onFetchedDatabaseExtract(String arg0) {
    }

    public void onFetchedDebugPackage(String arg0) {
    }

    /**
     * Returns 0 for every plan and category without contacting the service.
     */
    @Override
    public long syncFetchMonthlyAverageUsage(PlanConfig arg0,
                                             UsageCategoryEnum arg1) {
        return 0;
    }

    @Override
    public void asyncFetchAllTriggeredAlerts() {

    }

    @Override
    public void asyncFetchTriggeredAlertsForPlan(PlanConfig arg0) {

    }


    @Override
    public String asyncFetchRawUsage(long arg0, long arg1,
                                     List<PlanConfig> arg2, UsageCategoryEnum arg3,
                                     UsageFilterEnum arg4) {
        return null;
    }

    @Override
    public String asyncFetchUsage(long arg0, long arg1,
                                  List<PlanConfig> arg2, UsageCategoryEnum arg3,
                                  UsageFilterEnum arg4, boolean arg5, boolean arg6,
                                  IntervalTypeEnum arg7, int arg8, Date arg9) {
        return null;
    }

    @Override
    public String asyncFetchUsageInRegion(long arg0, long arg1,
                                          GeoRegion arg2, List<PlanConfig> arg3,
                                          UsageCategoryEnum arg4, UsageFilterEnum arg5, boolean arg6) {
        return null;
    }

    @Override
    public String asyncFetchTotalUsage(long arg0, long arg1,
                                       List<PlanConfig> arg2, UsageCategoryEnum arg3,
                                       UsageFilterEnum arg4) {
        return null;
    }

    @Override
    public String asyncFetchEarliestUsageDate(List<PlanConfig> arg0,
                                              UsageCategoryEnum arg1) {
        return null;
    }

    @Override
    public String asyncFetchEarliestLocationUsageDate(List<PlanConfig> arg0) {
        return null;
    }

    /**
     * Returns 0 for any range, plan list, category and filter, with no remote call.
     */
    @Override
    public long syncFetchTotalUsage(long arg0, long arg1,
                                    List<PlanConfig> arg2, UsageCategoryEnum arg3,
                                    UsageFilterEnum arg4) {
        return 0;
    }

    @Override
    public void onAppOpsModeChanged(AppOperationStates appOperationStates) throws RemoteException {

    }

    public void       asyncExportDatabase(String filename) {}

    @Override
    public void asyncFetchDatabaseExtract(long startTimestamp, long endTimestamp) {

    }

    @Override
    public void asyncFetchDebugPackage(long startTime, long endTime) {

    }

    public void       asyncImportDatabase(String filename, long requestId) {}

    public void       asyncSendCombinedJoinAndRegisterRequest() {}

    public void       asyncSendDeviceDeletionRequest(String deviceAlias, SharedPlanDevice targetDevice) {}

    public void       asyncSendDeviceRegisterRequest() {}

    public void       asyncSendGenericSyncRequest() {}

    public void       asyncSendGenericSyncRequest(boolean refreshGroupPins) {}

    public void       asyncSendGroupCreateRequest(String deviceAlias) {}

    public void       asyncSendGroupDeleteRequest(String pin) {}

    public void       asyncSendGroupFetchRequestWithPin(String pin) {}

    public void       asyncSendGroupFetchServerIdOnlyRequestWithPin(String pin) {}

    public void       asyncSendGroupJoinRequest() {}

    public void       asyncSendGroupLeaveRequest(String userAlias) {}

    public void       asyncSendGroupPinUpdateRequest(String pin, SharedPlanPinRequestTypeEnum pinRequestType) {}

    public void       asyncSendGroupSyncRequest() {}

    public void       asyncSendGroupUpdateRequest(String pin, String groupName, SharedPlanPlanConfig sharedPlanPlanConfig, boolean activate, boolean isHost) {}

    public void       asyncSendGroupUpdateRequest(String pin, String groupName, SharedPlanPlanConfig sharedPlanPlanConfig, boolean activate, List<SharedPlanDevice> currentMembers) {}

    public void       asyncSendGroupUpdateRequest(String pin, String groupName, SharedPlanPlanConfig sharedPlanPlanConfig, boolean activate, List<SharedPlanDevice> currentMembers, boolean isHost) {}

    public void       asyncSendPlansFetchRequest() {}

    public void       asyncSendStatsDetailFetchRequest(SharedPlanDevice targetDevice, long startDate, long endDate) {}

    public void       asyncSendStatsFetchRequest(long startDate, long endDate) {}

    public void       asyncSendStatsReportRequest() {}

    public String     asyncFetchUsageForSharedPlanUser(SharedPlanUser sharedPlanUser, long startDate, long endDate) { return null; }

    public String     asyncFetchUsageForSharedPlanDevice(SharedPlanDevice sharedPlanDevice, long startDate, long endDate) { return null; }

    public String     asyncFetchUsageForSharedPlanGroup(SharedPlanGroup sharedPlanGroup, long startDate, long endDate) { return null; }

    @Override
    public void asyncFetchAllSharedPlanTriggeredAlerts() {

    }

    @Override
    public void onExportedDatabase(ImportExportResponse payload) {
    }

    @Override
    public void onImportedDatabase(ImportExportResponse payload) {
    }

    @Override
    public void onSharedPlanResponse(SharedPlanResponse payload) {
    }

    /**
     * null rather than an empty list is returned for every plan.
     */
    public List<ZeroRatedAppRule> syncFetchZeroRatedAppRulesForPlanConfig(PlanConfig planConfig) {
        return null;
    }

    public boolean syncCreateOrUpdateZeroRatedAppRule(ZeroRatedAppRule zeroRatedAppRule, boolean create) {
        return false;
    }

    public List<SharedPlanDevice> syncFetchAllSharedPlanDevices() {
        return null;
    }

    public int syncCreateZeroRatedTimeSlot(ZeroRatedTimeSlot zeroRatedTimeSlot) {
        return 0;
    }

    public boolean syncCreateOrUpdateZeroRatedTimeSlot(ZeroRatedTimeSlot zeroRatedTimeSlot, boolean create) {
        return false;
    }

    public List<SharedPlanAlertRule> syncFetchSharedPlanAlertRulesForSharedPlan (SharedPlanPlanConfig planConfig) {
        return null;
    }

    public SharedPlanAlertRule syncFetchSharedPlanAlertRuleForSharedPlanByName(SharedPlanPlanConfig planConfig, String ruleName, boolean enabledOnly) {
        return null;
    }

    @Override
    public boolean syncUpdateSharedPlanAlertRuleForSharedPlan(SharedPlanAlertRule arg0) {
        return false;
    }

    public boolean syncUpdateSharedPlanTriggeredAlert(SharedPlanTriggeredAlert sharedPlanTriggeredAlert) {
        return false;
    }

    @Override
    public boolean syncAddAlertRuleToPlan(AlertRule newRule) {
        return false;
    }

    @Override
    public boolean syncRemoveAlertRuleFromPlan(AlertRule alertRule) {
        return false;
    }

    @Override
    public boolean syncEnableOrDisableAlerts(boolean enabled) {
        return false;
    }

    @Override
    public boolean syncEnableOrDisableNotifications(boolean enabled) {
        return false;
    }

    @Override
    public List<AlertRule> syncFetchAlertRulesForPlan(PlanConfig planConfig) {
        return null;
    }

    @Override
    public AlertRule syncFetchAlertRuleForPlanByName(PlanConfig planConfig, String ruleName, boolean enabledOnly) {
        return null;
    }

    @Override
    public boolean syncUpdateAlertRuleForPlan(AlertRule alertRule) {
        return false;
    }

    @Override
    public boolean syncUpdateTriggeredAlert(TriggeredAlert triggeredAlert) {
        return false;
    }

    /**
     * null rather than an empty list, so callers must test for null before iterating.
     */
    public List<PlanConfig> syncFetchAllPlans() {
        return null;
    }

    public List<PlanConfig> syncFetchPlanByType (PlanModeTypeEnum planModeType) {
        return null;
    }

    public boolean syncUpdatePlan(PlanConfig planConfig) {
        return false;
    }

    @Override
    public PlanConfig syncResetPlan(PlanConfig planConfig) {
        return null;
    }

    @Override
    public boolean syncGetIsSharedPlanActive() {
        return false;
    }

    @Override
    public boolean syncResetSharedPlanConfig() {
        return false;
    }

    @Override
    public boolean syncUpdateSharedPlanConfig(SharedPlanPlanConfig sharedPlanPlanConfig) {
        return false;
    }

    public SharedPlanPlanConfig syncFetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum planModeType) {
        return null;
    }

    @Override
    public void syncDiscardSharedPlan(SharedPlanPlanConfig sharedPlanPlanConfig) {

    }

    @Override
    public void syncRegisterEventListener(IEngineEventListener pBinderAdapter) {

    }

    @Override
    public void syncUnregisterEventListener(IEngineEventListener pBinderAdapter) {

    }

    @Override
    public long syncFetchEarliestUsageDate(List<PlanConfig> planConfigs) {
        return 0;
    }

    @Override
    public long syncFetchEarliestLocationUsageDate(List<PlanConfig> planConfigs) {
        return 0;
    }

    public void onSharedPlanUsageUpdated(ServerResponseCodeEnum arg0) throws RemoteException {

    }
    public void onSharedPlanGroupDetailsUpdated(ServerResponseCodeEnum arg0) throws RemoteException {

    }

    @Override
    public void onLocationSettingsChanged(boolean locationSettingEnabled) throws RemoteException {

    }

    public void onAutomationHelper(AutomationTaskEnum automationTask) throws RemoteException {

    }

    public void onPersistentStoreReady() throws RemoteException {

    }


    /**
     * The package name goes straight to the listener; when no listener was given, the event is
     * dropped.
     */
    @Override
    public void onUsageAccessPermissionGranted(String packageName) throws RemoteException {
        if (null != listener) {
            listener.onUsageAccessPermissionGranted(packageName);
        }
    }

    public void onFetchedAllTriggeredAlerts(List<TriggeredAlert> alerts){

    }

    public void onFetchedAllTriggeredAlertsForPlan(List<TriggeredAlert> alerts){

    }

    public void onFetchedRawUsage(UsageResponse usageResponse){

    }

    public void onFetchedTotalUsage(UsageResponse totalResponse){

    }
    public void onFetchedUsage(UsageResponse usageResponse){

    }
    public void onFetchedUsageInRegion(UsageResponse usageResponse){

    }

    public void onDatabaseAvailable() throws RemoteException {

    }

    public void onEngineStateChanged(boolean isRunning) throws RemoteException {

    }

    public void onDatabaseMigrationProgress (int percentage) throws RemoteException {

    }

    public void onAlertsTriggered() throws RemoteException {

    }

    public void onUsageUpdated() throws RemoteException {

    }

    public void onConfigurationChanged() throws RemoteException {

    }

    /**
     * Returns null, so this object hands out no binder of its own.
     */
    public IBinder asBinder() {
        return null;
    }

    public void syncSetLocationMonitoringEnabled(boolean locationSettingEnabled){

    }

    public SharedPlanDevice syncFetchSharedPlanDevice(){
        return null;
    }

    public SharedPlanPlanConfig syncClearSharedPlanConfig(){
        return null;
    }

    public boolean syncUpdateSharedPlanDeviceAndUserDisplayName(String arg0){
        return false;
    }

    public boolean syncGetRemoteRequestComplete(){
        return false;
    }

    public void syncForceUpdateWidgets(){

    }

    public int syncFetchAppOpenCountsForUid(long startDate, long endDate, long uid){
        return 0;
    }

    public List<AppVersion> syncFetchAllAppVersions(){
        return null;
    }

    /**
     * The component and display flag go to the sync service unchanged; a RemoteException is
     * ignored, so a failed update gives no sign.
     */
    @Override
    public void syncSetPersistentNotificationState(PersistentNotificationComponentEnum component, boolean display){
        try {
            DataAssistantApplication.getSyncService().setPersistentNotificationState(component, display);
        } catch (RemoteException e) {
        }
    }

    public int syncFetchUnseenRecommendedPlanCount(RecommendedPlanFilter recommendedPlanFilter){
        return 0;
    }
    public int syncFetchDaysBeforePlanMatcherReady(){
        return 0;
    }
    public List<AvailablePlan> syncAllRecommendedPlansWithoutDetails(boolean requiresCarrierMatch, RecommendedPlanFilter recommendedPlanFilter){
        return null;
    }
    public List<AvailablePlan> syncFetchRecommendedPlans(int numberToRetrieve, int numberToSkip, boolean includeDetails, boolean requiresCarrierMatch, RecommendedPlanFilter recommendedPlanFilter){
        return null;
    }
    public void syncUpdateLastSeenAvailablePlanOrder(){

    }
    public void syncUpdateAvailablePlanOrder(){

    }
    
    public List<AvailableRegion> syncFetchAvailableRegions() {
        return null;
    }
    

    public AvailableRegion syncFetchDefaultRegion() {
        return null;
    }
    

    public void onPlanMatcherResponse(PlanMatcherResponse response) {
    }

    public void onFetchedRecommendedPlansInRange(List<AvailablePlan> availablePlans){

    }

    public List<String> syncFetchAllDistinctCarrierNames() {
        return null;
    }
    
    public int syncFetchAvailablePlanCount(){
        return 0;
    }

    public boolean planRecommendationIsAvailable(){
        return false;
    }

    public void asyncFetchRecommendedPlansInRange(final int skip, final int take,
            final boolean includeAll, final boolean configIgnoring, final RecommendedPlanFilter filters){

    }

    public void asyncStartUpdatePlanOrder(){

    }

    public void syncRegisterPlanMatcherListener(){

    }

    public void syncCancelPlanMatcherNotifications() {

    }

    public void syncCancelAcceptTosNotification() {

    }

    public void syncAcknowledgeDeviceRemoved(){

    }

    public boolean syncIsPlanOrderingReady(){
        return false;
    }

    public boolean syncIsPriceUpdateReady(){
        return false;
    }

    public void asyncUpdateAvailablePlanPricesIfNecessary(){

    }

    public void asyncStartDebugDataGeneration(long startTime, long endTime, int bytesPerKb, int intervalInMinutes, String[] appIds,
                                                int appIdCount, boolean enableRandomization, ICallback callback){

    }

    public void              onFetchedEarliestUsageDate(final TimestampResponse payload) {}

    public void              onDebugGenerateDataComplete(AutomationTaskEnum automationTask) {}

    /**
     * Both arguments are ignored and false is returned.
     */
    public boolean updateSharedPlanAllocations(long a, long b) { return false; }

    public void asyncHandlePermissionsChange(String[] permissions, int[] grantResults){ }

    @Override
    public MobileSubscriber syncFetchActiveSubscriber() {
        // Returns null, so no subscriber is reported through this class.
        return null;
    }

    @Override
    public PlanConfig syncFetchActivePlan() {
        // Returns null, so no active plan is reported through this class.
        return null;
    }
}
