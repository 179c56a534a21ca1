/*
 * Owns references to every monitor, collector and manager singleton and drives their lifecycle.
 * initialize binds the host service and starts the persistent store. Once the store reports itself
 * available, onDataReset starts the timer manager, monitors, collectors, managers and reporter in
 * registry order, then runs one-time startup bookkeeping and registers listeners; shutdown tears
 * them down in reverse. While running, it routes broadcast intents to monitor queues, answers plan
 * config lookups through a cache keyed by subscriber, and relays component events to remote
 * IEngineEventListener binders. The allComponentsStarted flag gates intent handling and screen-off
 * trimming.
 */
package com.velnovel.android.da.service.engine;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnovel.android.da.common.BuildConfig;
import com.velnovel.android.da.common.general.Constants;
import com.velnovel.android.da.common.sdk.IEngineEventListener;
import com.velnovel.android.da.common.sdk.entities.AppOpEnum;
import com.velnovel.android.da.common.sdk.entities.AppOperationStates;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.HistoricalUsageInterval;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanCostCalculation;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RecommendedPlanFilter;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.enums.EngineConfigurationEnum;
import com.velnovel.android.da.common.sdk.enums.IntentTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;
import com.velnovel.android.da.common.utilities.AppOpsUtil;
import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Event;
import com.velnovel.android.da.common.utilities.HeapHog;
import com.velnovel.android.da.common.utilities.JsonContextUtil;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.service.ServiceHost;
import com.velnovel.android.da.service.engine.collector.BaseCollector;
import com.velnovel.android.da.service.engine.appscreentime.AppScreenTimeCollector;
import com.velnovel.android.da.service.engine.collector.installation.InstallationCollector;
import com.velnovel.android.da.service.engine.ipport.IpPortCollector;
import com.velnovel.android.da.service.engine.netstats.DataUsageCollector;
import com.velnovel.android.da.service.engine.collector.netstats.ExportStatsType;
import com.velnovel.android.da.service.engine.netstats.PlanModeHandler;
import com.velnovel.android.da.service.engine.telephony.TelephonyUsageCollector;
import com.velnovel.android.da.service.engine.common.interfaces.IAngelFishManager;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.IExternalSharedPlanManager;
import com.velnovel.android.da.service.engine.common.interfaces.IManager;
import com.velnovel.android.da.service.engine.common.interfaces.IPersistentNotification;
import com.velnovel.android.da.service.engine.common.interfaces.IServerResponse;
import com.velnovel.android.da.service.engine.common.interfaces.IStartable;
import com.velnovel.android.da.service.engine.common.interfaces.IStoppable;
import com.velnovel.android.da.service.engine.common.interfaces.collector.ICollector;
import com.velnovel.android.da.service.engine.common.interfaces.monitor.IMonitor;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.common.listener.EventListenerCollection;
import com.velnovel.android.da.service.engine.common.listener.ListenerCallback;
import com.velnovel.android.da.service.engine.common.enums.CollectorType;
import com.velnovel.android.da.service.engine.common.enums.DatabaseImportStage;
import com.velnovel.android.da.service.engine.common.enums.ManagerType;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.enums.ToggleState;
import com.velnovel.android.da.service.engine.common.utils.DebugHelper;
import com.velnovel.android.da.service.engine.manager.alarm.AlarmController;
import com.velnovel.android.da.service.engine.manager.alarm.IAlertListener;
import com.velnovel.android.da.service.engine.manager.angelFish.AngelFishManager;
import com.velnovel.android.da.service.engine.manager.notification.NotificationManager;
import com.velnovel.android.da.service.engine.manager.sharedPlan.SharedPlanListener;
import com.velnovel.android.da.service.engine.manager.sharedPlan.SharedPlanManager;
import com.velnovel.android.da.service.engine.manager.timer.TimerManager;
import com.velnovel.android.da.service.engine.monitor.BaseMonitor;
import com.velnovel.android.da.service.engine.monitor.location.LocationMonitor;
import com.velnovel.android.da.service.engine.monitor.location.LocationMonitorListener;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextListener;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.monitor.installedPackage.InstalledPackageListener;
import com.velnovel.android.da.service.engine.monitor.installedPackage.InstalledPackageMonitor;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateListener;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateMonitor;
import com.velnovel.android.da.service.engine.monitor.systemtime.SystemTimeMonitor;
import com.velnovel.android.da.service.engine.monitor.foregroundApp.UsageStatsMonitor;
import com.velnovel.android.da.service.engine.persistentStore.EngineHolder;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;
import com.velnovel.android.da.service.engine.persistentStore.StoreListener;
import com.velnovel.android.da.service.engine.persistentStore.trim.CollapseManager;
import com.velnovel.android.da.service.engine.reporter.CheckInReporter;
import com.velnovel.android.da.service.engine.versionCheck.ClientVersionCheckService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

/**
 * Central engine that owns and orchestrates all monitors, collectors and managers.
 * There is a <b>single</b> instance of this class, obtained through {@link #getInstance()}.
 */
