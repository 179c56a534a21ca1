package com.velnovel.android.da.service.engine.manager.alarm;

import android.net.ConnectivityManager;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RuleTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;
import com.velnovel.android.da.common.utilities.AlarmTypeEnum;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;
import com.velnovel.android.da.common.utilities.DataRolloverUtil;
import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.EngineComponent;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.IExternalSharedPlanManager;
import com.velnovel.android.da.service.engine.common.interfaces.IManager;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.common.listener.EventListenerCollection;
import com.velnovel.android.da.service.engine.common.listener.ManagerListener;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextListener;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.persistentStore.StoreListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * AlarmController checks the persistentStore for TriggeredAlerts and notifies its listeners
 * whenever the set of alerts changes.
 */
public class AlarmController extends EngineComponent implements IManager, StoreListener {

    /** Singleton instance */
    private static volatile AlarmController instance = null;

    /**
     * Returns an instance of {@link AlarmController}
     * 
     * @return the {@link AlarmController} singleton instance to be used by the system
     *         This class is synchronised for thread safety.
     */
    public static AlarmController getInstance() {
        // Double-checked locking. The volatile field makes the fully constructed instance visible
        // to threads that skip the lock.
        if (instance == null) {
            synchronized (AlarmController.class) {
                if (instance == null) {
                    instance = new AlarmController();
                }
            }
        }
        return instance;
    }

    /** PersistentStore to retrieve and store AlertRules */
    public IPersistentStore persistentStore;

    /** Our current list of AlertRules */
    private List<IAlertRule> alertRules;

    /** This will store PlanConfigs organized by the mode of the PlanConfig (Mobile, Wifi) */
    private Map<PlanModeTypeEnum, List<IPlanConfig>> planConfigsByMode;

    /** ConnectivityManager for setting the data state of our modem */
    private ConnectivityManager connectivityManager;

    /** The set of active (unacknowledged) TriggeredAlerts. */
    private Set<ITriggeredAlert> activeAlerts;

    /** The set of acknowledged TriggeredAlerts. */
    private Set<ITriggeredAlert> acknowledgedAlerts;

    /**
     * Listeners to this {@link AlarmController}.
     */
    private EventListenerCollection<ManagerListener> listeners;

    /** Interface to the external shared plan manager. */
    private IExternalSharedPlanManager externalSharedPlanManager;

    /**
     * Helper used to generate automatic alert rules.
     */
    private AlertRuleManager usageHelper;

    /**
     * Constructor
     */
    private AlarmController() {
        listeners = new EventListenerCollection<ManagerListener>();
    }

    /**
     * Returns a list of unacknowledged triggered alerts.
     * 
     * @return Returns a list of {@link ITriggeredAlert}
     */
    public final synchronized List<ITriggeredAlert> getUnacknowledgedAlerts() {
        // Returns a copy, so callers cannot change the cache. When the component is not running,
        // the result is always empty.
        return isRunning()
                ? new ArrayList<ITriggeredAlert>(getActiveAlertSet())
                : new ArrayList<ITriggeredAlert>();
    }

    /**
     * Acknowledge or dismiss an alert from the user interface.
     * 
     * @param triggeredAlert
     *            TriggeredAlert to acknowledge
     */
    public final synchronized void acknowledgeAlert(ITriggeredAlert triggeredAlert) {
        acknowledgeAlertInternal(triggeredAlert, false, true);
    }

    /**
     * Returns a value indicating if Alarms have been enabled by the user at this time
     * 
     * @return Returns <c>bool</c> indicating if alerts have been enabled by the user
     */
    public final boolean isAlertsEnabled() {
        // Alerts count as enabled when the setting has never been stored.
        return persistentStore.fetchPersistentContextAsBoolean("alerts_enabled", true);
    }

    /**
     * Returns a value indicating if notifications have been enabled by the user at this time
     * 
     * @return Returns <c>bool</c> indicating if notifications have been enabled by the user
     */
    public final boolean isNotificationsEnabled() {
        // Notifications count as enabled when the setting has never been stored.
        return persistentStore.fetchPersistentContextAsBoolean("notifications_enabled", true);
    }

    /**
     * Initializes this manager and registers for store and network context changes.
     */
    @Override
    public void start(IEngine engine) {
        super.start(engine);

        // "connectivity" is the system service name for ConnectivityManager. The field stays null
        // if no such service is returned, and data cut-off is then skipped.
        connectivityManager =
                (ConnectivityManager) getEngine().getContext().getSystemService("connectivity");

        // Get the handle to persistent store
        persistentStore = engine.getPersistentStoreManager();
        externalSharedPlanManager = engine.getExternalSharedPlanManager();

        // Create our usage helper.
        usageHelper =
                new AlertRuleManager(this, externalSharedPlanManager, persistentStore, engine);

        // Create all automated AlertRules
        refreshUsageTracking();

        // Load AlertRules
        reloadAlertRules();

        // Register for store changes
        persistentStore.registerListener(this);

        // Register for network context change
        NetworkContextMonitor networkContextMonitor =
                (NetworkContextMonitor) getEngine().getMonitor(MonitorType.NetworkContextMonitor);
        // Without a network context monitor, connectivity changes never refresh the automatic
        // rules.
        if (networkContextMonitor != null) {
            networkContextMonitor.registerListener(networkListener);
        }
    }

    @Override
    public void stop() {
        super.stopAndWait();

        // Cleared after the worker has stopped. Later usage-tracking refreshes then do nothing.
        usageHelper = null;

        // Unregister for store changes
        persistentStore.unregisterListener(this);

        // Chain to our parent -- this will ensure that the thread gets stopped
        super.stop();
    }

    @Override
    public void registerListener(ManagerListener plist) {
        listeners.addListener(plist);
    }

    @Override
    public void unregisterListener(ManagerListener plist) {
        listeners.removeListener(plist);
    }

