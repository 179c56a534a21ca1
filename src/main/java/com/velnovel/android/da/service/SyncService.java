/*
 * Exposes the data engine to other processes through the ISyncService binder stub, turning each
 * remote call into a call on the service host, the engine it returns, the PersistentStoreManager
 * singleton, or the static plan and alert controllers. Most methods pass store or controller
 * results straight back to the caller. Settings changes are written as string values into the
 * persistent context, and many of them then schedule a reporter check-in or poke a monitor so the
 * running engine picks up the change. The only state kept here is the host, the plan provider
 * built from it, and a lazily cached package monitor.
 */
package com.velnovel.android.da.service;

import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.IEngineEventListener;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PersistentContext;
import com.velnovel.android.da.common.sdk.entities.PersistentNotificationComponentEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RecommendedPlanFilter;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.WidgetConfig;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.enums.SystemEventType;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.IExternalSharedPlanManager;
import com.velnovel.android.da.service.engine.manager.alarm.AlarmController;
import com.velnovel.android.da.service.engine.manager.notification.NotificationManager;
import com.velnovel.android.da.service.engine.monitor.installedPackage.InstalledPackageMonitor;
import com.velnovel.android.da.service.engine.monitor.location.LocationMonitor;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.monitor.foregroundApp.UsageStatsMonitor;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;
import com.velnovel.android.da.service.provider.AlertController;
import com.velnovel.android.da.service.provider.PlanController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each public method runs on a binder thread of the calling process, so engine and store work
 * happens on that thread rather than on a thread owned by this class.
 */
public class SyncService extends ISyncService.Stub {
    /**
     * Looked up on the first fetchAllAppVersions call and reused after that; it stays null until
     * then.
     */
    private InstalledPackageMonitor installedPackageMonitor;
    /**
     * Host that owns the engine; nearly every call here reaches the engine through it.
     */
    private ServiceHost engine;
    private SettingsManager settingsManager;
    private PlanProvider planProvider;

    /**
     * The plan provider is bound to the same host, so plan reads here and in the engine see the
     * same source.
     */
    public SyncService(ServiceHost engine) {
        super();
        this.engine = engine;
        settingsManager = new DefaultUsageProvider(this.engine);
        planProvider = new DefaultPlanConfigProvider(this.engine);
    }

    @Override
    public boolean checkDatabaseConnection() throws RemoteException {
        // Passes a zero wait to the host's readiness check and returns whatever it reports.
        return this.engine.waitForPersistentStoreReady(0L);
    }

    @Override
    public boolean checkPersistentStoreAvailable() throws RemoteException {
        return this.engine.isDatabaseReady();
    }

    @Override
    public MobileSubscriber fetchActiveSubscriber() throws RemoteException {
        // Uses the subscriber id the host currently holds, so the result tracks whichever
        // subscriber the host has at call time.
        return PersistentStoreManager.getInstance().fetchMobileSubscriber(this.engine.getSubscriberId());
    }

    @Override
    public PlanConfig fetchActivePlan() throws RemoteException {
        return planProvider.getCurrentPlanConfig();
    }

    @Override
    public List<PlanConfig> fetchAllPlans() throws RemoteException {
        return planProvider.getAllPlanConfigs();
    }

    @Override
    public List<PlanConfig> fetchPlanByType(PlanModeTypeEnum planType) throws RemoteException {
        return planProvider.getPlanConfigsForMode(planType);
    }

    @Override
    public boolean updatePlan(PlanConfig planConfig) throws RemoteException {
        return PersistentStoreManager.getInstance().updatePlanConfig(planConfig);
    }

    /**
     * The controller works on the given object, and that same instance is returned to the caller
     * in whatever state the reset leaves it.
     */
    @Override
    public PlanConfig resetPlan(PlanConfig planConfig) throws RemoteException {
        PlanController.resetPlan(planConfig);
        return planConfig;
    }

    @Override
    public void discardSharedPlan(SharedPlanPlanConfig sharedPlanConfig) throws RemoteException {
        externalSharedPlanManager().discardSharedPlan(sharedPlanConfig);
    }