public class DataEngine implements ListenerCallback,
        IEngine,
        IAlertListener,
        SharedPlanListener,
        NetworkContextListener,
        StoreListener
{
    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed engine, never a partly built one.
     */
    private static volatile DataEngine INSTANCE;

    /**
     * Byte input that debug command 8 passes to Util.xOrString to get the path of the file it
     * copies.
     */
    private static final byte[] EMPTY_BYTES = {};

    /**
     * Set only by initialize. getContext and every method built on it dereference this field, so
     * calling them before initialize throws a NullPointerException.
     */
    private ServiceHost hostingService;
    /**
     * Written only through the synchronized setAllComponentsStarted, which also keeps
     * allComponentsEvent in step. It is true from the end of startup in onDataReset until the
     * start of shutdown, and handleReceiverIntent and the screen-off trim both check it.
     */
    private boolean allComponentsStarted;
    /**
     * True if Google services are suppressed. False otherwise.
     */
    private boolean googleServicesSuppressed;

    /**
     * Never assigned in this class. onPlanConfigChanged2 and onDataReset post work to its looper
     * thread; when it is still null, the first logs and drops the change, and the second logs and
     * runs startup on the calling thread.
     */
    public Handler handler;

    /**
     * Set once a debug command has been executed; shutdown then skips stopping collectors and monitors.
     */
    private boolean debugMode = false;

    private boolean pendingFlag = false;
    /**
     * Subscriber that planConfigs was last loaded for. refreshMobileSubscriber compares the live
     * subscriber against it to decide when the cache is stale, and shutdown clears it so the next
     * start reloads.
     */
    private MobileSubscriber mobileSubscriber;

    /* 
     *
	 * DataEngine: ScreenStateListener
     * ==========
	 * 
     */

    private ScreenStateListener screenStateListener = new ScreenStateListener() {
        // Starts as null, so the first screen event of either kind is acted on. After that, a
        // repeated event of the same kind is ignored until the state flips, which keeps duplicate
        // broadcasts from repeating the store calls.
        private ToggleState toggleState;

        @Override
        public final void onScreenOn() {
            // Acts only on the first event or on a change from Off, so the store's
            // shouldStopIfCollapsing check runs once per screen-on transition.
            if (toggleState == ToggleState.Off || toggleState == null) {
                toggleState = ToggleState.On;

                persistentStore.shouldStopIfCollapsing();
            }
        }

        @Override
        public final void onScreenOff() {
            // Acts only on the first event or on a change from On. Trimming is considered only on
            // a screen-off transition, and only after startup has completed.
            if (toggleState == ToggleState.On || toggleState == null) {
                toggleState = ToggleState.Off;

                if (getIsAllComponentsStarted()) {

                    // check if charging:
                    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                    // Passing a null receiver to registerReceiver registers nothing and returns
                    // the current sticky ACTION_BATTERY_CHANGED intent, so this reads the battery
                    // state once.
                    Intent batteryStatus = getContext().registerReceiver(null, ifilter);
                    // Without an EXTRA_STATUS value the default -1 matches neither CHARGING nor
                    // FULL, so the device counts as not charging and no trim runs.
                    int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    boolean isCharging =
                            status == BatteryManager.BATTERY_STATUS_CHARGING ||
                                    status == BatteryManager.BATTERY_STATUS_FULL;
                    if (isCharging) {
                        long currentTime = System.currentTimeMillis();
                        long lastCheckTime = persistentStore.fetchPersistentContextAsLong("last_db_trim_check_time", 0);
                        long timeSinceCheck = currentTime - lastCheckTime;
                        // Trims at most once per 86400000 ms (one day) while the screen is off and
                        // the device is charging. A negative gap means the clock moved backwards,
                        // and that also trims and resets the stored time. Example: last check at
                        // 1,000 and now 90,000,000 gives 89,999,000, which exceeds 86,400,000, so
                        // trimming starts and 90,000,000 is stored. The default of 0 makes the
                        // first check on a device trim at once.
                        if (timeSinceCheck > 86400000 || timeSinceCheck < 0) { // 1 day or system change time
                            persistentStore.tryPerformAsyncTrimming();
                            // Stored as a string in the persistent context and read back as a long
                            // on the next screen-off. It is written right after the asynchronous
                            // trim is requested, not when the trim finishes.
                            persistentStore.updatePersistentContext("last_db_trim_check_time", String.valueOf(currentTime));
                        }
                    }
                }
            }
        }
    };

    /* 
     *
	 * DataEngine: InstalledPackageListener
     * ==========
	 * 
     */

    private InstalledPackageListener monitorListener = new InstalledPackageListener() {

        @Override
        public final void onPackageChanged() {
            // Drop the cached usage and recompute it.
            getMonitorHelper().currentUsage = null; // reset last usage
            // Runs after currentUsage is cleared, so the tracker cannot reuse a usage value
            // computed before the package set changed.
            getMonitorHelper().updateDailyUsage();
        }

        @Override
        public final void onPackageAdded() {
            // no-op
        }

        @Override
        public final void onPackageReplaced() {
            // no-op
        }

        @Override
        public final void onPackageRemoved() {
            // no-op
        }
    };

    /* 
     *
	 *	DataEngine: PlanModeHandler
     * ==========
	 * 
     */

    private PlanModeHandler planModeListener = new PlanModeHandler() {

        @Override
        public final void onPlanModeChanged(PlanModeTypeEnum planModeType) {
            // Resetting lastUpdateTime here makes a stop callback that arrives within the next 60
            // seconds skip its own widget refresh, because this path has just pushed one.
            lastUpdateTime = System.currentTimeMillis();

            // Message 2001 carries the new plan mode to both the alarm controller and the
            // notification manager before listeners are told that usage was updated.
            alarmManager.sendMessage(2001, planModeType);
            notificationAreaManager.sendMessage(2001, planModeType);

            fireUsageUpdated2(planModeType);
        }

        @Override
        public final void start() {
            // On each start callback, wifi plans are realigned and the hour rollover is processed
            // before the installation collector gets message 2002. The callback ends by scheduling
            // a persistent-notification state check-in.
            hostingService.alignWifiPlans();
            persistentStore.processHourRollover();

            appInstallationCollector.sendEmptyMessage(2002);

            checkNotificationState();
        }

        @Override
        public final void stop() {
            // Throttles the alarm and notification refresh (message 2003) and the listener
            // broadcast to once per 60000 ms. A negative delta means the clock went back, and that
            // forces a refresh. Example: last update at 100,000 and now 130,000 gives 30,000, so
            // only the telephony collector and daily usage update. At 170,001 the delta is 70,001,
            // so everything refreshes and lastUpdateTime becomes 170,001.
            long currentTime = System.currentTimeMillis();
            long updateDelta = (currentTime - lastUpdateTime);

            Log.format("<--> onRegularUpdate(%d)", updateDelta);
            if ((updateDelta > 60000) || (updateDelta < 0)) {
                lastUpdateTime = currentTime;
                alarmManager.sendEmptyMessage(2003);
                notificationAreaManager.sendEmptyMessage(2003);

                fireUsageUpdated2((PlanModeTypeEnum) null);
            }
            // The telephony collector message and the daily usage update run on every stop
            // callback, outside the 60-second throttle.
            telephonyUsageCollector.sendEmptyMessage(2003);

            getMonitorHelper().updateDailyUsage();
        }
    };

    /* 
     *
	 * DataEngine: LocationMonitorListener
     * ==========
	 * 
     */

    private LocationMonitorListener locationListener = new LocationMonitorListener() {
        @Override
        public void onProviderStatusChanged(boolean locationPermittedByUser) {
            Log.format("<--> fireEngineStateChanged(%s)", String.valueOf(locationPermittedByUser));

            // Each listener is called in turn. A RemoteException from one is logged, and delivery
            // continues to the rest; every broadcast loop in this class follows the same pattern.
            for (final IEngineEventListener listener : eventListeners)
                try {
                    listener.onLocationSettingsChanged(locationPermittedByUser);
                } catch (RemoteException e) {
                    Log.format("Failed to communicate with engine event listener [%s]", e.getMessage());
                }
        }
    };

    /**
     * Set at the end of every onDataReset pass that finds the store available, and reset in
     * shutdown. onPlanConfigChanged2 polls it with waitOne(0) as a non-blocking ready check.
     */
    public Event persistentStoreReadyEvent = new Event();
    /** For internal use only. False while component startup is in progress. True after complete. */
    private Event allComponentsEvent = new Event();

    /**
     * Set during startup right after the GUID and user bucket are initialised, before listeners
     * receive onPersistentStoreReady. Reset in shutdown together with persistentStoreReadyEvent.
     */
    public Event databaseReadyEvent = new Event();

    /**
     * Wall-clock time in ms of the last widget refresh. The plan-mode-change and stop callbacks of
     * planModeListener both use it to enforce the 60-second refresh throttle.
     */
    private long lastUpdateTime = 0;

    /* 
     *
     * DataEngine: Components
     * ========== 
     * 
     */

    private AlarmController alarmManager;
    /**
     * Package-private, like foregroundAppMonitor, telephonyUsageCollector and reporter, so code in
     * the same package can reach it without a getter.
     */
    NotificationManager notificationAreaManager;
    private PersistentStoreManager persistentStore;

    private TimerManager timerManager;
    private LocationMonitor locationMonitor;
    private InstalledPackageMonitor installedPackageMonitor;
    UsageStatsMonitor foregroundAppMonitor;
    private NetworkContextMonitor networkContextMonitor;
    private ScreenStateMonitor screenStateMonitor;
    private SystemTimeMonitor systemTimeMonitor;

    private DataUsageCollector dataUsageCollector;
    private AppScreenTimeCollector appScreenTimeCollector;
    private InstallationCollector appInstallationCollector;
    private IpPortCollector networkStatsPoller;

    TelephonyUsageCollector telephonyUsageCollector;

    CheckInReporter reporter;

    private SharedPlanManager sharedPlanManager;

    private AngelFishManager angelFishManager;

    /**
     * Lists the monitor, collector and manager types for the build's ENGINE_CONFIGURATION. Startup
     * walks each list from first to last and shutdown walks it from last to first, so components
     * stop in the reverse of their start order.
     */
    private EngineConfigProfile componentRegistry;

    /**
     * Plan configs loaded for mobileSubscriber. Null means the next getPlanConfig reloads from the
     * store; refreshMobileSubscriber sets it to null whenever the subscriber changes.
     */
    private List<PlanConfig> planConfigs;

    /**
     * Listeners are matched by their binder rather than by proxy object. Two proxies that wrap the
     * same remote binder count as one listener, so adding and removing work across separate proxy
     * instances.
     */
    EventListenerCollection<IEngineEventListener> eventListeners = new EventListenerCollection<IEngineEventListener>() {
        @Override
        public boolean isSameListener(
                IEngineEventListener listener,
                IEngineEventListener anotherListener)
        {
            return listener.asBinder().equals(anotherListener.asBinder());
        }
    };

    /**
     * Created lazily by getMonitorHelper on first use and kept for the engine's lifetime. Package,
     * time-change and shutdown paths clear its currentUsage or ask it to update.
     */
    private DailyUsageTracker monitorHelper;

    /**
     * Double-checked locking: the unsynchronized first read skips the lock once the engine exists,
     * and the second read inside the lock stops two racing threads from each constructing an
     * engine.
     */
    public static DataEngine getInstance() {
        if (INSTANCE == null) {
            synchronized (DataEngine.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DataEngine();
                }
            }
        }
        return INSTANCE;
    }

    /*
     * Singleton
     * ==============================================
     */

    private DataEngine() {
        // The constructor only collects references to each component's singleton. No component
        // starts here; starting happens in onDataReset after the persistent store is available.
        alarmManager = AlarmController.getInstance();
        notificationAreaManager = NotificationManager.getInstance();

        persistentStore = PersistentStoreManager.getInstance();
        timerManager = TimerManager.getInstance();

        locationMonitor = LocationMonitor.getInstance();
        installedPackageMonitor = InstalledPackageMonitor.getInstance();
        foregroundAppMonitor = UsageStatsMonitor.getInstance();
        networkContextMonitor = NetworkContextMonitor.getInstance();
        screenStateMonitor = ScreenStateMonitor.getInstance();
        systemTimeMonitor = SystemTimeMonitor.getInstance();

        dataUsageCollector = DataUsageCollector.getInstance();
        appScreenTimeCollector = AppScreenTimeCollector.getInstance();
        appInstallationCollector = InstallationCollector.getInstance();
        networkStatsPoller = IpPortCollector.getInstance();
        telephonyUsageCollector = TelephonyUsageCollector.getInstance();

        reporter = CheckInReporter.getInstance();

        sharedPlanManager = SharedPlanManager.getInstance();
        angelFishManager = AngelFishManager.getInstance();

        // Built from the compile-time engine configuration, so the set and order of started
        // components is fixed for a given build.
        componentRegistry = new EngineConfigProfile(BuildConfig.ENGINE_CONFIGURATION);
    }

    /**
     * Binds the engine to its hosting service and starts the persistent store. This must be called prior to starting the engine.
     * @param serviceHost Host object the engine should reference.
     */
    public final void initialize(ServiceHost serviceHost) {
        // Must run before anything that needs a context, because getContext reads this field.
        hostingService = serviceHost;

        long beforeComponentsStartMs = System.currentTimeMillis();
        // Clears the started flag and resets allComponentsEvent, so intents are ignored until
        // onDataReset finishes startup.
        setAllComponentsStarted(false);
        Log.format("<-- onBeforeComponentsStart(%d ms)", System.currentTimeMillis() - beforeComponentsStartMs);

        /* =============================================================
         * Persistent Store Manager
         * ========================*/
        long startPersistentStoreMs = System.currentTimeMillis();
        // The store starts and this engine registers as its listener before availability is
        // checked, so a data reset the store reports later still reaches onDataReset.
        persistentStore.start(this);
        persistentStore.registerListener(this); // registers this object to receive persistent store related events
        // A data reset is announced here only when the store is usable right away, meaning no
        // legacy import or asynchronous upgrade is pending. onDataReset is the StoreListener
        // callback that starts the components; otherwise startup waits for the store's own later
        // notification.
        if (isPersistentStoreAvailable()) {
            persistentStore.getHelper().notifyDataReset();
        }
        Log.format("<-- startPersistentStoreManager(%d ms)", System.currentTimeMillis() - startPersistentStoreMs);
    }

    public final void shutdown() {

        /* =============================================================
         * The engine is about to stop
         * =========================*/
        fireEngineStateChanged2(false);
        // Listeners hear the engine stopping before anything is torn down, and the started flag
        // drops at once, so handleReceiverIntent ignores intents for the rest of shutdown.
        setAllComponentsStarted(false);

        /* =============================================================
         * Reporter
         * =========================*/
        long stopReporterMs = System.currentTimeMillis();
        // The reporter stops first, the reverse of startup, where it starts after every other
        // component.
        reporter.stop();
        Log.format("<-- stopReporter(%d ms)", System.currentTimeMillis() - stopReporterMs);

        /* =============================================================
         * Managers
         * =========================*/

        long stopManagersMs = System.currentTimeMillis();
        // Walks the manager list from its end to its start, so managers stop in the reverse of
        // their start order.
        for (ListIterator<ManagerType> li = componentRegistry.managerTypes.listIterator(componentRegistry.managerTypes.size()); li.hasPrevious();) {
            ManagerType id = li.previous();
            stopComponent(id);
        }
        Log.format("<-- stopManagers(%d ms)", System.currentTimeMillis() - stopManagersMs);

        /* =============================================================
         * Collectors
         * =========================*/
        if (!debugMode) {
            // After any debug command has run, collectors and monitors stay running through
            // shutdown; only the reporter, managers, timer manager and store are stopped.
            long stopCollectorsMs = System.currentTimeMillis();

            for (ListIterator<CollectorType> li = componentRegistry.collectorTypes.listIterator(componentRegistry.collectorTypes.size()); li.hasPrevious();) {
                CollectorType id = li.previous();
                stopComponent(id);
            }
            Log.format("<-- stopCollectors(%d ms)", System.currentTimeMillis() - stopCollectorsMs);

            /*
             * =============================================================
             * Monitors
             * =========================
             */
            long stopMonitorsMs = System.currentTimeMillis();

            // Recorded while the monitors it reads are still running.
            getMonitorHelper().updateDailyUsage();

            // Monitors stop last among the components, in reverse registry order, after the final
            // daily usage update has read them.
            for (ListIterator<MonitorType> li = componentRegistry.monitorTypes.listIterator(componentRegistry.monitorTypes.size()); li.hasPrevious();) {
                MonitorType id = li.previous();
                stopComponent(id);
            }

            Log.format("<-- stopMonitors(%d ms)", System.currentTimeMillis() - stopMonitorsMs);
        }

        /* =============================================================
         * Timer Manager
         * =========================*/
        timerManager.stop();

        /* =============================================================
         * PersistentStoreManager
         * ======================*/
        persistentStoreReadyEvent.reset();
        // Both events are reset before the store stops, so a concurrent onPlanConfigChanged2 sees
        // the store as not ready from this point on.
        databaseReadyEvent.reset();
        persistentStore.stop();

        // The app-ops watcher exists only on API 21 and above, where onDataReset registered it.
        // Clearing the field lets the next startup register a fresh watcher.
        if (Build.VERSION.SDK_INT >= 21) {
            if (opChangedListener != null) {
                AppOpsManager appOpsManager = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);
                appOpsManager.stopWatchingMode(opChangedListener);
                opChangedListener = null;
            }
        }
        // These unregistrations match the listener registrations made during startup in
        // onDataReset.
        persistentStore.unregisterListener(this);

        alarmManager.unregisterListener(this);

        sharedPlanManager.unregisterListener(this);

        networkContextMonitor.unregisterListener(this);

        locationMonitor.unregisterListener(locationListener);

        // With no remembered subscriber, the next refreshMobileSubscriber sees any live subscriber
        // as changed and drops planConfigs.
        mobileSubscriber = null;

    }

    /*
     * HeapHog holds onto allocated memory in the heap so we can test behaviors that result from memory pressure
     */
    private HeapHog heapHog;

    /**
     * Created on the first heap debug command and kept in a field, so memory claimed by one
     * command stays held until a later command releases it.
     */
    private HeapHog getHeapHog() {
        if (heapHog == null) {
            heapHog = new HeapHog();
        }
        return heapHog;
    }

    /*
     * =============================================================
     * DataEngine: IEngine
     * ======================
     */

    @Override
    public Context getContext() {
        // Every context the engine hands out, including the application context, comes from the
        // hosting service.
        return hostingService.getContext();
    }

    @Override
    public Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    @Override
    public ServiceHost getHostingService() {
        return hostingService;
    }

    @Override
    public IPersistentNotification getPersistentNotification() {
        return notificationAreaManager;
    }

    @Override
    public ICollector getCollector(CollectorType collectorType) {
        // Only four collector types map to fields. Any other CollectorType value returns null,
        // which startComponent and stopComponent log and skip. A null type makes the switch throw
        // NullPointerException.
        BaseCollector result = null;

        switch (collectorType) {
            case DataUsageCollector:
                result = dataUsageCollector;
                break;
            case AppScreenTimeCollector:
                result = appScreenTimeCollector;
                break;
            case AppInstallationEventCollector:
                result = appInstallationCollector;
                break;
            case TelephonyUsageCollector:
                result = telephonyUsageCollector;
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    @Override
    public IMonitor getMonitor(MonitorType monitorType) {
        // Six monitor types map to fields. Any other MonitorType value returns null, and start and
        // stop log and skip it.
        BaseMonitor result = null;

        switch (monitorType) {
            case ForegroundAppMonitor:
                result = foregroundAppMonitor;
                break;
            case ScreenStateMonitor:
                result = screenStateMonitor;
                break;
            case NetworkContextMonitor:
                result = networkContextMonitor;
                break;
            case LocationMonitor:
                result = locationMonitor;
                break;
            case InstalledPackageMonitor:
                result = installedPackageMonitor;
                break;
            case SystemTimeMonitor:
                result = systemTimeMonitor;
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    @Override
    public IManager getManager(ManagerType managerType) {
        // Four manager types map to fields. The timer manager and reporter are not returned here
        // because the engine starts and stops them directly rather than through the registry
        // lists.
        IManager result = null;

        switch (managerType) {
            case AlarmManager:
                result = alarmManager;
                break;
            case AngelFishManager:
                result = angelFishManager;
                break;
            case NotificationManager:
                result = notificationAreaManager;
                break;
            case SharedPlanManager:
                result = sharedPlanManager;
                break;
            default:
                result = null;
                break;
        }

        return result;
    }

    @Override
    public AlarmController getAlarmManager() {
        return alarmManager;
    }

    @Override
    public CheckInReporter getReporter() {
        return reporter;
    }

    @Override
    public IPersistentStore getPersistentStoreManager() {
        return persistentStore;
    }

    @Override
    public TimerManager getTimerManager() {
        return timerManager;
    }

    @Override
    public NotificationManager getNotificationAreaManager() {
        return notificationAreaManager;
    }

    @Override
    public IExternalSharedPlanManager getExternalSharedPlanManager() {
        return sharedPlanManager;
    }

    @Override
    public IAngelFishManager getAngelFishManager() {
        return angelFishManager;
    }

    /*
     * =============================================================
     * DataEngine: handleReceiverIntent
     * ======================================================
     */
    @Override
    public void handleReceiverIntent(Intent intent) {
        String action;
        IntentTypeEnum item;
        action = intent.getAction();
        // The action is mapped to an IntentTypeEnum before the started check, because the log
        // lines print the mapped name.
        item = IntentTypeEnum.fromAction(action);

        // Before startup completes, and once shutdown begins, every intent is dropped after a
        // warning, debug commands included.
        if (getIsAllComponentsStarted()) {
            Log.format("--> handleReceiverIntent(%s)", item.name());
        } else {
            Log.w("Engine", Log.format("<--> Ignoring receiver intent(%s)", item.name()));
            return;
        }

        switch (item) {
            case TetherStateChanged:
            case SimStateChanged:
            case ConnectivityChanged:
            case RatStateChanged:
                // Network-related broadcasts are queued on the network context monitor's intent
                // handler rather than processed during this call.
                getMonitor(MonitorType.NetworkContextMonitor).getReceiverIntentHandler().addReceiverIntent(intent);
                break;

            case LocationProviderChanged:
                getMonitor(MonitorType.LocationMonitor).getReceiverIntentHandler().addReceiverIntent(intent);
                break;

            case ScreenOn:
            case ScreenOff:
                getMonitor(MonitorType.ScreenStateMonitor).getReceiverIntentHandler().addReceiverIntent(intent);
                break;

            case PackageAdded:
            case PackageReplaced:
            case PackageRemoved:
                getMonitor(MonitorType.InstalledPackageMonitor).getReceiverIntentHandler().addReceiverIntent(intent);
                break;
            case SystemLocaleChanged:
                // A locale change is queued for the installed package monitor and is also passed
                // directly to the notification manager.
                getMonitor(MonitorType.InstalledPackageMonitor).getReceiverIntentHandler().addReceiverIntent(intent);
                getNotificationAreaManager().onSystemLocaleChanged();
                break;
            case SystemDateChanged:
            case SystemTimeChanged:
            case SystemTimeZoneChanged:
                getMonitor(MonitorType.SystemTimeMonitor).getReceiverIntentHandler().addReceiverIntent(intent);
                // The current bucket is wrong because the time has changed. Flush it to force new current bucket generation.
                getMonitorHelper().currentUsage = null;
                break;

            case WidgetConfigChanged:
                // Widget broadcasts skip the monitors: a config change goes to onIntent, and a
                // removal goes to onNewIntent on the notification manager.
                getNotificationAreaManager().onIntent(intent);
                break;

            case WidgetConfigRemoved:
                getNotificationAreaManager().onNewIntent(intent);
                break;
            case DebugCommands:
                // Missing int extras default to -1, and missing string extras come back as null;
                // the commands below read these values directly.
                final String secureCode = intent.getStringExtra("secure_code");
                final int commandCode = intent.getIntExtra("debug_cmd_id", -1);
                final String subTaskExtra = intent.getStringExtra("sub_task_extra");
                final int subTaskCode = intent.getIntExtra("sub_task_id", -1);

                // Debug commands are only executed when the secure code matches
                if (DebugHelper.isSecureCode(secureCode)) {
                    // Set before the command runs, even when the command code matches no case.
                    // From then on, shutdown leaves collectors and monitors running.
                    debugMode = true;

                    switch (commandCode) {
                        case 1:
                            reporter.sendEmptyMessage(3);
                            break;

                        case 2:
                            String test = null;
                            // Calling equals on the null reference throws a NullPointerException,
                            // so this command ends with an uncaught exception on the calling
                            // thread.
                            test.equals("crash now.");
                            break;

                        case 4:
                            String fileName = "";
                            String databaseName = null;
                            // With sub-task 1, a named database is dumped, and a non-empty extra
                            // replaces the file name. For any other sub-task, databaseName stays
                            // null, the file name comes from the current time, and a non-empty
                            // extra again replaces it.
                            if (subTaskCode == 1) {
                                databaseName = "google_analytics_v4.db";
                                fileName = "google_analytics_v4.db"; //$NON-NLS-1$
                                if (!TextUtils.isEmpty(subTaskExtra)) {
                                    fileName = subTaskExtra; //$NON-NLS-1$
                                }
                            } else {
                                fileName = English.format("", System.currentTimeMillis()); //$NON-NLS-1$

                                if (!TextUtils.isEmpty(subTaskExtra)) {
                                    fileName = subTaskExtra; //$NON-NLS-1$
                                }
                            }

                            PersistentStoreManager helper = PersistentStoreManager.getInstance();
                            helper.dump(databaseName, fileName, false);
                            break;

                        case 5:
                            // Commands 5 and 6 ask the hosting service to import from fixed backup
                            // paths on external storage.
                            hostingService.requestImport("/sdcard/mdm/backup/mbm.db");
                            break;

                        case 6:
                            hostingService.requestImport("/sdcard/mdm/backup/mdm.db");
                            break;

                        case 7:
                            SharedPlanManager.getInstance();
                            break;

                        case 8:
                            // mkdirs creates any missing parent folders. Its result is not
                            // checked; the copy goes into the new folder under a time-based file
                            // name.
                            File destinationDirectory = new File(Environment.getExternalStorageDirectory() + "/mdm/backup");
                            destinationDirectory.mkdirs();

                            String destinationFileName = English.format("", System.currentTimeMillis());
                            File destinationFile = new File(destinationDirectory, destinationFileName);
                            Util.copyFile(new File(Util.xOrString(EMPTY_BYTES)), destinationFile);
                            break;

                        case 9:
                            // A numeric extra above 0 is passed to consumeBytes, and 0 or below
                            // releases everything. Without a numeric extra, the sub-task code
                            // decides: above 0 consumes that portion of the heap, 0 releases all,
                            // and a negative code, such as the -1 default, does nothing.
                            if (StringUtil.isNumeric(subTaskExtra)) {
                                int heapMbRequired = Integer.parseInt(subTaskExtra);
                                if (heapMbRequired > 0) {
                                    getHeapHog().consumeBytes(heapMbRequired);
                                } else {
                                    getHeapHog().releaseAll();
                                }

                            } else {
                                // subTaskCode is the portion of heap to consume, 0 releases all
                                if (subTaskCode > 0) {
                                    getHeapHog().consumePortionOfHeap(subTaskCode);
                                } else if (subTaskCode == 0) {
                                    getHeapHog().releaseAll();
                                }
                            }
                            break;

                        case 10:
                            angelFishManager.sendEmptyMessage(2006);
                            String defaultMarketPackage = Util.getDefaultMarketPackage(getContext());
                            new StringBuilder("Default Market Package is ").append(defaultMarketPackage);
                            break;

                        case 11:
                            // Only sub-task 1 turns file logging on. The code is also saved as
                            // log_to_file, which onDataReset reads back at every available data
                            // reset.
                            Log.setLogToFile(subTaskCode == 1);
                            persistentStore.updatePersistentContext("log_to_file", String.valueOf(subTaskCode));
                            break;

                        case 12:
                            // Starts the poller only when it is not already running, so repeating
                            // command 12 never starts it twice. Command 13 stops it
                            // unconditionally.
                            if (!networkStatsPoller.running) {
                                networkStatsPoller.start(this);
                            }
                            break;

                        case 13:
                            networkStatsPoller.stop();
                            break;

                        case 15:
                            MobileNetwork theMobileNetwork = networkContextMonitor.mobileNetwork;
                            String theNetworkCountryIso = networkContextMonitor.getNetworkCountryIso();
                            // Without a mobile network, MCC and MNC are logged as -1; the country
                            // ISO is still read from the monitor.
                            String theNetworkMcc = (theMobileNetwork == null) ? "-1" : theMobileNetwork.getMcc(); //$NON-NLS-1$
                            String theNetworkMnc = (theMobileNetwork == null) ? "-1" : theMobileNetwork.getMnc(); //$NON-NLS-1$

                            Log.w("Engine", String.format("isWifiConnected = %s, networkCountryIso = %s, networkMcc = %s, networkMnc = %s", //$NON-NLS-1$
                                    String.valueOf(networkContextMonitor.networkContextState.wifiConnected), theNetworkCountryIso, theNetworkMcc, theNetworkMnc)); //$NON-NLS-1$
                            break;

                        case 16:
                            long dumpUntil = System.currentTimeMillis();
                            // The sub-task code is a window in ms that ends now. Example: 3600000
                            // dumps the last hour. The default -1 gives a start time 1 ms after
                            // the end time.
                            long dumpSince = dumpUntil - subTaskCode;
                            foregroundAppMonitor.dumpUsageStats(dumpSince, dumpUntil);
                            break;

                        case 17:
                            // The extra is a task id optionally followed by one argument. Example:
                            // "5,30" sets the int argument 30 on task 5, while "5,abc" stores
                            // "abc" as the string argument. With more than two values, the
                            // argument is not set.
                            String[] values = subTaskExtra.split(",");

                            if (values.length <= 0) {
                                break;
                            }
                            AutomationTaskEnum taskEnum = AutomationTaskEnum.fromTaskId(Integer.parseInt(values[0]));
                            if (values.length == 2) {
                                String arg = values[1];
                                if (StringUtil.isNumeric(arg)) {
                                    try {
                                        taskEnum.setDebugIntArgument(Integer.parseInt(arg));
                                    } catch (NumberFormatException e) {
                                        Log.e("Engine", e.getMessage(), e);
                                    }
                                } else {
                                    taskEnum.setDebugStringArgument(arg);
                                }
                            }
                            // The notification interval task is handled here, with its int
                            // argument, and is not broadcast. Every other task is sent to the
                            // listeners through fireAutomationHelper2.
                            if (taskEnum == AutomationTaskEnum.TosNotificationInterval) {
                                notificationAreaManager.setInterval((long) taskEnum.getDebugIntArgument());
                            } else {
                                fireAutomationHelper2(taskEnum);
                            }
                            break;
                        case 18:
                            angelFishManager.getPlanRecommenderController().updatePlanPrices();
                            break;

                        case 19:
                            switch (subTaskCode)
                            {
                                // Request Regions
                                case 1:
                                    // Sub-tasks 1 to 3 send server requests whose callbacks take
                                    // no action on the result code.
                                    angelFishManager.sendRegionsRequest(new IServerResponse() {
                                        @Override
                                        public void onResponse(final ServerResponseCodeEnum result) {
                                            // The response is ignored.
                                            if (result == ServerResponseCodeEnum.Ok) {}
                                        }
                                    });
                                    break;
                                // Request Plans
                                case 2:
                                    angelFishManager.sendPlanRequest(
                                            "",
                                            true,
                                            new IServerResponse() {
                                                @Override
                                                public void onResponse(final ServerResponseCodeEnum result) {
                                                    // The response is ignored.
                                                    if (result == ServerResponseCodeEnum.Ok) {}
                                                }
                                            });
                                    break;
                                // Request Plan Details
                                case 3:
                                    // Plan details are requested for a fixed list of plan ids.
                                    final List<String> planIdsToFetch = new ArrayList<>();
                                    planIdsToFetch.add("8");
                                    planIdsToFetch.add("7");
                                    planIdsToFetch.add("5");
                                    angelFishManager.sendPlanDetailsRequest(planIdsToFetch, new IServerResponse() {
                                        @Override
                                        public void onResponse(final ServerResponseCodeEnum result) {
                                            // The response is ignored.
                                            if (result == ServerResponseCodeEnum.Ok) {}
                                        }
                                    });
                                    break;
                                // Refresh Plan Matcher State
                                case 4:
                                    angelFishManager.refreshPlanMatcherState();
                                    break;
                                // Force Plan Matcher state values
                                case 5:
                                    String isoCountry = null;
                                    List<String> subTaskExtras = null;
                                    // The extra has the form "iso[,region]". With at least one
                                    // value, the ISO country, plus the region when present, is
                                    // stored and forceUpdate is set. A null extra clears
                                    // forceUpdate.
                                    if (subTaskExtra != null) {
                                        subTaskExtras = Arrays.asList(subTaskExtra.split(","));
                                    }
                                    if (subTaskExtras != null && subTaskExtras.size() > 0) {
                                        isoCountry = subTaskExtras.get(0);
                                        persistentStore.updatePersistentContext("debug_plan_matcher_iso_country", isoCountry);

                                        if (subTaskExtras.size() >= 2) {
                                            persistentStore.updatePersistentContext("debug_plan_matcher_region", subTaskExtras.get(1));
                                        }

                                        angelFishManager.forceUpdate = true;
                                    } else {
                                        angelFishManager.forceUpdate = false;
                                    }
                                    break;
                                // Remove all available plans and their cost calculations.
                                case 6:
                                    // Each plan's cost calculations are removed before the plan
                                    // itself, so no calculation is left referring to a deleted
                                    // plan.
                                    List<AvailablePlan> availablePlans = persistentStore.fetchAllAvailablePlans();
                                    for (AvailablePlan curPlan : availablePlans) {
                                        List<PlanCostCalculation> planCostCalculations =
                                                persistentStore.fetchAvailablePlanCostCalculationsForPlan(
                                                        curPlan.getId());

                                        if (planCostCalculations != null) {
                                            for (PlanCostCalculation curPlanCostCalculation : planCostCalculations) {
                                                persistentStore.removePlanCostCalculation(curPlanCostCalculation);
                                            }
                                        }

                                        persistentStore.removeAvailablePlan(curPlan);
                                    }
                                    break;

                            }
                            break;
                        case 20:
                            // The next collapse start time is set to 0 before trimming is
                            // requested, so the trim reads the reset value.
                            persistentStore.updatePersistentContext("next_hourly_collapse_start_time", "0"); //$NON-NLS-1$
                            persistentStore.tryPerformAsyncTrimming();
                            break;
                        case 21:
                            // All three telephony sync markers are set to 0 before syncAll runs.
                            telephonyUsageCollector.saveLastSyncTime(0, "last_sms_log_insert");
                            telephonyUsageCollector.saveLastSyncTime(0, "last_mms_log_insert");
                            telephonyUsageCollector.saveLastSyncTime(0, "last_call_log_sync");
                            telephonyUsageCollector.syncAll();
                            break;
                        case 22:
                            DebugHelper debugHelper = new DebugHelper();
                            switch (subTaskCode) {
                                case 1:
                                    debugHelper.asynchronouslyGenerateSimpleUsage();
                                    break;
                                case 2:
                                    debugHelper.asynchronouslyGenerateTypicalUsage();
                                    break;
                                case 3:
                                    debugHelper.asynchronouslyGenerateComplexUsage();
                                    break;
                                case 4:
                                    debugHelper.createAvailablePlans();
                                    break;
                                case 5:
                                    debugHelper.asynchronouslyGenerateSimpleUsage(true);
                                    break;
                                case 6:
                                    // The extra must hold ten comma-separated fields in this
                                    // order. Example: "7,1000000,500000,8,4,2,1,3,0,1" asks for 7
                                    // days with 1,000,000 wifi bytes and 500,000 mobile bytes per
                                    // day; a final "1" includes debug-tagged apps, and any other
                                    // value excludes them.
                                    final String[] splits = subTaskExtra.split(",");
                                    final int numberOfDaysToCreate = Integer.parseInt(splits[0]);
                                    final long wifiDailyUsageBytes = Long.parseLong(splits[1]);
                                    final long mobileDailyUsageBytes = Long.parseLong(splits[2]);
                                    final int wifiWorkHours = Integer.parseInt(splits[3]);
                                    final int wifiNonWorkHours = Integer.parseInt(splits[4]);
                                    final int wifiRandomHours = Integer.parseInt(splits[5]);
                                    final int wifiGreatHours = Integer.parseInt(splits[6]);
                                    final int mobileSpreadPeriod = Integer.parseInt(splits[7]);
                                    final int mobilePatternStart = Integer.parseInt(splits[8]);
                                    final boolean includeDebugUsageTaggedApps = (splits[9].equals("1") ? true : false);
                                    debugHelper.asynchronouslyGenerateDeterministicUsage(wifiDailyUsageBytes,
                                            mobileDailyUsageBytes,
                                            numberOfDaysToCreate,
                                            wifiWorkHours,
                                            wifiNonWorkHours,
                                            wifiRandomHours,
                                            wifiGreatHours,
                                            mobileSpreadPeriod,
                                            mobilePatternStart,
                                            includeDebugUsageTaggedApps);
                                    break;
                            }

                            break;
                        case 23:
                            switch (subTaskCode) {
                                case 1:
                                    persistentStore.updatePersistentContext("debug_survey_region",
                                            subTaskExtra);
                                    break;
                            }
                            break;
                        case 25:
                            // The polling override is stored before the collector gets message
                            // 2006, so the collector sees the new value when it handles the
                            // message.
                            persistentStore.updatePersistentContext("debug_force_network_stats_polling", Integer.toString(subTaskCode));
                            dataUsageCollector.sendEmptyMessage(2006);
                            break;

                        case 26:
                            // Commands 26 and 27 save the collector's snapshot state and load it
                            // back through the store.
                            dataUsageCollector.snapshotStore.save(dataUsageCollector.getSnapshotState());
                            break;

                        case 27:
                            dataUsageCollector.snapshotStore.load(dataUsageCollector.getEngine().getPersistentStoreManager());
                            break;

                        case 28:
                            foregroundAppMonitor.sendEmptyMessage(2006);
                            break;
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public PlanConfig getPlanConfig(PlanModeTypeEnum planModeType, boolean isRoaming) {
        // The subscriber is refreshed first, so a subscriber change clears the cache before the
        // lookup. The configs then load at most once per subscriber, and the first config matching
        // both mode and roaming flag is returned, or null if none matches.
        refreshMobileSubscriber();

        if (planConfigs == null) {
            planConfigs = loadPlanConfigs(mobileSubscriber);
        }
        return findMatchingPlanConfig(planConfigs, planModeType, isRoaming);
    }

    @Override
    public PlanConfig getPlanConfigForMobileSubscriber(MobileSubscriber mobileSubscriber, PlanModeTypeEnum planModeType,
            boolean isRoaming) {
        // Always reads from the store for the given subscriber and neither reads nor updates the
        // planConfigs cache.
        final List<PlanConfig> planConfigs = loadPlanConfigs(mobileSubscriber);
        return findMatchingPlanConfig(planConfigs, planModeType, isRoaming);
    }

    @Override
    public void determineIfGoogleServicesAreSuppressed(String pkg, String signatureIsSuppressed) {
        final String array[] = {
                ""
        };

        // isSuppressed becomes true when signatureIsSuppressed equals any entry of the array. A
        // null signature matches nothing, so it counts as not suppressed.
        boolean isSuppressed = false;
        for (int i = 0, size = array.length; i <= (size - 1); ++i) {
            if (array[i].equals(signatureIsSuppressed)) {
                isSuppressed = true;
                break;
            }
        }
        boolean stateChanged = isSuppressed != googleServicesSuppressed;
        // Only a change in state writes "1" or "0" to the context, refreshes the location monitor
        // and updates the field. An unchanged state does nothing, so repeated calls with the same
        // result cause no writes.
        if (stateChanged) {
            persistentStore.updatePersistentContext("are_google_services_suppressed", isSuppressed ? "1" : "0");

            // Update if location is monitored.
            if (locationMonitor != null && locationMonitor.isRunning()) {
                locationMonitor.updateEnabled();
            }

            this.googleServicesSuppressed = isSuppressed;
        }
    }

    @Override
    public String createDebugPackage(long startTime, long endTime) {
        String debugPackagePath = ""; //$NON-NLS-1$

        final File debugDirectory = new File(Environment.getExternalStorageDirectory() +
                "/mdm/backup/debug"); //$NON-NLS-1$
        debugDirectory.mkdirs();

        // SQL
        String tempDatabasePath = persistentStore.trimDatabase(startTime, endTime);

        // trimDatabase returns the path of a temporary database covering startTime to endTime.
        // That file is copied as extract.db and then deleted along with its journal.
        File tempDatabaseFile = new File(tempDatabasePath);

        if (tempDatabaseFile.exists()) {
            File destinationFile = new File(debugDirectory, "extract.db"); //$NON-NLS-1$
            Util.copyFile(tempDatabaseFile, destinationFile);

            File journalFile = new File(tempDatabaseFile.getAbsolutePath() + "-journal"); //$NON-NLS-1$
            if (journalFile.exists()) {
                journalFile.delete();
            }

            tempDatabaseFile.delete();
        }

        // Stats
        dataUsageCollector.exportStats(debugDirectory.getAbsolutePath(),
                ExportStatsType.stats,
                ExportStatsType.iface_stat_all,
                ExportStatsType.wireless,
                ExportStatsType.uid_stat,
                ExportStatsType.version,
                ExportStatsType.statsFromOwnProcessDir);

        // Zip, copy, ...
        File zipDestinationFile = new File(Environment.getExternalStorageDirectory() + "/mdm/backup/debug.info"); //$NON-NLS-1$
        // Returns the zip's absolute path on success and an empty path when zipping fails.
        boolean success = Util.zipDir(debugDirectory, zipDestinationFile);

        if (success) {
            debugPackagePath = zipDestinationFile.getAbsolutePath();
        }

        // Clean-up
        Util.deleteDirectory(debugDirectory);

        return debugPackagePath;
    }

    /*
     * =============================================================
     * DataEngine: Internal Events
     * ===========================
     */

    private static PlanConfig findMatchingPlanConfig(List<PlanConfig> planConfigs, PlanModeTypeEnum planModeType, boolean isRoaming) {
        // Scans in list order and returns the first config whose mode and roaming flag both match,
        // or null when none does or the list is empty.
        PlanConfig result = null;

        for (PlanConfig planConfig : planConfigs) {
            if (planConfig.getPlanModeType() == planModeType && planConfig.getIsRoaming() == isRoaming) {
                result = planConfig;
                break;
            }
        }
        return result;
    }

    @Override
    public PlanConfig getCurrentPlanConfig() {
        PlanConfig planConfig = null;

        // Wifi takes precedence over mobile. Wifi uses the Wifi mode with the monitor's roaming
        // flag. Mobile uses Roaming mode with isRoaming true when roaming, and Mobile mode with
        // false otherwise. Example: connected mobile while roaming looks up (Roaming, true). With
        // neither connection, the result stays null and a warning is logged.
        if (networkContextMonitor.networkContextState.wifiConnected) {
            if (networkContextMonitor.isRoaming()) {
                planConfig = getPlanConfig(PlanModeTypeEnum.Wifi, true);
            } else {
                planConfig = getPlanConfig(PlanModeTypeEnum.Wifi, false);
            }
        } else if (networkContextMonitor.networkContextState.connected) {
            if (networkContextMonitor.isRoaming()) {
                planConfig = getPlanConfig(PlanModeTypeEnum.Roaming, true);
            } else {
                planConfig = getPlanConfig(PlanModeTypeEnum.Mobile, false);
            }
        }

        if (planConfig == null) {
            Log.w("Engine",
                    "planConfig == null." +
                            " getIsWifiConnected: " + networkContextMonitor.networkContextState.wifiConnected +
                            ". getIsMobileConnected: " + networkContextMonitor.networkContextState.connected);
        }

        return planConfig;
    }

    @Override
    public MobileSubscriber getMobileSubscriber() {
        // Reads the network context monitor's field directly, so the value is whatever that
        // monitor last recorded.
        return networkContextMonitor.mobileSubscriber;
    }

    @Override
    public void registerListener(IEngineEventListener engineEventListener) {
        // If the reporter is already started it gets message 6. Otherwise pendingStart is set so
        // the reporter can act once it starts. In both cases the listener is added after that.
        CheckInReporter reporter = this.reporter;
        if (reporter.started) {
            reporter.sendEmptyMessage(6);
        } else {
            reporter.pendingStart = true;
        }
        eventListeners.addListener(engineEventListener);
    }

    @Override
    public void unregisterListener(IEngineEventListener engineEventListener) {
        eventListeners.removeListener(engineEventListener);
    }

    @Override
    public void forceUpdateWidgets() {
        // Message 2005 asks both the alarm controller and the notification manager to refresh
        // their widgets.
        alarmManager.sendEmptyMessage(2005);
        notificationAreaManager.sendEmptyMessage(2005);
    }

    @Override
    public boolean shouldEnablePlanMatcher() {
        // True only for builds whose ENGINE_CONFIGURATION is the MDM type.
        return BuildConfig.ENGINE_CONFIGURATION == EngineConfigurationEnum.EngineConfigTypeMDM;
    }

    private void startComponent(Object oComponentType) {
        // Accepts any of the three registry enum types and looks the component up through the
        // matching getter. A component that does not implement IStartable makes the cast throw
        // ClassCastException. An unknown type is logged twice and skipped.
        IStartable startable = null;
        if (oComponentType instanceof MonitorType) {
            MonitorType componentType = (MonitorType) oComponentType;
            startable = (IStartable) getMonitor(componentType);
        } else if (oComponentType instanceof CollectorType) {
            CollectorType componentType = (CollectorType) oComponentType;
            startable = (IStartable) getCollector(componentType);
        } else if (oComponentType instanceof ManagerType) {
            ManagerType componentType = (ManagerType) oComponentType;
            startable = (IStartable) getManager(componentType);
        } else {
            Log.e("Engine", "Unable to get startable component. componentType: " + oComponentType);
        }

        if (startable != null) {
            startable.start(this);
        } else {
            Log.e("Engine", "Unable to start component. componentType: " + oComponentType);
        }
    }

    private void stopComponent(Object oComponentType) {
        // Mirrors startComponent: looks the component up by enum type and casts it to IStoppable.
        // Unknown types or null lookups are logged and skipped.
        IStoppable stoppable = null;
        if (oComponentType instanceof MonitorType) {
            MonitorType componentType = (MonitorType) oComponentType;
            stoppable = (IStoppable) getMonitor(componentType);
        } else if (oComponentType instanceof CollectorType) {
            CollectorType componentType = (CollectorType) oComponentType;
            stoppable = (IStoppable) getCollector(componentType);
        } else if (oComponentType instanceof ManagerType) {
            ManagerType componentType = (ManagerType) oComponentType;
            stoppable = (IStoppable) getManager(componentType);
        } else {
            Log.e("Engine", "Unable to get stoppable component. componentType: " + oComponentType);
        }

        if (stoppable != null) {
            stoppable.stop();
        } else {
            Log.e("Engine", "Unable to stop component. componentType: " + oComponentType);
        }
    }

    private boolean isPersistentStoreAvailable() {
        long beforeStartMs;
        beforeStartMs = System.currentTimeMillis();

        // get the import status
        final String importStatus =
                persistentStore.fetchPersistentContextAsString("import_legacy_database_status", DatabaseImportStage.NotStarted.name());
        // The stored stage name defaults to NotStarted, and valueOf throws
        // IllegalArgumentException if the stored name matches no stage.
        final DatabaseImportStage importStage = DatabaseImportStage.valueOf(importStatus);
        DatabaseImportStage result;

        boolean isAvailable = true;

        switch (importStage) {
        // No import is needed
            case NotRequired:
            case DatabaseVersionTooOld:
                break;

            // These first try a synchronous import
            case NotStarted:
            case Error:
            case ImportingOperators:
            case ImportingPlans:
            case ImportingContextValues:
            case ImportingLocations:
            case ImportingPackages:
            case ImportingWifiNetworks:
                // Tries a synchronous import first. A NotRequired or DatabaseVersionTooOld result
                // means the store is usable now, so the GUID is initialised. Any other result
                // hands the remaining work to the asynchronous import and reports the store as
                // unavailable.
                result = persistentStore.synchronouslyImportLegacyDatabase();
                if (result == DatabaseImportStage.NotRequired ||
                        result == DatabaseImportStage.DatabaseVersionTooOld) {
                    persistentStore.initGuid(getContext());
                } else {
                    // Continue the import asynchronously.
                    persistentStore.asynchronouslyImportLegacyDatabase();
                    isAvailable = false;
                }
                break;

            // these should continue in the background
            case SynchronousImportComplete:
            case ImportingHistoricUsage:
                // These stages are past the synchronous part, so only the background import
                // resumes, and the store stays unavailable until it finishes.
                persistentStore.asynchronouslyImportLegacyDatabase();
                isAvailable = false;
                break;

            default:
                break;

        }

        if (isAvailable) {
            // Detect and perform asynchronous database upgrade.
            int version = persistentStore.fetchPersistentContextAsInt("async_upgrade_version", -1);

            if (version > 0) {
                persistentStore.asynchronouslyUpgradeDatabase(version);
                isAvailable = false;
            }
        }

        Log.format("<-- checkIsPersistentStoreAvailable(%d ms)", System.currentTimeMillis() - beforeStartMs);
        return isAvailable;
    }

    private void refreshMobileSubscriber() {
        MobileSubscriber currentSubscriber = getMobileSubscriber();
        // A null live subscriber leaves both the cache and the remembered subscriber untouched.
        // Example: switching from subscriber A to B clears planConfigs and remembers B; seeing B
        // again changes nothing.
        if ((currentSubscriber != null) && !currentSubscriber.equals(mobileSubscriber)) {
            // The subscriber changed, so the cached plan configs are stale
            planConfigs = null;
            mobileSubscriber = currentSubscriber;
        }
    }

    private List<PlanConfig> loadPlanConfigs(MobileSubscriber mobileSubscriber) {
        final List<PlanConfig> planConfigs = persistentStore.fetchPlansForMobileSubscriber(mobileSubscriber);
        return planConfigs;
    }

    /* =============================================================
     * DataEngine: Dispatch Internal Engine Events
     * ===========================================================*/
    private void fireUsageUpdated2(PlanModeTypeEnum planModeType) {
        // The plan mode is used only in the log line; listeners receive onUsageUpdated without an
        // argument.
        Log.format("<--> fireUsageUpdated(%s)", planModeType == null ? null : planModeType.name());

        for (final IEngineEventListener listener : eventListeners)
            try {
                listener.onUsageUpdated();
            } catch (RemoteException e) {
                Log.format("Failed to communicate with engine event listener [%s]", e.getMessage());
            }
    }

    private void fireEngineStateChanged2(boolean state) {
        Log.format("<--> fireEngineStateChanged(%s)", String.valueOf(state));

        for (final IEngineEventListener listener : eventListeners)
            try {
                listener.onEngineStateChanged(state);
            } catch (RemoteException e) {
                Log.format("Failed to communicate with engine event listener [%s]", e.getMessage());
            }

    }

    private void fireAutomationHelper2(AutomationTaskEnum task) {
        Log.format("<--> fireAutomationHelper(%s)", task);

        for (final IEngineEventListener listener : eventListeners)
            try {
                listener.onAutomationHelper(task);
            } catch (RemoteException e) {
                Log.format("Failed to communicate with engine event listener [%s]", e.getMessage());
            }

    }

    /* =============================================================
     * DataEngine: Listener callbacks
     * =======================*/

    public final void onCallbackComplete() {

    }

    @Override
    public final void onPlanConfigChanged2(final IPlanConfig planConfig) {
        Log.format("<--> onPlanConfigChanged(PlanConfig [%s])", planConfig);
        // Without a handler the change is logged and dropped, because listener delivery happens
        // only on the handler's thread.
        if (handler == null) {
            Log.e("Engine", "onPlanConfigChanged was invoked with a null handler object in the engine.");
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {

                if (planConfig != null) {
                    // waitOne(0) checks readiness without blocking. Wifi plans are realigned only
                    // for non-wifi configs and only once the store is ready.
                    if (persistentStoreReadyEvent.waitOne(0) && planConfig.getPlanModeType() != PlanModeTypeEnum.Wifi) {
                        getHostingService().alignWifiPlans();
                    }

                    Log.format("<--> firePlanConfigChanged(%d)", planConfig.getId());
                    for (final IEngineEventListener listener : eventListeners)
                        try {
                            listener.onConfigurationChanged();
                        } catch (RemoteException e) {
                            Log.format("Failed to communicate with engine event listener [%s]", e.getMessage());
                        }
                } else {
                    Log.e("Engine", "handlePlanConfigChanged was invoked with a null planConfig object.");
                }
            }
        });

        return;
    }

    @Override
    public final void onAlertRuleChanged2(IAlertRule ruleConfig) {
    }

    @Override
    public final void onTriggeredAlertChanged2(ITriggeredAlert triggeredAlert) {
    }

    /* =============================================================
     * DataEngine: StoreListener
     * =======================*/

    @Override
    public final void onDataReset() {
        if (isPersistentStoreAvailable()) {
            // The startup block runs once per start. A later data reset while everything is
            // running skips straight to the ready event and onDatabaseAvailable.
            if (getIsAllComponentsStarted() == false) {

                /*
                 * =============================================================
                 * DataEngine: Start All Components
                 * =============================================================*/

                if (handler == null) {
                    Log.e("Engine", "onPersistentStoreReady was invoked with a null handler object in the 1engine.");
                }

                else if (!handler.getLooper().getThread().equals(Thread.currentThread())) {
                    // Called off the handler thread, this posts itself to the handler and returns,
                    // so startup runs on the handler's looper thread. With a null handler, it logs
                    // and continues on the current thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDataReset();
                        }
                    });
                    return;
                }
                // Create GUID for this device.
                getPersistentStoreManager().initGuid(getContext());
                // GUID and user bucket are initialised before databaseReadyEvent is set, so
                // anything that waits on that event finds them in place.
                getPersistentStoreManager().initUserBucket();

                databaseReadyEvent.set();
                for (final IEngineEventListener listener : eventListeners)
                    try {
                        listener.onPersistentStoreReady();
                    } catch (RemoteException e) {
                        Log.format("Failed to communicate with engine event listener [%s]", e.getMessage());
                    }

                /* =============================================================
                 * Timer Manager
                 * =========================*/
                timerManager.start(this);

                /* =============================================================
                 * Monitors
                 * =========================*/
                long startMonitorsMs = System.currentTimeMillis();
                // Start order is timer manager, monitors, subscriber refresh, collectors,
                // managers, then reporter; shutdown stops them in the reverse order.
                for (ListIterator<MonitorType> li = componentRegistry.monitorTypes.listIterator(); li.hasNext();) {
                    MonitorType id = li.next();
                    startComponent(id);
                }
                Log.format("<-- startMonitors(%d ms)", System.currentTimeMillis() - startMonitorsMs);

                // Runs after the monitors start, because getMobileSubscriber reads the network
                // context monitor's field.
                refreshMobileSubscriber();

                /* =============================================================
                 * Collectors
                 * =========================*/
                long startCollectorsMs = System.currentTimeMillis();
                for (ListIterator<CollectorType> li = componentRegistry.collectorTypes.listIterator(); li.hasNext();) {
                    CollectorType id = li.next();
                    startComponent(id);
                }
                Log.format("<-- startCollectors(%d ms)", System.currentTimeMillis() - startCollectorsMs);

                /* =============================================================
                 * Managers
                 * =========================*/
                long startManagersMs = System.currentTimeMillis();
                for (ListIterator<ManagerType> li = componentRegistry.managerTypes.listIterator(); li.hasNext();) {
                    ManagerType id = li.next();
                    startComponent(id);
                }
                Log.format("<-- startManagers(%d ms)", System.currentTimeMillis() - startManagersMs);

                /* =============================================================
                 * Reporter after Components
                 * =========================*/
                long startReporterMs = System.currentTimeMillis();
                // The reporter starts after every registry component, and listeners are registered
                // only after it.
                reporter.start(this);
                Log.format("<-- startReporter(%d ms)", System.currentTimeMillis() - startReporterMs);

                /* =============================================================
                 * Start Event Listeners
                 * ======================
                 */

                networkContextMonitor.registerListener(this);
                sharedPlanManager.registerListener(this);

                /*
                 * =============================================================
                 * onAfterComponentsStart()
                 * ========================
                 *
                 * Post startup initialisation once the persistent context has been established.
                 * ====================================================================*/

                long afterComponentsStartMs = System.currentTimeMillis();
                // The rest of startup reads components through the holder's engine reference
                // instead of the fields.
                EngineHolder holder = new EngineHolder(this);

                IPersistentStore persistentStore = holder.engine.getPersistentStoreManager();
                CheckInReporter reporter = holder.engine.getReporter();
                NetworkContextMonitor networkMonitor = (NetworkContextMonitor) holder.engine.getMonitor(MonitorType.NetworkContextMonitor);
                Context context = holder.engine.getContext();

                String active_mdm_version = persistentStore.fetchPersistentContextAsString("mdmversion", ""); //$NON-NLS-1$
                String active_engine_build_tag = persistentStore.fetchPersistentContextAsString("engine_build_tag", ""); //$NON-NLS-1$

                // First time the app has been started
                boolean isNewInstall = false;

                // An empty mdmversion and build tag together mark a new install. The NewInstall
                // check-in is scheduled only when Util.isFirstTimeInstall also agrees.
                if (active_mdm_version.isEmpty() && active_engine_build_tag.isEmpty()) {
                    // welcome new user
                    isNewInstall = true;
                    if (Util.isFirstTimeInstall(holder.engine.getContext())) {
                        reporter.scheduleCheckIn(CheckInReasonEnum.NewInstall, false);
                    }

                } else if (!active_mdm_version.equals(""))
                {
                    // checkin for app update
                    reporter.scheduleCheckIn(CheckInReasonEnum.MdmUpdate, false);

                    // save the mdm version of app before this update
                    String mdmVer = active_mdm_version.isEmpty() ?
                            active_engine_build_tag : active_mdm_version;
                    // An app update schedules an MdmUpdate check-in, saves the previous version,
                    // resets the rate prompt unless it was set to NEVER, starts the onboarding
                    // survey clock if the survey was never shown, and pauses the notification
                    // manager.
                    persistentStore.updatePersistentContext("last_mdmversion", mdmVer);

                    // Unless the user chose never to rate, reset the rate preference.
                    if (persistentStore.fetchPersistentContextAsInt("rate_app_user_preference",
                            Constants.RatePrefs.UNKNOWN.ordinal()) != Constants.RatePrefs.NEVER.ordinal()) {
                        persistentStore.updatePersistentContext("rate_app_user_preference",
                                String.valueOf(Constants.RatePrefs.UNKNOWN.ordinal()));
                        persistentStore.updatePersistentContext("rate_app_epoch_time", "0");
                    }

                    // if the on boarding survey has not been presented, set the survey time to now
                    if (!persistentStore.fetchPersistentContextAsBoolean("on_boarding_survey_presented", false)) {
                        persistentStore.updatePersistentContext("on_boarding_survey_epoch_time",
                                String.valueOf(System.currentTimeMillis()));
                    }

                    // command the notification manager to reset itself after a mdm version change
                    NotificationManager notificationAreaManager = holder.engine.getNotificationAreaManager();
                    notificationAreaManager.onPause();
                }

                persistentStore.updatePersistentContext("mdmversion", ""); //$NON-NLS-1$

                // Each identifier is normalised when missing, then written to the context only
                // when it differs from the stored value, so an unchanged identifier causes no
                // write on start.
                String imei = networkMonitor.getImei();
                if (imei == null || imei.isEmpty())
                    imei = "";

                String ctx_imei = persistentStore.fetchPersistentContextAsString("imei", ""); //$NON-NLS-1$

                if (!ctx_imei.equals(imei)) {
                    persistentStore.updatePersistentContext("imei", imei);
                }

                String androidId = Util.getAndroidId(context);
                if (androidId == null || androidId.isEmpty())
                    androidId = "";

                String ctx_androidid = persistentStore.fetchPersistentContextAsString("androidid", ""); //$NON-NLS-1$

                if (!ctx_androidid.equals(androidId)) {
                    persistentStore.updatePersistentContext("androidid", androidId);
                }

                String macAddress = networkMonitor.getWifiMacAddress();
                if (macAddress == null || macAddress.isEmpty() || "".equals(macAddress))
                    macAddress = "";

                String ctx_macaddress = persistentStore.fetchPersistentContextAsString("macaddress", ""); //$NON-NLS-1$

                if (!ctx_macaddress.equals(macAddress)) {
                    persistentStore.updatePersistentContext("macaddress", macAddress);
                }

                // check if having permissions to read phone state
                TelephonyUsageCollector tCollector = (TelephonyUsageCollector) holder.engine.getCollector(CollectorType.TelephonyUsageCollector);

                // A default plan filter is created only when the telephony collector is running
                // and no filter is stored. Max lines is the larger of shared devices, user-entered
                // lines and 2. Example: 3 shared devices and 1 entered line gives 3; an unshared
                // plan with 0 lines gives 2.
                if (tCollector.isRunning()) {
                    System.out.println("initDefaultFilterIfRequired");
                    IPersistentStore filterStore = holder.engine.getPersistentStoreManager();
                    Gson gson = new Gson();
                    if (StringUtil.isEmpty(filterStore.fetchPersistentContextAsString("recommended_plan_filter", ""))) {
                        RecommendedPlanFilter filter = new RecommendedPlanFilter();
                        SharedPlanPlanConfig sharedPlanConfig = holder.engine.getExternalSharedPlanManager()
                                .fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile);
                        int sharedCount = 0;
                        if (sharedPlanConfig.getIsShared()) {
                            List<SharedPlanDevice> sharedPlanDevices = holder.engine.getExternalSharedPlanManager()
                                    .fetchAllSharedPlanDevices();
                            if (sharedPlanDevices != null) {
                                sharedCount = sharedPlanDevices.size();
                            }
                        }
                        int userEnteredLines = Integer.valueOf(filterStore.fetchPersistentContextAsString("my_plan_line_count", "0"));
                        filter.setMaxLines(Math.max(Math.max(sharedCount, userEnteredLines), 2));
                        filterStore.updatePersistentContext("recommended_plan_filter", gson.toJson(filter));
                        System.out.println("shared_count: " + sharedCount + " - userEntered: " + userEnteredLines);
                    }
                }

                // New installs take the collapse manager's default limits; upgrades default to monthly.
                HistoricalUsageInterval historicalUsageDataLimit =
                        (HistoricalUsageInterval) JsonContextUtil.readFromJsonPreference("historical_usage_data_limit",
                                HistoricalUsageInterval.class,
                                holder.engine.getHostingService().getSyncService());
                // The historical limit is written only when absent. A new install gets a limit
                // picked from the monthly tiers by available storage, and an upgrade gets Monthly
                // with -1.
                if (historicalUsageDataLimit == null) {
                    final CollapseManager manager = CollapseManager.getInstance();

                    JsonContextUtil.writeToJsonPreference("historical_usage_data_limit",
                            isNewInstall ?
                                    CollapseManager.intervalForAvailableStorage(manager.monthlyTiers) :
                                    new HistoricalUsageInterval(IntervalTypeEnum.Monthly, -1),
                            HistoricalUsageInterval.class,
                            holder.engine.getHostingService().getSyncService());
                }

                HistoricalUsageInterval hourlyHistoricalLimit =
                        (HistoricalUsageInterval) JsonContextUtil.readFromJsonPreference("hourly_usage_data_limit",
                                HistoricalUsageInterval.class,
                                holder.engine.getHostingService().getSyncService());
                // The hourly limit follows the same rule, using the weekly tiers for a new install
                // and Monthly with -1 for an upgrade.
                if (hourlyHistoricalLimit == null) {
                    final CollapseManager manager = CollapseManager.getInstance();

                    JsonContextUtil.writeToJsonPreference("hourly_usage_data_limit",
                            isNewInstall ?
                                    CollapseManager.intervalForAvailableStorage(manager.weeklyTiers) :
                                    new HistoricalUsageInterval(IntervalTypeEnum.Monthly, -1),
                            HistoricalUsageInterval.class,
                            holder.engine.getHostingService().getSyncService());
                }

                /*
                 * check for os version upgrade
                 */
                String deviceOsVersion = Build.VERSION.RELEASE;
                String lastOsVersion = persistentStore.fetchPersistentContextAsString("last_known_os_version", null);

                boolean updateOsVersion = false;
                // With no stored OS version, the current one is saved without a check-in. A
                // different stored version, for example "13" against a device reporting "14",
                // schedules an OsUpdate check-in and stores "14".
                if (TextUtils.isEmpty(lastOsVersion)) {
                    updateOsVersion = true;
                } else if (!TextUtils.isEmpty(deviceOsVersion) && !lastOsVersion.equals(deviceOsVersion)) {
                    // os version update detected
                    reporter.scheduleCheckIn(CheckInReasonEnum.OsUpdate, false);
                    updateOsVersion = true;
                }

                if (updateOsVersion) {
                    persistentStore.updatePersistentContext("last_known_os_version", deviceOsVersion);
                }

                // Start listening to components after they are started.
                alarmManager.registerListener(this);
                // Components report to the engine only after startup bookkeeping is done, so
                // callbacks never see a half-initialised engine.
                dataUsageCollector.registerListener(planModeListener);
                locationMonitor.registerListener(locationListener);
                screenStateMonitor.registerListener(screenStateListener);
                installedPackageMonitor.registerListener(monitorListener);

                DatabaseImportStage.valueOf(persistentStore.fetchPersistentContextAsString("import_legacy_database_status",
                        DatabaseImportStage.NotStarted.name()));
                // indicate that we have started all components
                setAllComponentsStarted(true);

                // The flag is reloaded from the context, so determineIfGoogleServicesAreSuppressed
                // compares against the state persisted before a restart.
                googleServicesSuppressed = persistentStore.fetchPersistentContextAsInt("are_google_services_suppressed", 0) != 0;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final Context engineContext = getContext();

                    AppOpsManager appOpsManager = (AppOpsManager) engineContext.getSystemService(Context.APP_OPS_SERVICE);
                    // On each op change, a known op may schedule a check-in or answer a pending
                    // usage-access return. After that, all op states are re-read, the popup flag
                    // is stored, listeners are told, and the notification manager, foreground
                    // monitor and telephony collector get the new states.
                    opChangedListener = new AppOpsManager.OnOpChangedListener() {

                        @Override
                        public void onOpChanged(String op, String packageName) {

                            new StringBuilder("")
                                    .append(op)
                                    .append(". packageName: ")
                                    .append(packageName);

                            // An op string that AppOpEnum cannot map yields null and skips
                            // straight to the general refresh below.
                            AppOpEnum aoe = AppOpEnum.fromOpString(op);
                            if (aoe != null) {
                                AppOperationStates appOps = AppOpsUtil.getAppOps(engineContext);
                                boolean granted = appOps.getOpState(aoe).equals(AppOperationStates.Mode.Granted);
                                CheckInReasonEnum checkInReason = granted ? aoe.getPermissionGrantedCheckin() : aoe.getPermissionRevokedCheckin();
                                // When usage access is granted and a return class is pending, the
                                // stored class name is cleared before listeners are told, so the
                                // redirect happens once.
                                if (granted && StringUtil.equals(op, (AppOpEnum.UsageAccessPermission.getOpStr()))) {
                                    String targetClassName = getPersistentStoreManager().fetchPersistentContextAsString("auto_return_class_name", "");
                                    if (!targetClassName.isEmpty()) {
                                        getPersistentStoreManager().updatePersistentContext("auto_return_class_name", "");
                                        for (final IEngineEventListener listener : eventListeners) {
                                            try {
                                                listener.onUsageAccessPermissionGranted(targetClassName);
                                            } catch (RemoteException e) {
                                                Log.e("Engine", e.getMessage(), e);
                                            }
                                        }
                                    }
                                }
                                // A location op with no check-in reason triggers a full
                                // checkAppOpsPermissions pass. Every other known op schedules its
                                // granted or revoked reason.
                                if (checkInReason == null
                                        && (aoe == AppOpEnum.CoarseLocation || aoe == AppOpEnum.FineLocation)) {
                                    checkAppOpsPermissions();
                                } else {
                                    reporter.scheduleMetaStateCheckIn(checkInReason);
                                }
                            }
                            // Runs for every callback, mapped or not, so listeners always get a
                            // fresh snapshot of all op states.
                            AppOperationStates appOps = AppOpsUtil.getAppOps(getContext());
                            Log.format("<--> fireAppOpsModeChanged(%s, %s, %s)",
                                    appOps.getOpState(AppOpEnum.GetUsageStats).name(),
                                    appOps.getOpState(AppOpEnum.ReadPhoneState).name(),
                                    appOps.getOpState(AppOpEnum.CoarseLocation).name()
                            );

                            // The usage-stats grant decides show_data_usage_popup_summary, stored
                            // as "1" or "0".
                            boolean hasUsageTabPermission = appOps.getOpState(AppOpEnum.GetUsageStats).equals(AppOperationStates.Mode.Granted);
                            getPersistentStoreManager().updatePersistentContext(
                                    "show_data_usage_popup_summary",
                                    hasUsageTabPermission ? "1" : "0");

                            for (final IEngineEventListener listener : eventListeners)
                                try {
                                    listener.onAppOpsModeChanged(appOps);
                                } catch (RemoteException e) {
                                    Log.format("Failed to communicate with engine event listener [%s]", e.getMessage());
                                }

                            notificationAreaManager.sendMessage(2007, appOps);
                            foregroundAppMonitor.sendMessage(2007, appOps);
                            telephonyUsageCollector.sendMessage(5, appOps);
                        }

                    };
                    // The watcher is registered for the get_usage_stats op. shutdown stops it and
                    // clears the field.
                    appOpsManager.startWatchingMode("android:get_usage_stats",
                            null,
                            opChangedListener);
                }

                Log.format("<-- onAfterComponentsStart(%d ms)", System.currentTimeMillis() - afterComponentsStartMs);

                // The EngineStarted check-in and the permission check-ins are scheduled only after
                // the component startup steps have finished.
                getReporter().scheduleCheckIn(CheckInReasonEnum.EngineStarted, false);

                checkAppOpsPermissions();

                // Engine should update this value on startup and when it is updated from the engine.
                if (getPersistentStoreManager().fetchPersistentContext("available_device_storage") == null) {
                    // Available storage is written only when no value exists yet.
                    getPersistentStoreManager().updatePersistentContext("available_device_storage",
                            String.valueOf(Util.getAvailableInternalStorageSize()));
                }

                PhoenixWatchDog.scheduleWatchdog(getContext());

                getContext().startService(new Intent(getContext(), ClientVersionCheckService.class));
                // Listeners hear that the engine is running only at the very end of the startup
                // block.
                fireEngineStateChanged2(true);
            }

            /* =============================================================
             * DataEngine: After Components Start
             * =============================================================*/
            persistentStoreReadyEvent.set();

            // Runs on every available data reset, whether or not startup ran this time, so
            // listeners get onDatabaseAvailable after each reset.
            for (final IEngineEventListener listener : eventListeners)
                try {
                    listener.onDatabaseAvailable();
                } catch (RemoteException e) {
                    Log.format("Failed to communicate with engine event listener [%s]", e.getMessage());
                }
            // enable log to file if persistence property is set
            int logToFile = persistentStore.fetchPersistentContextAsInt("log_to_file", 0);
            // Only a stored value of 1 turns file logging on, matching the sub-task code saved by
            // debug command 11; the default 0 leaves it off.
            Log.setLogToFile(logToFile == 1);
        }
    }

    @Override
    public final void onPersistentStoreMigrationProgress(final int percent) {
        // Relays the store's migration percentage to each listener unchanged.
        Log.format("<--> onPersistentStoreMigrationProgress(%d)", percent);

        for (final IEngineEventListener listener : eventListeners)
            try {
                listener.onDatabaseMigrationProgress(percent);
            } catch (RemoteException e) {
                Log.format("Failed to communicate with engine event listener [%s]", e.getMessage());
            }
    }

    /* =============================================================
     * DataEngine: SharedPlanListener
     * ===========================================================*/

    @Override
    public final void onSharedPlanChanged() {
        // A shared plan change may change the live subscriber, so the plan config cache is
        // rechecked.
        refreshMobileSubscriber();
    }

    @Override
    public final void onSharedPlanGroupDetailsUpdated(ServerResponseCodeEnum responseCode) {
        for (final IEngineEventListener listener : eventListeners)
            try {
                listener.onSharedPlanGroupDetailsUpdated(responseCode);
            } catch (RemoteException e) {
                Log.format("Failed to communicate with engine event listener [%s]", e.getMessage());
            }
    }

    @Override
    public final void onPlanUpdated() {
        // A plan update reaches listeners as onAlertsTriggered.
        for (final IEngineEventListener listener : eventListeners)
            try {
                listener.onAlertsTriggered();
            } catch (RemoteException e) {
                Log.format("Failed to communicate with engine event listener [%s]", e.getMessage());
            }
    }

    /* =============================================================
     * DataEngine: NetworkContextListener
     * =====================*/

    @Override
    public final void onNetworkContextChanged() {
        // A network change may change the subscriber, so the plan cache is rechecked, the store's
        // caches are cleared, and the notification manager gets message 2004.
        refreshMobileSubscriber();
        persistentStore.getHelper().clearCaches();

        notificationAreaManager.sendEmptyMessage(2004);
    }

    @Override
    public final void onTetherStateChanged() {
    }

    @Override
    public final void onSimChanged(boolean isNewSim) {
    }

    /* =============================================================
     * DataEngine: Accessors
     * =====================*/

    @Override
    public synchronized boolean getIsAllComponentsStarted() {
        // Synchronized with the setter, so threads other than the one running startup read the
        // current flag.
        return allComponentsStarted;
    }

    private synchronized void setAllComponentsStarted(boolean allComponentsStarted) {
        // The flag and allComponentsEvent change together under the lock, so the event never
        // disagrees with the flag.
        this.allComponentsStarted = allComponentsStarted;
        if (allComponentsStarted) {
            allComponentsEvent.set();
        } else {
            allComponentsEvent.reset();
        }
    }

    private DailyUsageTracker getMonitorHelper() {
        if (monitorHelper == null) {
            monitorHelper = new DailyUsageTracker(this);
        }
        return monitorHelper;
    }

    private AppOpsManager.OnOpChangedListener opChangedListener = null;

    final void checkAppOpsPermissions()
    {
        // Refresh the location status, then report the phone state, usage access and notification states.
        if (locationMonitor.isRunning()) {
            locationMonitor.updateLocationStatus();
        }
        // App-op states are read from the application context once and reused for the usage-access
        // check below.
        Context applicationContext = getApplicationContext();
        AppOperationStates appOpsManager = AppOpsUtil.getAppOps(applicationContext);

        new StringBuilder("AppOpsStates: Usage: ")
                .append(appOpsManager.getOpState(AppOpEnum.UsageAccessPermission).name())
                .append(" Location: ")
                .append(appOpsManager.getOpState(AppOpEnum.CoarseLocation).name())
                .append(" Phone: ")
                .append(appOpsManager.getOpState(AppOpEnum.ReadPhoneState).name());

        // The phone-state check-in is scheduled on every call, with granted or not granted.
        reporter.scheduleMetaStateCheckIn(AppOpsUtil.isReadPhoneStatePermissionGranted(applicationContext) ?
                CheckInReasonEnum.PhoneStatePermissionGranted :
                CheckInReasonEnum.PhoneStatePermissionNotGranted);

        // The usage-stats check-in is scheduled only when AppOpsUtil reports the sandboxed case.
        if (AppOpsUtil.getIsGrapApiSandboxed(applicationContext)) {
            reporter.scheduleMetaStateCheckIn(appOpsManager.getOpState(AppOpEnum.UsageAccessPermission)
                    .equals(AppOperationStates.Mode.Granted) ?
                    CheckInReasonEnum.UsageStatsPermissionGranted :
                    CheckInReasonEnum.UsageStatsPermissionNotGranted);
        }

        checkNotificationState();
    }

    private void checkNotificationState() {
        final Context context = getContext();
        boolean areNotificationsOn = AppOpsUtil.getIsAppNotificationsEnabled(context);
        boolean userWantsToSeeNotif = persistentStore.fetchPersistentContextAsInt("notif_check_box_state", 1) == 1;
        // Both conditions must hold for the On reason. Example: notifications enabled but
        // notif_check_box_state stored as 0 gives PersistentNotificationOff; an unset preference
        // defaults to 1.
        boolean shouldShowPersistent = areNotificationsOn && userWantsToSeeNotif;
        CheckInReasonEnum reason = shouldShowPersistent
                ? CheckInReasonEnum.PersistentNotificationOn
                : CheckInReasonEnum.PersistentNotificationOff;
        reporter.scheduleMetaStateCheckIn(reason);
    }
}