    @Override
    public void processMessage(Message msg) {
        // Chain to base class
        super.processMessage(msg);

        // Code 1 reloads rules, 2 checks alerts, 3 handles a plan change (posted by
        // onPlanConfigChanged2), 4 handles a rule change (posted by onAlertRuleChanged2) and 2004
        // handles a connectivity change (posted by networkListener). Codes 2001, 2003 and 2005
        // only trigger an alert check.
        switch (msg.what) {
            case 1:
                // Alert rules or plans modified: reload all AlertRules and notify our listeners
                reloadAlertRules();
                notifyListeners();
                break;
            case 2:
                // While alerts are disabled, a check request does nothing, so no alert is raised
                // or withdrawn.
                if (isAlertsEnabled()) {
                    // Check all AlertRules and notify listeners of any changes
                    if (checkAlerts()) {
                        notifyListeners();
                    }
                }
                break;

            case 3:
                // a PlanConfig was created/updated/deleted
                // Clean triggered alerts and update alerts
                IPlanConfig planConfig = (IPlanConfig) msg.obj;
                // The existence check is routed by the shared flag. For a plan that no longer
                // exists, only the reload below runs.
                boolean planExists =
                        !planConfig.getIsShared()
                                ? persistentStore.checkForPlanConfigExistence((PlanConfig) planConfig)
                                : persistentStore
                                        .checkForSharedPlanPlanConfigExistence((SharedPlanPlanConfig) planConfig);

                if (planExists) {
                    PlanModeTypeEnum planMode = planConfig.getPlanModeType();
                    // The first entry for the plan's mode is treated as the current plan for that
                    // mode. When the cache has no plan for the mode yet, the changed plan is used.
                    List<IPlanConfig> modePlans = planConfigsByMode.get(planMode);
                    IPlanConfig currentPlan =
                            (modePlans != null && !modePlans.isEmpty()) ? modePlans.get(0) : planConfig;

                    // A change in the shared flag means the mode is switching between a shared and
                    // a client plan. Its alerts are wiped only when both plans are configured, and
                    // the new plan is passed along.
                    if (currentPlan.getIsShared() != planConfig.getIsShared()) {
                        // Configuring or de-configuring shared plans
                        if (currentPlan.getIsConfigured() && planConfig.getIsConfigured()) {
                            persistentStore.wipeAlertsAndTriggeredAlertsForPlanConfig(currentPlan,
                                    true, planConfig);
                        }
                    } else {
                        // The plan is being de-configured.
                        if (currentPlan.getIsConfigured() && !planConfig.getIsConfigured()) {
                            persistentStore.wipeAlertsAndTriggeredAlertsForPlanConfig(currentPlan,
                                    false, null);
                        }

                        // Purge matching TriggeredAlerts
                        for (IAlertRule alertRule : alertRules) {
                            // Only rules whose mode list contains the changed plan lose their
                            // current-window alerts.
                            if (!planConfigsByMode.get(alertRule.getPlanConfig().getPlanModeType())
                                    .contains(planConfig)) {
                                // Update isn't for AlertRules that we manage
                                continue;
                            }

                            removeAlerts(fetchAlertsForRule(alertRule));
                        }
                    }

                    // Nulling both caches makes the next getActiveAlertSet or
                    // getAcknowledgedAlertSet reload from the store. This happens under the same
                    // lock as the cache getters, so no reader sees one cache cleared and the other
                    // stale.
                    synchronized (this) {
                        activeAlerts = null;
                        acknowledgedAlerts = null;

                        // Automatic rules are recreated only for configured plans.
                        if (planConfig.getIsConfigured()) {
                            // Create new static AlertRules
                            usageHelper.createOrUpdateAutomaticAlertRules(planConfig, false);
                        }
                    }
                }

                // Always reload the AlertRules once the plan configuration change is processed.
                sendEmptyMessage(1);
                break;
            case 4:
                // An AlertRule was changed
                IAlertRule alertRule = (IAlertRule) msg.obj;

                // Clean all associated TriggeredAlerts
                for (IAlertRule rule : alertRules) {
                    if (rule.equals(alertRule)) {
                        // Time based rules only lose their alerts when they are disabled.
                        if (alertRule.getRuleType() != RuleTypeEnum.Time
                                || alertRule.getEnabled() == false) {
                            removeAlerts(fetchAlertsForRule(rule));
                        }
                    }
                }

                // A deleted rule's alerts are already gone from the store before this runs, so
                // the caches are reloaded from it rather than kept holding them.
                synchronized (this) {
                    activeAlerts = null;
                    acknowledgedAlerts = null;
                }

                // Ensure newly updated AlertRule is checked at the next interval
                sendEmptyMessage(1);
                break;
            case 2001:
            case 2003:
            case 2005:
                // Engine events that require the alerts to be checked
                sendEmptyMessage(2);
                break;

            case 2004:
                // Network context changed
                refreshUsageTracking();
                break;

            default:
                // Unexpected message
                Log.e("AlarmManager",
                        Log.format(
                                "We shouldn't be here! Received unexpected message [%s] ",
                                msg));
                break;
        }
    }

    /**
     * Retrieves unacknowledged triggered alerts from the persistent store. Alerts whose alert rule or plan
     * configuration no longer exists are deleted from the store.
     * 
     * @param shared
     *            {@code true} to pull back shared plan alerts or {@code false} to pull back client alerts.
     * @return The set of retrieved alerts.
     */
    private Set<ITriggeredAlert> fetchUnacknowledgedAlerts(boolean shared) {
        Set<ITriggeredAlert> unacknowledgedAlerts = new HashSet<ITriggeredAlert>();

        if (!shared) {
            unacknowledgedAlerts.addAll(persistentStore.fetchAllUnacknowledgedTriggeredAlerts());
        } else {
            unacknowledgedAlerts
                    .addAll(persistentStore.fetchAllUnacknowledgedSharedPlanTriggeredAlerts());
        }

        // Iterate over each alert, validating it.
        for (Iterator<ITriggeredAlert> iterator = unacknowledgedAlerts.iterator(); iterator
                .hasNext();) {
            ITriggeredAlert alert = iterator.next();

            // Alerts whose rule or plan is gone are deleted from the store and dropped. The rest
            // of this class dereferences getAlertRule().getPlanConfig() without checking for null.
            if (alert.getAlertRule() == null || alert.getAlertRule().getPlanConfig() == null) {
                // Invalid alert exists, remove it from the database.
                if (!shared) {
                    persistentStore.deleteTriggeredAlert((TriggeredAlert) alert);
                } else {
                    persistentStore.deleteSharedPlanTriggeredAlert((SharedPlanTriggeredAlert) alert);
                }

                iterator.remove();
            }
        }

        return unacknowledgedAlerts;
    }

    /**
     * Gets the set of {@link ITriggeredAlert}s to be acknowledged.
     * 
     * @return The set of {@link ITriggeredAlert}s to be acknowledged.
     */
    private synchronized Set<ITriggeredAlert> getActiveAlertSet() {
        if (activeAlerts == null) {
            activeAlerts = new HashSet<ITriggeredAlert>();

            // While a shared plan is active, client alerts on Mobile plans are hidden and
            // shared-plan alerts take their place. This matches reloadAlertRules ignoring client
            // Mobile rules in that state.
            if (externalSharedPlanManager.getIsSharedPlanActive()) {
                for (ITriggeredAlert unacknowledgedAlert : fetchUnacknowledgedAlerts(false)) {
                    if (unacknowledgedAlert.getAlertRule().getPlanConfig().getPlanModeType() != PlanModeTypeEnum.Mobile) {
                        activeAlerts.add(unacknowledgedAlert);
                    }
                }

                activeAlerts.addAll(fetchUnacknowledgedAlerts(true));
            } else {
                activeAlerts.addAll(fetchUnacknowledgedAlerts(false));
            }
        }

        return activeAlerts;
    }