    @Override
    public boolean addAlertRuleToPlan(AlertRule alertRule) throws RemoteException {
        return AlertController.addRuleToPlan(alertRule);
    }

    @Override
    public boolean removeAlertRuleFromPlan(AlertRule alertRule) throws RemoteException {
        return AlertController.removeRuleFromPlan(alertRule);
    }

    @Override
    public boolean updateAlertRuleForPlan(AlertRule alertRule) throws RemoteException {
        return AlertController.updateRuleForPlan(alertRule);
    }

    /**
     * Returns the setting as it was before the change, so a caller can restore it later. The value
     * is stored as "true" or "false" through String.valueOf, not as the "1"/"0" flags that toFlag
     * writes for other keys.
     */
    @Override
    public boolean enableOrDisableAlerts(boolean enabled) throws RemoteException {
        // Read before the write so the returned value is the old state, not the new one.
        boolean previouslyEnabled = alarmManager().isAlertsEnabled();
        alarmManager().persistentStore.updatePersistentContext("alerts_enabled", String.valueOf(enabled));
        return previouslyEnabled;
    }

    /**
     * Same pattern as the alerts switch: returns the old notifications state and stores the new
     * one as "true" or "false".
     */
    @Override
    public boolean enableOrDisableNotifications(boolean enabled) throws RemoteException {
        boolean previouslyEnabled = alarmManager().isNotificationsEnabled();
        alarmManager().persistentStore.updatePersistentContext("notifications_enabled", String.valueOf(enabled));
        return previouslyEnabled;
    }

    /**
     * Copies the controller's IAlertRule results into a new list, casting each one to AlertRule;
     * any element of another type raises ClassCastException.
     */
    @Override
    public List<AlertRule> fetchAlertRulesForPlan(PlanConfig planConfig) throws RemoteException {
        List<AlertRule> result = new ArrayList<AlertRule>();

        for (IAlertRule alertRule : AlertController.fetchAlertRulesForPlan(planConfig)) result.add((AlertRule) alertRule);

        return result;
    }

    @Override
    public AlertRule fetchAlertRuleForPlanByName(PlanConfig planConfig, String alertRuleName, boolean createIfNotFound) throws RemoteException {
        return (AlertRule) AlertController.fetchAlertRuleForPlanByName(planConfig, alertRuleName, createIfNotFound);
    }

    @Override
    public boolean updateTriggeredAlert(TriggeredAlert triggeredAlert) throws RemoteException {
        // The engine's alarm manager is handed to the controller along with the alert.
        return AlertController.updateTriggeredAlert(this.engine.getEngine().getAlarmManager(), triggeredAlert);
    }

    @Override
    public void acknowledgeDeviceRemoved() throws RemoteException {
        engine.getEngine().getNotificationAreaManager().handleNotification(SystemEventType.DeviceRemoved);
    }

    /**
     * Clears both plan-matcher notification kinds by routing each event type to the notification
     * manager in turn.
     */
    @Override
    public void cancelPlanMatcherNotifications() throws RemoteException {
        NotificationManager nam = this.engine.getEngine().getNotificationAreaManager();
        nam.handleNotification(SystemEventType.PlanMatcherReady);
        nam.handleNotification(SystemEventType.PlanMatcherBiWeekly);
    }

    @Override
    public void cancelAcceptTosNotification() throws RemoteException {
        engine.getEngine().getNotificationAreaManager().handleNotification(SystemEventType.AcceptTos);
    }

    @Override
    public String fetchPreference(String key, String defaultValue) throws RemoteException {
        return PersistentStoreManager.getInstance().fetchPersistentContextAsString(key, defaultValue);
    }

    /**
     * Writes the value first and only then realigns Wi-Fi plans, so alignWifiPlans reads the new
     * "wifi_alignment" value. Returns true only when the store returns a context with a non-zero
     * id; a null result or an id of 0 gives false.
     */
    @Override
    public boolean updatePreference(String key, String value) throws RemoteException {
        PersistentContext persistentContext = PersistentStoreManager.getInstance().updatePersistentContext(key, value);

        if (key.equals("wifi_alignment")) engine.alignWifiPlans();

        return ((persistentContext != null) && (persistentContext.getId() != 0));
    }

    @Override
    public boolean checkIfDataIsEnabled() throws RemoteException {
        return engine.isMobileDataEnabledOrConnected();
    }

    @Override
    public boolean cancelRequest(String jobKey) throws RemoteException {
        return engine.cancelRequest(jobKey);
    }

    /**
     * Tries every key even after one succeeds, because the result is OR-ed without
     * short-circuiting. For keys [a, b] where a fails and b succeeds, the result is true; an empty
     * list gives false.
     */
    @Override
    public boolean cancelRequests(List<String> jobKeys) throws RemoteException {
        boolean cancelled = false;

        for (String jobKey : jobKeys) cancelled = engine.cancelRequest(jobKey) ? true : cancelled;

        // Logs the calling thread's name, the whole key list, and the combined result.
        Log.format("Thread %s cancelled (%s), and returned %s", Thread.currentThread().getName(), jobKeys.toString(), String.valueOf(cancelled));

        return cancelled;
    }

    /**
     * Steps run in a fixed order: store the terms value, cancel the fixed-id notification,
     * schedule the acceptance check-in, sync the reporting flag, then line up the store's enabled
     * flag with the stored acceptance.
     */
    @Override
    public void acceptTermsOfService(boolean accept) {
        String string = toFlag(accept);
        // On acceptance the fixed marker string is stored in place of a flag; on rejection "0" is
        // stored.
        PersistentStoreManager.getInstance().updatePersistentContext("terms_of_use_accepted", accept ? "7.8.5-MDM-1710191549" : string);
        this.engine.getEngine().getNotificationAreaManager().cancelNotification(5);

        if (accept) {
            this.engine.getEngine().getReporter().scheduleCheckIn(CheckInReasonEnum.TosAccepted, false);
            // Sets the usage monitor's flag directly so it does not have to wait to re-read the
            // store.
            UsageStatsMonitor.getInstance().termsAccepted = true;
        }

        // Reporting follows the acceptance choice. Because setReportingEnabled does nothing when
        // the state is already the same, accepting can schedule two check-ins (TosAccepted and
        // EnableReporting) only when reporting was off.
        setReportingEnabled(accept);

        PersistentStoreManager psManager = PersistentStoreManager.getInstance();
        // The store's enabled field is set only when its own terms check differs from the
        // requested state, which avoids a needless write when they already match.
        if (psManager.checkTermsAccepted() != accept) {
            psManager.enabled = accept;
        }
    }

    @Override
    public boolean getReportingEnabled() {
        return this.engine.isReportingEnabled();
    }

    /**
     * Does nothing when the requested state equals the host's current one, so repeated calls do
     * not store the flag again or schedule duplicate check-ins. Otherwise it stores "1" or "0" and
     * schedules an Enable or Disable reporting check-in that is queued (the doNotQueue argument is
     * false).
     */
    @Override
    public void setReportingEnabled(boolean enabled) {
        if (enabled != getReportingEnabled()) {
            PersistentStoreManager.getInstance().updatePersistentContext("reporter_enabled", toFlag(enabled));
            this.engine.getEngine().getReporter().scheduleCheckIn(
                enabled ?
                    CheckInReasonEnum.EnableReporting :
                    CheckInReasonEnum.DisableReporting,
                false
            );
        }
    }

    @Override
    public int getReportingBucketNumber() {
        // Falls back to bucket 1 when no "reporting_bucket" value is stored.
        return this.engine.getEngine().getPersistentStoreManager().fetchPersistentContextAsInt("reporting_bucket", 1);
    }

    @Override
    public void setLocationMonitoringEnabled(boolean enabled) {
        // Casts the engine's monitor for this type to LocationMonitor; if the engine returns
        // another type, a ClassCastException is thrown.
        final LocationMonitor m = (LocationMonitor) this.engine.getEngine().getMonitor(MonitorType.LocationMonitor);
        m.persistentStore.updatePersistentContext("map_location", enabled ? "1" : "0");
        // Runs after the write so the monitor re-evaluates against the new "map_location" flag.
        m.updateEnabled();
    }

    @Override
    public void setPersistentNotificationState(PersistentNotificationComponentEnum component, boolean enabled) {
        this.engine.getEngine().getNotificationAreaManager().setComponentEnabled(component, enabled);
    }