    /**
     * Gets the list of {@link ITriggeredAlert}s that were acknowledged.
     * 
     * @return The list of {@link ITriggeredAlert}s that were acknowledged.
     */
    private synchronized Set<ITriggeredAlert> getAcknowledgedAlertSet() {
        if (acknowledgedAlerts == null) {
            acknowledgedAlerts = new HashSet<ITriggeredAlert>(buildAcknowledgedAlerts());
        }

        return acknowledgedAlerts;
    }

    /**
     * Runs through every alert {@link #alertRules} and collects the list of {@link ITriggeredAlert}s that have already been acknowledged.
     * 
     * @return The list of {@link ITriggeredAlert}s that have already been acknowledged.
     */
    private List<ITriggeredAlert> buildAcknowledgedAlerts() {
        List<ITriggeredAlert> acknowledged = new ArrayList<ITriggeredAlert>();
        Date now = new Date();

        // The acknowledged cache holds only alerts from the current window of rules active right
        // now. Rules inactive at this moment contribute nothing.
        for (IAlertRule rule : alertRules) {
            if (!rule.isActiveAtTime(now)) {
                continue;
            }

            long start =
                    rule.clampToPeriodBoundary(now, BoundaryTypeEnum.StartBoundary).getTime();
            long end = rule.clampToPeriodBoundary(now, BoundaryTypeEnum.EndBoundary).getTime();

            List<ITriggeredAlert> alerts =
                    rule.getPlanConfig().getIsShared() ? new ArrayList<ITriggeredAlert>(
                            persistentStore
                                    .fetchSharedPlanTriggeredAlertsForSharedPlanAlertRuleByDateRange(
                                            (SharedPlanAlertRule) rule, start, end)) : new ArrayList<ITriggeredAlert>(
                            persistentStore.fetchTriggeredAlertsForAlertRuleByDateRange(
                                    (AlertRule) rule, start, end));

            for (ITriggeredAlert alert : alerts) {
                if (alert.getAcknowledged()) {
                    acknowledged.add(alert);
                }
            }
        }

        return acknowledged;
    }

    /**
     * Notifies all connected listeners that the manager has changed.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void notifyListeners() {
        // Every registered listener must be an IAlertListener. Because of the unchecked
        // cast, any other listener type fails with a ClassCastException here.
        synchronized (listeners) {
            for (IAlertListener pl : (EventListenerCollection<IAlertListener>) (EventListenerCollection) listeners) {
                pl.onPlanUpdated();
            }
        }
    }

    /**
     * Reload all AlertRules from the persistent store.
     */
    private void reloadAlertRules() {
        // Load all of the plans and group them by mode types. If there is an active shared plan, always take that for
        // mobile alarms.
        Map<PlanModeTypeEnum, List<IPlanConfig>> groupedPlanConfigs =
                new HashMap<PlanModeTypeEnum, List<IPlanConfig>>();
        IExternalSharedPlanManager externalSharedPlanManager =
                getEngine().getExternalSharedPlanManager();
        boolean mobileConfigured = false;

        // An active shared plan takes the Mobile slot, and client Mobile plans are skipped below.
        // Other modes may list several client plans.
        if (externalSharedPlanManager.getIsSharedPlanActive()) {
            SharedPlanPlanConfig config =
                    externalSharedPlanManager
                            .fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile);

            groupedPlanConfigs.put(PlanModeTypeEnum.Mobile, Arrays.<IPlanConfig> asList(config));
            mobileConfigured = true;
        }

        for (PlanConfig planConfig : persistentStore.fetchPlansForMobileSubscriber(getEngine()
                .getMobileSubscriber())) {
            PlanModeTypeEnum mode = planConfig.getPlanModeType();
            boolean skipMobile = mode == PlanModeTypeEnum.Mobile && mobileConfigured;

            if (!skipMobile) {
                List<IPlanConfig> existingPlans = groupedPlanConfigs.get(planConfig.getPlanModeType());

                if (existingPlans == null) {
                    existingPlans = new ArrayList<IPlanConfig>();
                }

                existingPlans.add((IPlanConfig) planConfig);
                groupedPlanConfigs.put(planConfig.getPlanModeType(), existingPlans);
            }
        }

        // The new plan configuration collection is ready, flip references a go.
        planConfigsByMode = groupedPlanConfigs;

        MobileSubscriber mobileSubscriber = getEngine().getMobileSubscriber();

        alertRules = new ArrayList<IAlertRule>();
        boolean sharedPlanActive = this.externalSharedPlanManager.getIsSharedPlanActive();

        // Pull back all alert rules and ignore any client alert rules for mobile plans while a shared plan is active.
        for (AlertRule alertRule : persistentStore.fetchAlertRulesForMobileSubscriber(mobileSubscriber)) {
            if (alertRule.getPlanConfig().getPlanModeType() == PlanModeTypeEnum.Mobile
                    && sharedPlanActive) {
                Log.format("Ignoring alertRule [%s]", alertRule.getRuleName());
            } else {
                alertRules.add(alertRule);
            }
        }

        // Shared-plan rules are appended after the client rules, so both kinds are checked
        // together.
        alertRules.addAll(persistentStore
                .fetchSharedPlanAlertRulesForMobileSubscriber(mobileSubscriber));
    }

    /**
     * Synchronize the automatic alert rules with the current plan configurations.
     */
    private synchronized void refreshUsageTracking() {
        // Does nothing before start or after stop, because usageHelper is null then.
        if (usageHelper != null) {
            MobileSubscriber subscriber = getEngine().getMobileSubscriber();

            // Automatic rules are synced against shared-plan plans while a shared plan is active,
            // and against client plans otherwise.
            if (usageHelper.sharedPlanManager.getIsSharedPlanActive()) {
                // Sync the shared plans
                for (SharedPlanPlanConfig planConfig : usageHelper.persistentStore
                        .fetchSharedPlanPlansForMobileSubscriber(subscriber)) {
                    // Update the local alert rules
                    usageHelper.createOrUpdateAutomaticAlertRules(planConfig, true);
                }
            } else {
                // Normal configuration
                for (PlanConfig planConfig : usageHelper.persistentStore
                        .fetchPlansForMobileSubscriber(subscriber)) {
                    // Update the local alert rules
                    usageHelper.createOrUpdateAutomaticAlertRules(planConfig, true);
                }
            }
        }
    }

    /**
     * Checks our cached list of AlertRules for those that are Triggered. Returns true if our TriggeredAlert list changes.
     * 
     * @return Returns true if our TriggeredAlert list changes
     */
    private synchronized boolean checkAlerts() {
        long startTicks = System.currentTimeMillis();
        Date now = new Date();

        Log.format("--> onCheckAlerts(Count [%d] @ [%d])", alertRules.size(), now.getTime());

        // Ensure that the alert windows are exclusive by pruning alerts and acknowledging any alerts
        // from previous windows.

        // Pull back all of the unacknowledged alerts.
        Set<ITriggeredAlert> triggeredAlertSet = getActiveAlertSet();

        // Pull back all of the acknowledged alerts.
        Set<ITriggeredAlert> acknowledgedAlerts = getAcknowledgedAlertSet();

        // Prune any obsolete alerts.
        boolean alertsModified = pruneObsoleteAlerts(now, triggeredAlertSet, acknowledgedAlerts);

        // Create any new alerts that are necessary.
        for (IAlertRule alertRule : alertRules) {
            // The alarm type is derived from the rule name. It steers threshold adjustment, usage
            // source and alert description.
            AlarmTypeEnum alarmType = AlarmTypeEnum.fromAlarmName(alertRule.getRuleName());
            boolean hasAlert = hasAlertFor(alertRule, triggeredAlertSet, acknowledgedAlerts);
            switch (alertRule.getRuleType()) {
                case PercentageThreshold:
                case AbsoluteThreshold:
                    boolean ruleModified = false;
                    boolean isForecastAlert =
                            (alarmType == AlarmTypeEnum.AUTOMATIC_RULE_PLAN_FORECAST);
                    boolean isLotsOfDataLeft =
                            (alarmType == AlarmTypeEnum.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA);

                    if (!alertRule.isActiveAtTime(now)) {
                        // The rule is not active at this time
                        continue;
                    }

                    // Any existing alert for the rule, acknowledged or not, suppresses further
                    // work except for forecast and lots-of-data rules. Those are re-evaluated on
                    // every check so they can be withdrawn.
                    if (hasAlert && !isForecastAlert && !isLotsOfDataLeft) {
                        // Only forecast & lots of data left alarms stick around so ignore all others.
                        continue;
                    }

                    if (hasAlert && !isForecastAlert && !isLotsOfDataLeft) {
                        // Only forecast & lots of data left alarms stick around so ignore all others.
                        continue;
                    }

                    long threshold = alertRule.getThreshold();

                    // Adjust the threshold for data rollover.
                    switch (alarmType) {
                        case LEGACY_RULE_DAILY:
                        case LEGACY_RULE_PLAN_LOWER:
                        case LEGACY_RULE_PLAN_UPPER:
                            // Nothing special.
                            break;
                        case AUTOMATIC_RULE_PLAN_THRESHOLD:
                            // Plan-threshold rules add only 90% of the rollover adjustment.
                            // Example: threshold 1000 and adjustment 500 give 1000 + 450 = 1450.
                            // The cast back to long drops any fraction.
                            threshold =
                                    (long) (threshold + (DataRolloverUtil.getAdjustment(
                                            alertRule.getPlanConfig(), getEngine()
                                                    .getHostingService().getRolloverSource()) * .9f));
                            break;
                        case AUTOMATIC_RULE_PLAN:
                        case AUTOMATIC_RULE_PLAN_FORECAST:
                        case AUTOMATIC_RULE_PLAN_LOTS_OF_DATA:
                            // These rule types add the full rollover adjustment. Example:
                            // threshold 1000 and adjustment 500 give 1500.
                            threshold +=
                                    DataRolloverUtil.getAdjustment(alertRule.getPlanConfig(),
                                            getEngine().getHostingService().getRolloverSource());
                            break;
                        default:
                            break;

                    }

                    long start =
                            alertRule.clampToPeriodBoundary(now, BoundaryTypeEnum.StartBoundary)
                                    .getTime();
                    long end =
                            alertRule.clampToPeriodBoundary(now, BoundaryTypeEnum.EndBoundary)
                                    .getTime();

                    // Pull back the usage data.
                    long usage;

                    if (alertRule.getPlanConfig().getIsShared()) {
                        // The alarm is based off of a shared plan, pull back the shared plan usage data.
                        boolean forecast = alarmType == AlarmTypeEnum.AUTOMATIC_RULE_PLAN_FORECAST;
                        boolean lotsOfData =
                                alarmType == AlarmTypeEnum.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA;
                        List<IPlanConfig> cfgs =
                                planConfigsByMode.get(alertRule.getPlanConfig().getPlanModeType());

                        // An empty plan list for the mode gives zero usage. Otherwise the shared
                        // group comes from the first plan in the list.
                        if (cfgs.size() > 0) {
                            SharedPlanGroup group = (SharedPlanGroup) cfgs.get(0).getGroup();

                            // Daily shared alerts measure this device's usage. Forecast and
                            // lots-of-data alerts use the forecast instead of measured usage.
                            if (alarmType == AlarmTypeEnum.AUTOMATIC_RULE_DAILY) {
                                // Daily alerts are alert by device.
                                usageHelper.updateDailyAlertRule(alertRule.getPlanConfig());
                                usage =
                                        persistentStore.fetchTotalSharedPlanUsageForDevice(start,
                                                end,
                                                externalSharedPlanManager.fetchSharedPlanDevice());
                            } else {
                                usage =
                                        (!forecast && !lotsOfData) ? persistentStore
                                                .fetchTotalSharedPlanUsageForGroup(start, end, group)
                                                : usageHelper.getForecastUsage(cfgs.get(0));
                            }
                        } else {
                            usage = 0;
                        }
                    } else {
                        usage = fetchUsage(alertRule, alarmType, start, end);
                    }

                    // The rule's plan adjustment at this instant is added to measured usage before
                    // any comparison, for both shared and client plans.
                    usage += alertRule.getAssociatedPlanAdjustmentValueAtTime(now);

                    // If we don't have an alert for this rule yet, lets check our threshold conditions for it
                    if (!hasAlert) {
                        ITriggeredAlert triggeredAlert = createAlert(alertRule, threshold, usage, now);
                        if (triggeredAlert != null) {
                            // Store newly triggered TriggeredAlert
                            triggeredAlertSet.add(triggeredAlert);
                            ruleModified = true;
                            new StringBuilder("New threshold based alert triggered. triggeredAlert: ")
                                    .append(triggeredAlert);
                        }
                    } else {
                        // A forecast alert is withdrawn once usage falls below the threshold, and
                        // a lots-of-data alert once usage rises above it. Removal deletes the
                        // alert from both caches and the store, so a later check can raise it
                        // again.
                        if (isForecastAlert && hasAlert) {
                            if (usage < threshold) {
                                // Remove invalid alert
                                removeAlerts(fetchAlertsForRule(alertRule));
                                ruleModified = true;
                            }
                        } else if (isLotsOfDataLeft && hasAlert) {
                            // Ensure the user hasn't consumed all of the data thats been calculated.
                            if (usage > threshold) {
                                removeAlerts(fetchAlertsForRule(alertRule));
                                ruleModified = true;
                            }
                        }
                    }

                    alertsModified |= ruleModified;
                    break;
                case Time:
                    boolean createFromTime = false;

                    // Time rules without a plan are skipped, as are rules that already have an
                    // alert in either set.
                    if (alertRule.getPlanConfig() == null || hasAlert) {
                        // Don't process alerts that have no associated plan or already have an alert.
                        continue;
                    }

                    // Only enabled time based rules can trigger an alert.
                    if (alertRule.getEnabled()) {
                        // Time rules pass their stored threshold, which is a timestamp, and zero
                        // usage. createAlert reads the threshold as the roll instant.
                        ITriggeredAlert triggeredAlert = createAlert(alertRule, alertRule.getThreshold(), 0, now);
                        if (triggeredAlert != null) {
                            // Store newly triggered TriggeredAlert
                            triggeredAlertSet.add(triggeredAlert);
                            createFromTime = true;
                            new StringBuilder("New time based alert triggered. triggeredAlert: ")
                                    .append(triggeredAlert);
                        }
                    }

                    alertsModified |= createFromTime;
                    break;
            }
        }

        Log.format(
                "<-- onCheckAlerts(alertsModified [%s], duration [%d])",
                String.valueOf(alertsModified),
                System.currentTimeMillis() - startTicks);

        // Return results of our check
        return alertsModified;
    }

    /**
     * Fetches usage data during the combined 'start' and 'end' period.
     * 
     * @param alertRule
     *            The alert rule.
     * @param alarmType
     *            The alarm type.
     * @param start
     *            Start of the period.
     * @param end
     *            End of the period.
     * @return The data usage for the period.
     */
    private long fetchUsage(final IAlertRule alertRule, final AlarmTypeEnum alarmType,
            final long start, final long end) {
        long usage;
        boolean forecast = alarmType == AlarmTypeEnum.AUTOMATIC_RULE_PLAN_FORECAST;
        boolean lotsOfDataLeft = alarmType == AlarmTypeEnum.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA;

        List<PlanConfig> unifiedCfgs = new ArrayList<PlanConfig>();
        // The cast requires every plan in this mode's list to be a client PlanConfig. This path is
        // only taken for non-shared rules.
        for (IPlanConfig p : planConfigsByMode.get(alertRule.getPlanConfig().getPlanModeType())) {
            unifiedCfgs.add((PlanConfig) p);
        }

        if (unifiedCfgs.size() > 0) {
            // Daily rules are refreshed first and then fall through to measured usage. Forecast
            // and lots-of-data rules return the forecast and skip the store query.
            if (alarmType == AlarmTypeEnum.AUTOMATIC_RULE_DAILY) {
                // Ensure the alert rule is up to date.
                usageHelper.updateDailyAlertRule(alertRule.getPlanConfig());
            } else if (forecast || lotsOfDataLeft) {
                // Always recalculate for forecasts & lots of data left.
                usage = usageHelper.getForecastUsage(unifiedCfgs.get(0));
                return usage;
            }

            // Only non-zero-rated data usage across all plans of the mode is counted.
            usage =
                    persistentStore.fetchTotalUsage(start, end, unifiedCfgs,
                            UsageFilterEnum.NonZeroRatedOnly, UsageCategoryEnum.Data);
        } else {
            usage = 0;
        }

        return usage;
    }

    /**
     * Breaks down the list of active alerts into sets of alerts beloning to the current alert rule window. The rules for clearing up-stale alerts are 1) Remove all
     * alerts not within their corresponding window. eg. if the user's plan window has lapsed. 2) Prune each window group and only allow a single alert for each
     * window.
     * 
     * @param now
     *            The current time.
     * @param active
     *            The set of active, unacknowledged triggered alerts.
     * @param acknowledged
     *            The set of acknowledged alerts.
     * @return {@code true} if the alert set has been modified.
     */
    private synchronized boolean pruneObsoleteAlerts(final Date now,
            final Set<ITriggeredAlert> active, final Set<ITriggeredAlert> acknowledged) {
        Map<String, ITriggeredAlert> alertsByPeriod = new HashMap<String, ITriggeredAlert>();
        boolean alertsModifed = false;

        // The loop walks a copy because acknowledgeAlertInternal removes entries from the active
        // cache, which is the same set passed in as active.
        for (ITriggeredAlert alert : new ArrayList<ITriggeredAlert>(active)) {
            IAlertRule rule = alert.getAlertRule();
            long start =
                    rule.clampToPeriodBoundary(now, BoundaryTypeEnum.StartBoundary).getTime();
            long end = rule.clampToPeriodBoundary(now, BoundaryTypeEnum.EndBoundary).getTime();
            long triggered = alert.getTriggerTimestamp().getTime();

            // An alert is valid only if it was triggered in the rule's current window, start
            // inclusive and end exclusive. Older alerts are acknowledged but kept out of the
            // acknowledged set, so they do not stop a new alert in the current window.
            if (triggered < start || triggered >= end) {
                // Invalidate any alerts out of the current plan configuration window.
                acknowledgeAlertInternal(alert, true, false);
                alertsModifed = true;
                new StringBuilder("pruneObseleteTriggeredAlerts - AcknowledgeTriggeredAlert: ")
                        .append(alert);
                continue;
            }

            IPlanConfig cfg = rule.getPlanConfig();
            // The key joins the shared flag, plan id and window bounds, for example
            // "false|7|1000|2000". Only one alert per plan and window survives, and a shared plan
            // and a client plan with the same id never collide.
            String windowKey =
                    English.format("%s|%d|%d|%d", String.valueOf(cfg.getIsShared()),
                            cfg.getId(), start, end);
            ITriggeredAlert existing = alertsByPeriod.get(windowKey);

            if (existing == null) {
                // No existing alert, keep it.
                alertsByPeriod.put(windowKey, alert);
                continue;
            }

            // There should never be multiple alerts/billing period, take the one with the
            // highest threshold.
            if (rule.getThresholdAsByteCount() > existing.getAlertRule().getThresholdAsByteCount()) {
                // Keep the current rather than the existing alert.
                alertsByPeriod.put(windowKey, alert);

                // Mark the existing alert as acknowledged.
                alert = existing;
            }

            // The losing alert goes into the acknowledged set, so hasAlertFor still treats its
            // rule as alerted and does not raise it again in this window.
            acknowledgeAlertInternal(alert, false, false);
            alertsModifed = true;
        }

        // Prune out any acknowledged alerts out of their valid windows.
        for (ITriggeredAlert alert : new ArrayList<ITriggeredAlert>(acknowledged)) {
            IAlertRule rule = alert.getAlertRule();
            long start =
                    rule.clampToPeriodBoundary(now, BoundaryTypeEnum.StartBoundary).getTime();
            long end = rule.clampToPeriodBoundary(now, BoundaryTypeEnum.EndBoundary).getTime();
            long triggered = alert.getTriggerTimestamp().getTime();

            if (triggered < start || triggered >= end) {
                // Remove the alert from the acknowledged list.
                acknowledged.remove(alert);
            }
        }

        return alertsModifed;
    }

    /**
     * Test to see if the given alert rule has an alert.
     * 
     * @param alertRule
     *            The alert rule.
     * @param unacknowledged
     *            The set of unacknoledged alerts.
     * @param acknowledged
     *            The set of acknowledged alerts.
     * @return {@code true} if the given rule has alerts.
     */
    private static boolean hasAlertFor(final IAlertRule alertRule,
            final Set<ITriggeredAlert> unacknowledged, final Set<ITriggeredAlert> acknowledged) {
        // We assume we can't possibly have duplicate entries in the set.
        boolean hasAlert = false;

        for (Iterator<ITriggeredAlert> iterator = unacknowledged.iterator(); iterator.hasNext()
                && !hasAlert;) {
            ITriggeredAlert active = iterator.next();

            // Matching relies on IAlertRule.equals. An alert in either set counts as an existing
            // alert for the rule.
            if (active.getAlertRule().equals(alertRule)) {
                // Our list already contains a TriggeredAlert matching this AlertRule
                hasAlert = true;
                break;
            }
        }

        if (!hasAlert) {
            // At this point there are no unacknowledged alerts for our alert rule. Lets
            // check if we can find it in the history.
            for (Iterator<ITriggeredAlert> iterator = acknowledged.iterator(); iterator.hasNext()
                    && !hasAlert;) {
                if (iterator.next().getAlertRule().equals(alertRule)) {
                    hasAlert = true;
                    break;
                }
            }
        }

        return hasAlert;
    }

    /**
     * Acknowledges a triggered alert, ensuring our acknowledged alert caches and the stores are updated.
     * 
     * @param triggeredAlert
     *            The alert to acknowledge.
     * @param skipAcknowledgedAdd
     *            {@code true} to skip adding the alert to the acknowledged set.
     * @param notify
     *            Set to {@code true} to notify listeners.
     */
    private synchronized void acknowledgeAlertInternal(final ITriggeredAlert triggeredAlert,
            final boolean skipAcknowledgedAdd, final boolean notify) {
        // A repeated acknowledge is only logged. The alert is still written to the store and the
        // caches are updated again.
        if (triggeredAlert.getAcknowledged()) {
            Log.w("AlarmManager", Log.format("Double acknowledge of triggeredAlert [%d]",
                    triggeredAlert.getId()));
        }

        triggeredAlert.setAcknowledged(true);
        // The plan's shared flag decides which store call is made and which concrete alert type is
        // cast to. The two must agree.
        if (triggeredAlert.getAlertRule().getPlanConfig().getIsShared()) {
            persistentStore.updateSharedPlanTriggeredAlert((SharedPlanTriggeredAlert) triggeredAlert);
        } else {
            persistentStore.updateTriggeredAlert((TriggeredAlert) triggeredAlert);
        }

        // Remove the alert from the unacknowledged set.
        getActiveAlertSet().remove(triggeredAlert);

        if (!skipAcknowledgedAdd) {
            // Add the alert to the acknowledged set.
            getAcknowledgedAlertSet().add(triggeredAlert);
        }

        if (notify) {
            notifyListeners();
        }
    }

    /**
     * Fetch all of the triggered alerts associated with the corresponding alert rules.
     * 
     * @param alertRule
     *            The alert rule.
     * @return The set of triggered alerts for the alert rule.
     */
    private List<ITriggeredAlert> fetchAlertsForRule(final IAlertRule alertRule) {
        Date now = new Date();
        long start =
                alertRule.clampToPeriodBoundary(now, BoundaryTypeEnum.StartBoundary).getTime();
        long end = alertRule.clampToPeriodBoundary(now, BoundaryTypeEnum.EndBoundary).getTime();
        List<ITriggeredAlert> foundAlerts = new ArrayList<ITriggeredAlert>();

        if (alertRule.getPlanConfig().getIsShared()) {
            foundAlerts
                    .addAll(persistentStore
                            .fetchSharedPlanTriggeredAlertsForSharedPlanAlertRuleByDateRange(
                                    (SharedPlanAlertRule) alertRule, start, end));
        } else {
            foundAlerts.addAll(persistentStore.fetchTriggeredAlertsForAlertRuleByDateRange(
                    (AlertRule) alertRule, start, end));
        }

        return foundAlerts;
    }

    /**
     * Removes all of the given alerts.
     * 
     * @param alerts
     *            The collection of active alerts to remove/wipe.
     */
    private synchronized void removeAlerts(final List<ITriggeredAlert> alerts) {
        // Clean all TriggeredAlerts
        Set<ITriggeredAlert> tas = getActiveAlertSet();
        Set<ITriggeredAlert> acked = getAcknowledgedAlertSet();

        for (ITriggeredAlert ta : alerts) {
            tas.remove(ta);

            // Remove the alert from the acknowledged set too.
            acked.remove(ta);

            // Deletes in the store as well as from both caches. The plan's shared flag selects the
            // store call and cast.
            if (ta.getAlertRule().getPlanConfig().getIsShared()) {
                persistentStore.deleteSharedPlanTriggeredAlert((SharedPlanTriggeredAlert) ta);
            } else {
                persistentStore.deleteTriggeredAlert((TriggeredAlert) ta);
            }
        }
    }

    /**
     * Creates an alert for the given rule with the provided usage figures.
     * 
     * @param alertRule
     *            The alert rule to create an alert for.
     * @param threshold
     *            The threshold calculated for the alert rule.
     * @param usage
     *            The consumed usage over the alert period.
     * @param now
     *            The current time.
     * @return Returns an {@link ITriggeredAlert} if the TriggeredAlert is valid.
     */
    private ITriggeredAlert createAlert(final IAlertRule alertRule, final long threshold,
            final long usage, final Date now) {
        ITriggeredAlert triggeredAlert = null;
        boolean shouldAlert = false;

        switch (alertRule.getRuleType()) {
            case AbsoluteThreshold:
            case PercentageThreshold:
                if (AlarmTypeEnum.fromAlarmName(alertRule.getRuleName()) == AlarmTypeEnum.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA) {
                    // Only trigger this rule if the user has passed the half way mark in their current usage period
                    // and the usage did not start within this period.
                    IPlanConfig lotsOfDataPlan = alertRule.getPlanConfig();
                    boolean pastHalfway = false;

                    if (lotsOfDataPlan.getIsConfigured() && lotsOfDataPlan.isActiveAtTime(now)) {
                        long periodStart =
                                lotsOfDataPlan.clampToPeriodBoundary(now, BoundaryTypeEnum.StartBoundary)
                                        .getTime();
                        long periodEnd =
                                lotsOfDataPlan.clampToPeriodBoundary(now, BoundaryTypeEnum.EndBoundary)
                                        .getTime();
                        boolean usageStartedInPeriod = false;

                        // The earliest-usage test only runs when the plan has no usage-limit
                        // adjustment date. With such a date, usageStartedInPeriod stays false and
                        // only the halfway test applies.
                        if (lotsOfDataPlan.getUsageLimitAdjustmentDate() == null) {
                            Date earliestUsage =
                                    usageHelper.persistentStore.fetchEarliestUsageDate(
                                            Arrays.asList((PlanConfig) lotsOfDataPlan),
                                            UsageCategoryEnum.Data, false);
                            // An earliest-usage time of 0 is taken to mean no usage yet and is
                            // replaced by now. Now always counts as inside the period, so a plan
                            // with no usage history never gets this alert.
                            if (earliestUsage.getTime() == 0L) {
                                earliestUsage = now;
                            }
                            usageStartedInPeriod =
                                    earliestUsage != null && earliestUsage.getTime() >= periodStart
                                            && earliestUsage.getTime() <= periodEnd;
                        }

                        // The midpoint adds half the span to the start instead of halving the sum
                        // of both ends, so two large epoch values are never added together.
                        // Example: start 0, end 2,592,000,000 (30 days) gives a midpoint of
                        // 1,296,000,000.
                        long midpoint = periodStart + (periodEnd - periodStart) / 2L;
                        // A lots-of-data alert needs three things: usage did not begin inside this
                        // period, and now lies strictly between the midpoint and the period end.
                        // An unconfigured or inactive plan leaves pastHalfway false.
                        pastHalfway =
                                !usageStartedInPeriod && now.getTime() > midpoint
                                        && now.getTime() < periodEnd;
                    }

                    // Unlike the other threshold rules, this one fires when usage is at or below
                    // the threshold, meaning plenty of data is still unused.
                    shouldAlert = pastHalfway && usage <= threshold;
                } else if (usage >= threshold
                        && ((AlarmTypeEnum.fromAlarmName(alertRule.getRuleName()) != AlarmTypeEnum.AUTOMATIC_RULE_PLAN_FORECAST && AlarmTypeEnum
                                .fromAlarmName(alertRule.getRuleName()) != AlarmTypeEnum.AUTOMATIC_RULE_DAILY)
                        || alertRule.getPlanConfig().getPlanAdjustmentValueAtTime(now) <= alertRule
                                .getPlanConfig().getUsageLimit())) {
                    shouldAlert = true;
                }
                break;
            case Time:
                IPlanConfig planConfig = alertRule.getPlanConfig();

                if ((planConfig != null)
                        && (AlarmTypeEnum.fromAlarmName(alertRule.getRuleName()) == AlarmTypeEnum.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY)
                        && (threshold != 0)) {
                    // For billing-cycle summary rules the threshold is a timestamp in
                    // milliseconds, not a byte count. Stepping back 1 ms puts the reference
                    // instant just inside the cycle that ends at the threshold. For example, a
                    // threshold of 1000 gives a reference of 999, so the cycle looked up is the
                    // one before the roll.
                    Date referenceDate = new Date(threshold - 1);

                    // Compute the cycle start date. This is based off of the initial, unadjusted referenceDate.
                    Date cycleStart =
                            TimeUtils.getCycleStartForPlan(planConfig, referenceDate);

                    // If the current time is still before the start of the cycle that holds the
                    // reference instant, the rule does not yet match the current cycle. Nothing
                    // fires, the rule is rebuilt, and the break skips the rest of the Time case.
                    if (new Date().getTime() < cycleStart.getTime()) {
                        // This alert is for the previous cycle, don't fire for this cycle.
                        shouldAlert = false;

                        // Rebuild the automatic time based alerts.
                        usageHelper.updateBillingCycleAlertRule(alertRule);
                        break;
                    } else if (planConfig.isActiveAtTime(referenceDate)) {
                        if (planConfig.getIsShared()) {
                            // If we've rolled over, only show the notice within 24hrs of the new cycle and only if all
                            // devices are up-to-date.
                            if ((now.getTime() > threshold)
                                    && (now.getTime() < (threshold + 86400000))) {
                                shouldAlert =
                                        allDevicesUpdatedSince(threshold);
                            } else if (now.getTime() >= (threshold + 86400000)) {
                                // More than 24hrs have passed since the rollover, fire the notice regardless.
                                shouldAlert = true;
                            }
                        } else if (now.getTime() > threshold) {
                            // If we've rolled over, always fire the notice.
                            shouldAlert = true;
                        }
                    }
                }
                break;
            default:
                break;
        }

        if (shouldAlert) {
            Log.format("AlertRule [%d], threshold [%d], usage [%d]", alertRule.getId(), threshold,
                    usage);

            triggeredAlert =
                    alertRule.getPlanConfig().getIsShared() ? new SharedPlanTriggeredAlert()
                            : new TriggeredAlert();
            IPlanConfig planConfig = alertRule.getPlanConfig();

            // Configure common fields
            triggeredAlert.setAlertRule(alertRule);

            // Configure additional fields per rule type
            switch (AlarmTypeEnum.fromAlarmName(alertRule.getRuleName())) {
                case AUTOMATIC_RULE_PLAN_LOTS_OF_DATA: {
                    Date current = new Date();
                    long totalUsage = 0;

                    if (planConfig.getIsConfigured() && planConfig.isActiveAtTime(current)) {
                        // Need to compute the total usage between the most relevant cycle.
                        long lowerBound =
                                planConfig.clampToPeriodBoundary(current, BoundaryTypeEnum.StartBoundary)
                                        .getTime();
                        long upperBound =
                                planConfig.clampToPeriodBoundary(current, BoundaryTypeEnum.EndBoundary)
                                        .getTime();

                        totalUsage = usageHelper.getTotalUsage(planConfig, lowerBound, upperBound);
                    }

                    // Remaining usage is limit - usage
                    long usageLimit = planConfig.getUsageLimit();
                    // The max applies before usage is subtracted, so the result goes negative once
                    // usage exceeds what is left. Example: limit 5000, adjustment 1000 and usage
                    // 1500 give 2500.
                    long dataLeft =
                            Math.max(0L,
                                    usageLimit - planConfig.getPlanAdjustmentValueAtTime(new Date()))
                                    - totalUsage;

                    new StringBuilder(
                            "Lots of data left alert. usage limit: ").append(usageLimit)
                            .append(". data left: ")
                            .append(dataLeft);
                    triggeredAlert.setDescription(String.valueOf(dataLeft));
                    break;
                }
                case AUTOMATIC_RULE_PLAN_FORECAST:
                    triggeredAlert.setDescription(String.valueOf(usage));
                    break;
                case AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY:
                    // Same threshold minus 1 ms reference as in the rule check, so the summary
                    // describes the cycle that just ended.
                    Date referenceInstant = new Date(alertRule.getThreshold() - 1);

                    long totalUsage = 0;

                    if (planConfig.getIsConfigured()
                            && planConfig.isActiveAtTime(referenceInstant)) {
                        long billingCycleStart =
                                planConfig.clampToPeriodBoundary(referenceInstant,
                                        BoundaryTypeEnum.StartBoundary).getTime();
                        long billingCycleEnd =
                                planConfig.clampToPeriodBoundary(referenceInstant,
                                        BoundaryTypeEnum.EndBoundary).getTime();

                        if (planConfig.getIsShared()) {
                            // Pull back the total usage for all of the users of the plan.
                            totalUsage =
                                    usageHelper.persistentStore.fetchTotalSharedPlanUsageForGroup(
                                            billingCycleStart,
                                            billingCycleEnd,
                                            (SharedPlanGroup) planConfig.getGroup());
                        } else {
                            totalUsage =
                                    usageHelper.getTotalUsage(planConfig, billingCycleStart,
                                            billingCycleEnd);
                        }
                    }

                    // The total includes the rollover adjustment as of the reference instant.
                    // Example: limit 5000 + rollover 500 - adjustment 1000 - usage 3000 = 1500
                    // left.
                    long totalData =
                            planConfig.getUsageLimit()
                                    + DataRolloverUtil.getAdjustment(alertRule.getPlanConfig(),
                                            getEngine().getHostingService().getRolloverSource(),
                                            referenceInstant.getTime());

                    // Data left is the total data less the plan adjustment and the usage.
                    long dataLeft =
                            totalData - planConfig.getPlanAdjustmentValueAtTime(referenceInstant)
                                    - totalUsage;

                    new StringBuilder(
                            "Billing cycle summary alarms. usage limit: ").append(totalData)
                            .append(". data left: ")
                            .append(dataLeft);

                    triggeredAlert.setDescription(String.valueOf(dataLeft));

                    // Ensure the associated alert rule is refreshed!
                    usageHelper.updateBillingCycleAlertRule(alertRule);
                    break;
                default:
                    // Specify an appropriate message to the stored alert
                    triggeredAlert.setDescription("AlarmManager");
                    break;
            }

            // Configure remaining common values we need to create a triggered alert
            triggeredAlert.setTriggerTimestamp(now);
            // Stores the default zone's offset, including daylight saving, at the trigger instant,
            // in milliseconds.
            triggeredAlert.setTimestampOffset(TimeZone.getDefault().getOffset(now.getTime()));

            // The alert is persisted before the optional data cut-off, so it is recorded even if
            // that step fails.
            if (alertRule.getPlanConfig().getIsShared()) {
                // Store our triggered alert in the store
                persistentStore
                        .createSharedPlanTriggeredAlert((SharedPlanTriggeredAlert) triggeredAlert);
            } else {
                // Store our triggered alert in the store
                persistentStore.createTriggeredAlert((TriggeredAlert) triggeredAlert);
            }

            // Mobile data is switched off through a non-public ConnectivityManager method looked
            // up by reflection. Any exception is logged and swallowed, and the alert is still
            // returned.
            if (alertRule.getDisableData() && connectivityManager != null) {
                // Disable Data
                try {
                    Class<?> fwdClass = connectivityManager.getClass();

                    Method declaredMethod =
                            fwdClass.getDeclaredMethod("setMobileDataEnabled",
                                    new Class[] { boolean.class });

                    if (null != declaredMethod) {
                        declaredMethod.invoke(connectivityManager,
                                new Object[] { Boolean.valueOf(false) });
                    }
                } catch (NoSuchMethodException ex) {
                    // From Android 5 on the switch is on TelephonyManager instead.
                    try {
                        ((TelephonyManager) getEngine().getContext().getSystemService("phone"))
                                .setDataEnabled(false);
                    } catch (Exception e) {
                        Log.e("AlarmManager", Log.format(
                                "Error attempting to set data enabled [%s], error [%s]", "false",
                                e.getMessage()));
                    }
                } catch (Exception ex) {
                    Log.e("AlarmManager", Log.format(
                            "Error attempting to set data enabled [%s], error [%s]", "false",
                            ex.getMessage()));
                }
            }
        }

        // Return the generate TriggeredAlert (if any)
        return triggeredAlert;
    }

    /**
     * Inspects the list of devices under the current shared plan and returns {@code false} if any one of the devices has a lastUpdateTimestamp before
     * the given time.
     * 
     * @param time
     *            The time to test.
     * @return {@code true} if every device is up-to-date.
     */
    private boolean allDevicesUpdatedSince(final long time) {
        // Devices with no update timestamp count as up to date, and an empty device list returns
        // true.
        for (SharedPlanDevice device : externalSharedPlanManager.fetchAllSharedPlanDevices()) {
            if ((device.getLastUpdateTimestamp() != null)
                    && (device.getLastUpdateTimestamp().getTime() < time)) {
                // Don't alert on external devices until they've been updated on or after the roll date
                return false;
            }
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.velnovel.android.da.service.engine.persistentStore.StoreListener#onPlanConfigChanged2(com.velnovel.android.da.common.sdk.interfaces.IPlanConfig)
     */
    @Override
    public final void onPlanConfigChanged2(final IPlanConfig planConfig) {
        Log.format("<--> onPlanConfigChanged(PlanConfig [%s])", planConfig.toString());
        // Work is deferred to processMessage as code 3 instead of being done inside the store
        // callback.
        sendMessage(3, planConfig);
    }

    /*
     * (non-Javadoc)
     * @see com.velnovel.android.da.service.engine.persistentStore.StoreListener#onAlertRuleChanged2(com.velnovel.android.da.common.sdk.interfaces.IAlertRule)
     */
    @Override
    public final void onAlertRuleChanged2(final IAlertRule alertRule) {
        Log.format("<--> onAlertRuleChanged(AlertRule [%s])", alertRule.toString());
        sendMessage(4, alertRule);
    }

    /*
     * (non-Javadoc)
     * @see com.velnovel.android.da.service.engine.persistentStore.StoreListener#onTriggeredAlertChanged2(com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert)
     */
    @Override
    public final void onTriggeredAlertChanged2(final ITriggeredAlert triggeredAlert) {
        Log.format("<--> onTriggeredAlertChanged(TriggeredAlert [%s])", triggeredAlert.toString());

        // Ensure our caches stay up-to-date.
        if (triggeredAlert.getAcknowledged() && !getAcknowledgedAlertSet().contains(triggeredAlert)) {
            getAcknowledgedAlertSet().add(triggeredAlert);
        } else if (!triggeredAlert.getAcknowledged() && !getActiveAlertSet().contains(triggeredAlert)) {
            getActiveAlertSet().add(triggeredAlert);
        }
    }

    @Override
    public final void onDataReset() {
    }

    @Override
    public final void onPersistentStoreMigrationProgress(final int percent) {
        Log.format("<--> onPersistentStoreMigrationProgress", percent);
    }

    /**
     * Network listener that refreshes the usage tracking whenever the network context changes.
     */
    private NetworkContextListener networkListener = new NetworkContextListener() {

        @Override
        public final void onNetworkContextChanged() {
            // Posts code 2004, which re-syncs automatic rules in processMessage.
            sendEmptyMessage(2004);
        }

        @Override
        public final void onTetherStateChanged() {
        }

        @Override
        public final void onSimChanged(boolean isNewSim) {
        }
    };
}