    /**
     * When the host has no engine yet, registration is silently skipped and the listener receives
     * nothing.
     */
    @Override
    public void registerEventListener(IEngineEventListener listener) throws RemoteException {
        IEngine e = this.engine.getEngine();
        if (e != null) e.registerListener(listener);
    }

    @Override
    public void unregisterEventListener(IEngineEventListener listener) throws RemoteException {
        // Mirrors registration: when there is no engine, the call does nothing.
        IEngine e = this.engine.getEngine();
        if (e != null) e.unregisterListener(listener);
    }

    @Override
    public SharedPlanPlanConfig fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum mode) throws RemoteException {
        return externalSharedPlanManager().fetchSharedPlanConfigForPlanModeType(mode);
    }

    @Override
    public boolean updateSharedPlanConfig(SharedPlanPlanConfig planConfig) throws RemoteException {
        return externalSharedPlanManager().updateSharedPlanConfig(planConfig);
    }

    @Override
    public SharedPlanDevice fetchSharedPlanDevice() throws RemoteException {
        return externalSharedPlanManager().fetchSharedPlanDevice();
    }

    @Override
    public boolean updateSharedPlanDeviceAndUserDisplayName(String displayName) throws RemoteException {
        return externalSharedPlanManager().updateSharedPlanDeviceAndUserDisplayName(displayName);
    }

    @Override
    public List<SharedPlanDevice> fetchAllSharedPlanDevices() throws RemoteException {
        return externalSharedPlanManager().fetchAllSharedPlanDevices();
    }

    @Override
    public boolean updateSharedPlanAlertRuleForSharedPlan(SharedPlanAlertRule sharedPlanAlertRule) throws RemoteException {
        // Shared-plan rules are updated through the same controller path as ordinary alert rules.
        return AlertController.updateRuleForPlan(sharedPlanAlertRule);
    }

    /**
     * Same copy-and-cast as fetchAlertRulesForPlan, but each element is cast to
     * SharedPlanAlertRule.
     */
    @Override
    public List<SharedPlanAlertRule> fetchSharedPlanAlertRulesForSharedPlan(SharedPlanPlanConfig sharedPlanPlanConfig) throws RemoteException {
        List<SharedPlanAlertRule> result = new ArrayList<SharedPlanAlertRule>();

        for (IAlertRule alertRule : AlertController.fetchAlertRulesForPlan(sharedPlanPlanConfig)) result.add((SharedPlanAlertRule) alertRule);

        return result;
    }

    @Override
    public SharedPlanAlertRule fetchSharedPlanAlertRuleForSharedPlanByName(SharedPlanPlanConfig sharedPlanPlanConfig, String alertKey, boolean returnNullIfNotFound) throws RemoteException {
        // The boolean is passed unchanged into the controller's third argument.
        return (SharedPlanAlertRule) AlertController.fetchAlertRuleForPlanByName(sharedPlanPlanConfig, alertKey, returnNullIfNotFound);
    }

    @Override
    public boolean updateSharedPlanTriggeredAlert(SharedPlanTriggeredAlert triggeredAlert) throws RemoteException {
        // Shares the ordinary triggered-alert path, with the shared-plan alert passed as the alert
        // argument.
        return AlertController.updateTriggeredAlert(this.engine.getEngine().getAlarmManager(), triggeredAlert);
    }

    @Override
    public boolean getIsSharedPlanActive() throws RemoteException {
        return externalSharedPlanManager().getIsSharedPlanActive();
    }

    @Override
    public boolean updateSharedPlanAllocations(long oldLimit, long newLimit) throws RemoteException {
        // Hands both limits to the shared-plan manager so it can scale the existing allocations
        // from the old limit to the new one.
        return externalSharedPlanManager().adjustAllocationsToNewPlanLimit(oldLimit, newLimit);
    }

    @Override
    public void forceUpdateWidgets() throws RemoteException {
        this.engine.getEngine().forceUpdateWidgets();
    }

    @Override
    public boolean resetSharedPlanConfig() throws RemoteException {
        return externalSharedPlanManager().resetSharedPlanConfig();
    }

    @Override
    public SharedPlanPlanConfig clearSharedPlanConfig() throws RemoteException {
        return externalSharedPlanManager().clearSharedPlanConfig();
    }

    @Override
    public boolean getRemoteRequestComplete() {
        return externalSharedPlanManager().getUserTriggeredRequestComplete();
    }

    @Override
    public List<AvailablePlan> fetchAllRecommendedPlansWithoutDetails(boolean onlyShowNewPlans, RecommendedPlanFilter filter) throws RemoteException {
        return PersistentStoreManager.getInstance().fetchAllRecommendedPlansWithoutDetails(onlyShowNewPlans, filter);
    }

    @Override
    public List<AvailablePlan> fetchRecommendedPlansInRange(int pageNumber, int pageSize, boolean onlyShowNewPlans, boolean onlyShow4GPlans, RecommendedPlanFilter filter) throws RemoteException {
        // Paging and filter values go to the store without any checks here.
        return PersistentStoreManager.getInstance().fetchRecommendedPlans(pageNumber, pageSize, onlyShowNewPlans, onlyShow4GPlans, filter);
    }

    @Override
    public int fetchUnseenRecommendedPlanCount(RecommendedPlanFilter recommendedPlanFilter) throws RemoteException {
        return PersistentStoreManager.getInstance().fetchUnseenRecommendedPlanCount(recommendedPlanFilter);
    }

    @Override
    public List<AvailableRegion> fetchAvailableRegions() throws RemoteException {
        return PersistentStoreManager.getInstance().fetchAllAvailableRegions();
    }

    /**
     * Reads the default region code from the persistent context, then resolves that code to a
     * region record using the same store instance.
     */
    @Override
    public AvailableRegion fetchDefaultRegion() throws RemoteException {
        final PersistentStoreManager m = PersistentStoreManager.getInstance();

        return m.fetchAvailableRegionByCode(
            m.fetchPersistentContextAsString(
                "region_request_default_region",
                ""
            )
        );
    }

    @Override
    public List<String> fetchAllDistinctCarrierNames() throws RemoteException {
        return PersistentStoreManager.getInstance().fetchAllDistinctCarrierNames();
    }

    @Override
    public int fetchAvailablePlanCount() throws RemoteException {
        return PersistentStoreManager.getInstance().fetchAvailablePlanCount();
    }

    @Override
    public int fetchAppOpenCountsForUid(long UserId, long startTime, long endTime) throws RemoteException {
        return PersistentStoreManager.getInstance().fetchAppOpenCountsForUid(UserId, startTime, endTime);
    }


    @Override
    public void sendCheckInWithReason(final CheckInReasonEnum reason, final boolean doNotQueue) {
        this.engine.getEngine().getReporter().scheduleCheckIn(reason, doNotQueue);
    }

    /**
     * A null list means every plan the provider knows about. The store's earliest date is returned
     * as epoch milliseconds through Date.getTime().
     */
    @Override
    public long fetchEarliestUsageDate(List<PlanConfig> planConfigs, UsageCategoryEnum category) throws RemoteException {
        List<PlanConfig> configs = planConfigs;

        if (planConfigs == null) configs = planProvider.getAllPlanConfigs();

        return PersistentStoreManager.getInstance().fetchEarliestUsageDate(configs, category, false).getTime();
    }

    /**
     * Same as fetchEarliestUsageDate but always asks about Data and passes true as the store's
     * third argument, so it asks the location variant of the query.
     */
    @Override
    public long fetchEarliestLocationUsageDate(List<PlanConfig> planConfigs) throws RemoteException {
        List<PlanConfig> configs = planConfigs;

        if (planConfigs == null) configs = planProvider.getAllPlanConfigs();

        return PersistentStoreManager.getInstance().fetchEarliestUsageDate(configs, UsageCategoryEnum.Data, true).getTime();
    }

    /**
     * Only the Data, Message and Voice categories reach the store. Any other category logs a
     * warning and returns 0, and a null category throws from the enum switch.
     */
    @Override
    public long fetchTotalUsage(long fromDateMs, long toDateMs, List<PlanConfig> planConfigs, UsageCategoryEnum usageCategoryEnum, UsageFilterEnum usageFilterEnum) throws RemoteException {
        long total = 0;

        switch (usageCategoryEnum) {
            case Data:
            case Message:
            case Voice:
                total = PersistentStoreManager.getInstance().fetchTotalUsage(fromDateMs, toDateMs, planConfigs, usageFilterEnum, usageCategoryEnum);
                break;
            default:
                Log.w("SyncService", "SDK currently only supports Data");
                break;
        }

        return total;
    }

    /**
     * Caches the monitor on the first call, so later calls skip the engine lookup and keep using
     * the first instance found.
     */
    @Override
    public List<AppVersion> fetchAllAppVersions() {
        if (installedPackageMonitor == null) {
            installedPackageMonitor = (InstalledPackageMonitor) this.engine.getEngine().getMonitor(MonitorType.InstalledPackageMonitor);
        }

        return installedPackageMonitor.fetchAppVersions();
    }

    @Override
    public List<ZeroRatedAppRule> fetchZeroRatedAppRulesForPlanConfig(PlanConfig config) {
        return PersistentStoreManager.getInstance().fetchAllZeroRatedAppRulesForPlanConfig(config);
    }

    /**
     * With create true, a rule whose id is 0 is inserted and any other rule is updated; with
     * create false the rule is deleted. For rules on a Mobile plan, an on or off check-in is
     * scheduled whether or not the store call worked.
     */
    @Override
    public boolean createOrUpdateZeroRatedAppRule(ZeroRatedAppRule rule, boolean create) {
        boolean isSuccessful = false;

        if (create) {
            if (rule.getId() == 0) {
                isSuccessful = PersistentStoreManager.getInstance().createZeroRatedAppRule(rule);
            } else {
                isSuccessful = PersistentStoreManager.getInstance().updateZeroRatedAppRule(rule);
            }
            if (rule.getPlanConfig().getPlanModeType() == PlanModeTypeEnum.Mobile)
                this.engine.getEngine().getReporter().scheduleCheckIn(CheckInReasonEnum.MobileZeroRateAppOn, false);
        } else {
            isSuccessful = PersistentStoreManager.getInstance().deleteZeroRatedAppRule(rule);
            if (rule.getPlanConfig().getPlanModeType() == PlanModeTypeEnum.Mobile)
                this.engine.getEngine().getReporter().scheduleCheckIn(CheckInReasonEnum.MobileZeroRateAppOff, false);
        }

        return isSuccessful;
    }

    @Override
    public List<ZeroRatedTimeSlot> fetchZeroRatedTimeSlotsForPlanConfig(PlanConfig config) {
        return PersistentStoreManager.getInstance().fetchAllZeroRatedTimeSlotsForPlanConfig(config);
    }

    /**
     * Same insert-or-update-or-delete choice as for app rules, but no check-in is scheduled.
     */
    @Override
    public boolean createOrUpdateZeroRatedTimeSlot(ZeroRatedTimeSlot slot, boolean create) {
        boolean isSuccessful = false;

        if (create) {
            if (slot.getId() == 0) {
                isSuccessful = PersistentStoreManager.getInstance().createZeroRatedTimeSlot(slot);
            } else {
                isSuccessful = PersistentStoreManager.getInstance().updateZeroRatedTimeSlot(slot);
            }
        } else {
            isSuccessful = PersistentStoreManager.getInstance().deleteZeroRatedTimeSlot(slot);
        }

        return isSuccessful;
    }

    /**
     * Returns -1 when the slot already has a non-zero id (nothing is created) or when the create
     * fails. Otherwise it returns the id read from the slot after the create call.
     */
    @Override
    public int createZeroRatedTimeSlot(ZeroRatedTimeSlot slot) {
        int createdSlotId = -1;
        boolean isSuccessful = false;

        if (slot.getId() == 0) {
            isSuccessful = PersistentStoreManager.getInstance().createZeroRatedTimeSlot(slot);
        }

        if (isSuccessful) {
            createdSlotId = slot.getId();
        }

        return createdSlotId;
    }

    /**
     * Unlike the two getters below, this does not check for a missing monitor before using it.
     */
    @Override
    public boolean isPhoneInRoamingOnly() {
        NetworkContextMonitor networkContextMonitor = (NetworkContextMonitor) this.engine.getEngine().getMonitor(MonitorType.NetworkContextMonitor);

        return networkContextMonitor.isCellularRoaming();
    }

    @Override
    public MobileSubscriber getMobileSubscriber() {
        // Returns null when the engine has no network context monitor, rather than throwing.
        NetworkContextMonitor networkContextMonitor = (NetworkContextMonitor) this.engine.getEngine().getMonitor(MonitorType.NetworkContextMonitor);

        return networkContextMonitor != null ? networkContextMonitor.mobileSubscriber : null;
    }

    @Override
    public MobileNetwork getServingMobileNetwork() {
        NetworkContextMonitor networkContextMonitor = (NetworkContextMonitor) this.engine.getEngine().getMonitor(MonitorType.NetworkContextMonitor);

        return networkContextMonitor != null ? networkContextMonitor.mobileNetwork : null;
    }

    /**
     * The widget-added check-in is scheduled before the store write, so it goes out even if the
     * add fails. Only a successful add passes the widget's id to the notification manager's
     * onCount.
     */
    @Override
    public boolean addWidgetConfig(WidgetConfig widgetConfig) {
        this.engine.getEngine().getReporter().scheduleCheckIn(CheckInReasonEnum.HomeScreenWidgetAdded, false);
        boolean success = PersistentStoreManager.getInstance().addWidgetConfig(widgetConfig);

        if (success) this.engine.getEngine().getNotificationAreaManager().onCount(widgetConfig.getId());

        return success;
    }

    @Override
    public long fetchMonthlyAverageUsage(PlanConfig config, UsageCategoryEnum category) {
        return PersistentStoreManager.getInstance().fetchMonthlyAverageUsage(config, category);
    }

    @Override
    public void updateLastSeenAvailablePlanOrder() throws RemoteException {
        this.engine.getEngine().getAngelFishManager().getPlanRecommenderController().updateLastSeenAvailablePlanOrder();
    }

    @Override
    public void updateAvailablePlanOrder() throws RemoteException {
        this.engine.getEngine().getAngelFishManager().getPlanRecommenderController().updatePlanOrder();
    }

    /**
     * Counts against the current time at the moment of the call.
     */
    @Override
    public int fetchDaysBeforePlanMatcherReady() {
        return this.engine.getEngine().getAngelFishManager().getPlanRecommenderController().calculateDaysBeforeReady(new Date());
    }

    /**
     * Ordering counts as ready whenever the recommender is not reordering plans at that moment.
     */
    @Override
    public boolean fetchIsOrderingReady() {
        return !this.engine.getEngine().getAngelFishManager().getPlanRecommenderController().isReorderingPlans();
    }

    /**
     * Ready means no plan price update is in progress at the moment of the call.
     */
    @Override
    public boolean fetchIsPlanPriceUpdateReady() {
        return !this.engine.getEngine().getAngelFishManager().getPlanRecommenderController().isUpdatingPlanPrices();
    }

    /**
     * Passes the callback to the recommender controller as its plan matcher listener.
     */
    @Override
    public void registerPlanMatcherListener(ICallback callback) {
        this.engine.getEngine().getAngelFishManager().getPlanRecommenderController().setPlanMatcherListener(callback);
    }

    @Override
    public void setIgnoreCurrentVersionUpdate() throws RemoteException {
        // Stored as the string "true", not as a "1"/"0" flag.
        this.engine.getEngine().getPersistentStoreManager().updatePersistentContext("ignore_version_update", "true");
    }

    /**
     * Converts a boolean into the "1"/"0" strings that the reporting and terms keys use.
     */
    private static String toFlag(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * Looked up through the engine on every call instead of cached, so callers always reach the
     * engine's current manager.
     */
    private IExternalSharedPlanManager externalSharedPlanManager() {
        return this.engine.getEngine().getExternalSharedPlanManager();
    }

    /**
     * Same fresh lookup as above, for the engine's alarm controller; it also gives access to that
     * controller's persistent store.
     */
    private AlarmController alarmManager() {
        return this.engine.getEngine().getAlarmManager();
    }
}
