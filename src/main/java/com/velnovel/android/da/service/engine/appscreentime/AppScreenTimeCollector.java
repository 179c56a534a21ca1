package com.velnovel.android.da.service.engine.appscreentime;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.os.Message;

import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RatEnum;
import com.velnovel.android.da.common.sdk.entities.ScreenSession;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.WifiNetwork;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.collector.BaseCollector;
import com.velnovel.android.da.service.engine.collector.installation.InstallationCollector;
import com.velnovel.android.da.service.engine.collector.installation.InstallationListener;
import com.velnovel.android.da.service.engine.common.enums.CollectorType;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.enums.ToggleState;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.ITimer;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.manager.timer.MessageTask;
import com.velnovel.android.da.service.engine.manager.timer.TimerManager;
import com.velnovel.android.da.service.engine.monitor.foregroundApp.UsageListener;
import com.velnovel.android.da.service.engine.monitor.foregroundApp.UsageStatsMonitor;
import com.velnovel.android.da.service.engine.monitor.location.LocationMonitor;
import com.velnovel.android.da.service.engine.monitor.location.LocationMonitorListener;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextListener;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateMonitor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Collects the screen time of the foreground application and persists it as usages.
 */
public class AppScreenTimeCollector extends BaseCollector
{
    /*************************************************************************************************
     * MESSAGES
     *************************************************************************************************/

    private static final int ScreenOn                  = 1;
    /**
     * Message codes must stay distinct. processMessage2 logs any code it does not handle.
     */
    private static final int ScreenOff                 = 2;
    private static final int NotificationWifi          = 3;
    private static final int NotificationForegroundApp = 4;
    private static final int NotificationTimer         = 5;
    private static final int NotificationLocation      = 6;
    private static final int NotificationRoaming       = 7;
    private static final int NotificationUsageStats    = 8;
    private static final int NotificationUsageEvents   = 9;

    /*************************************************************************************************
     * PRIVATE MEMBERS
     *************************************************************************************************/

    /**
     * Singleton instance of AppScreenTimeCollector
     */
    private static volatile AppScreenTimeCollector instance;

    /**
     * Reference to the engine
     */
    private static IEngine engine2;

    /**
     * Sampling period timer
     */
    private ITimer timer;

    /**
     * A message task posted to the engine controller's thread message queue.
     */
    private MessageTask timerTask;

    /**
     * Temporarily stores usage stats and events until processed.
     */
    private UsageTracker usageEventBuffer;

    /**
     * Stores the active usages of all applications being monitored
     */
    Map<Integer, Usage> activeUsageMap;

    /**
     * Stores sample period usage data of each app from previous ticks.
     */
    private UsageSnapshotMap snapshots;

    /**
     * Reference to InstallationCollector
     */
    private InstallationCollector installationCollector;

    /**
     * Set once the installation collector has signalled a change; usage events and stats are
     * only processed after that.
     */
    private boolean collectorReady;

    /*************************************************************************************************
     * CONSTRUCTOR
     *************************************************************************************************/

    /**
     * Constructor. Private: singleton
     */
    private AppScreenTimeCollector()
    {

    }

    /**
     * Get a singleton instance of AppScreenTimeCollector
     */
    public static AppScreenTimeCollector getInstance()
    {
        if (instance == null)
        {
            synchronized (AppScreenTimeCollector.class)
            {
                // The second check stops two threads that both passed the first check from each
                // creating an instance.
                if(instance == null)
                {
                    instance = new AppScreenTimeCollector();
                }
            }
        }

        return instance;
    }

    /*************************************************************************************************
     * OVERRIDDEN METHODS
     *************************************************************************************************/

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(IEngine engine)
    {
        super.start(engine);

        // The engine must be stored before getInstallationCollector is called, because that method
        // reads engine2.
        AppScreenTimeCollector.engine2 = engine;
        usageEventBuffer = new UsageTracker(AppScreenTimeCollector.engine2);
        TimerManager timerManager = TimerManager.getInstance();

        activeUsageMap = new HashMap<>();
        snapshots      = new UsageSnapshotMap();

        super.setMonitorListener(MonitorType.ForegroundAppMonitor, foregroundAppListener, true);
        super.setMonitorListener(MonitorType.NetworkContextMonitor, networkContextListener, true);
        super.setMonitorListener(MonitorType.LocationMonitor, locationListener, true);
        // The first call caches the installation collector, and stop unregisters from that same
        // instance.
        getInstallationCollector().registerListener(installationListener);

        // Timer ticks arrive on this collector's handler as NotificationTimer messages.
        timerTask = new MessageTask(getHandler(), NotificationTimer);

        getScreenState();
        boolean                isScreenTimer  = true;
        TimerManager           tm               = AppScreenTimeCollector.engine2.getTimerManager();
        ITimer              timer        = TimerManager.createPeriodicTimer(timerTask, 1000L, 15000L);

        this.timer = timer;

        // If the screen is not On at start, the timer is only started by a later ScreenOn message.
        if (getScreenState() == ToggleState.On)
        {
            TimerManager.startAlignedTimer(timer, isScreenTimer);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop()
    {
        stopAndWait();
        TimerManager tm    = AppScreenTimeCollector.engine2.getTimerManager();
        TimerManager.removeTimer(this.timer);
        this.timer = null;

        getInstallationCollector().unregisterListener(installationListener);
        super.setMonitorListener(MonitorType.ForegroundAppMonitor, foregroundAppListener, false);
        super.setMonitorListener(MonitorType.NetworkContextMonitor, networkContextListener, false);
        super.setMonitorListener(MonitorType.LocationMonitor, locationListener, false);

        // After stop these fields are null, so start must run again before any further message is
        // handled.
        snapshots = null;
        activeUsageMap = null;
        usageEventBuffer = null;
        engine2 = null;
        super.stop();
    }

    /**
     * Process the given message
     *
     * @param msg Message to be processed
     */
    @Override
    public final void processMessage(Message msg)
    {
        super.processMessage(msg);

        switch(msg.what)
        {
            case ScreenOn:
                new StringBuilder("onScreenOn. screenState: ").append(getScreenState());
                TimerManager tm1    = engine2.getTimerManager();
                TimerManager.startAlignedTimer(timer, true);
                break;
            case ScreenOff:
                // The final interval is persisted before both maps are cleared, so the next
                // screen-on starts fresh snapshots and usages instead of adding to these.
                refreshUsage();
                synchronized (activeUsageMap)
                {
                    activeUsageMap.clear();
                }
                synchronized (snapshots)
                {
                    snapshots.snapshots.clear();
                }
                TimerManager tm2    = engine2.getTimerManager();
                // The timer stays stopped until a ScreenOn message starts it again.
                TimerManager.stopTimer(timer);
                break;
            case NotificationWifi:
            // Network and location changes are only sampled while the screen is On. Unknown counts
            // as not On.
            case NotificationRoaming:
                if (getScreenState() == ToggleState.On)
                {
                    refreshUsage();
                }
                break;
            case NotificationForegroundApp:
                // A foreground app change always refreshes, whatever the screen state, so the
                // outgoing app's time is recorded.
                refreshUsage();
                break;
            case NotificationTimer:
                if (getScreenState() == ToggleState.On)
                {
                    refreshUsage();
                }
                break;
            case NotificationLocation:
                if (getScreenState() == ToggleState.On)
                {
                    refreshUsage();
                }
                break;
            case NotificationUsageStats:
                // Stats and events keep queueing in usageEventBuffer until the installation
                // collector has signalled once.
                if (collectorReady)
                {
                    usageEventBuffer.processUsageStats();
                }
                break;
            case NotificationUsageEvents:
                if (collectorReady)
                {
                    usageEventBuffer.processUsageEvents();
                }
                break;
            default:
                Log.e("AppScreenTimeCollector", "We shouldn't be here! Received unexpected message: " + msg);
                break;
        }
    }

    /*************************************************************************************************
     * PRIVATE METHODS
     *************************************************************************************************/

    /**
     * Convenience method to get the app installation collector from the engine.
     */
    private InstallationCollector getInstallationCollector()
    {
        if (installationCollector == null)
        {
            installationCollector = (InstallationCollector) engine2.getCollector(CollectorType.AppInstallationEventCollector);
        }
        return installationCollector;
    }

    /**
     * Get the current screen state.
     *
     * @return On: Screen was On
     * Off:    Screen was Off
     * Unknown: Screen state is unknown.
     */
    private ToggleState getScreenState()
    {
        // This is Unknown when the engine has no screen state monitor.
        ToggleState screenState = ToggleState.Unknown;
        ScreenStateMonitor screenStateMonitor = (ScreenStateMonitor) getEngine().getMonitor(MonitorType.ScreenStateMonitor);

        if(screenStateMonitor != null)
        {
            screenState = screenStateMonitor.screenState;
        }

        return screenState;
    }

    /**
     * Remove all cached usage snapshots that were not found in this sample iteration.
     *
     * @param appVersions List of application are being tracked.
     */
    private void removeUnlistedSnapshots(ArrayList<AppVersion> appVersions)
    {
        synchronized (snapshots)
        {
            ArrayList<Integer> uids = new ArrayList<>();
            for (AppVersion appVersion : appVersions)
            {
                if (!uids.contains(appVersion.getApp().getUid()))
                {
                    uids.add(appVersion.getApp().getUid());
                }

            }

            Iterator<Map.Entry<Integer, UsageSnapshot>> iterator = snapshots.snapshots.entrySet().iterator();
            while(iterator.hasNext())
            {
                Map.Entry<Integer, UsageSnapshot> entry = iterator.next();
                UsageSnapshot value = entry.getValue();

                // Snapshots are matched by app uid, not by AppVersion, so a different version of
                // the same app keeps its snapshot.
                if(!uids.contains(value.appVersion.getApp().getUid()))
                {
                    iterator.remove();
                    new StringBuilder("Removed ").append(value.appVersion.getApp().getDisplayName()).append(" from UsageSnapshot.");
                }

            }
        }
    }

    /**
     * Removes all cached Usages that were not found in this sample iteration.
     *
     * @param appVersions List of application are being tracked.
     */
    private void removeUnlistedUsages(ArrayList<AppVersion> appVersions)
    {
        synchronized (activeUsageMap)
        {
            ArrayList<Integer> uids = new ArrayList<>();
            for (AppVersion appVersion : appVersions)
            {
                if(!uids.contains(appVersion.getApp().getUid()))
                {
                    uids.add(appVersion.getApp().getUid());
                }
            }

            Iterator<Map.Entry<Integer, Usage>> iterator = activeUsageMap.entrySet().iterator();
            while(iterator.hasNext())
            {
                Map.Entry<Integer, Usage> entry = iterator.next();
                if(!uids.contains(entry.getKey()))
                {
                    iterator.remove();
                    new StringBuilder("Removed ").append(entry.getValue().getAppVersion().getApp().getDisplayName()).append(" from ActiveUsageMap.");
                }
            }
        }
    }

    /**
     * Persist all snapshots to the persistent store.
     */
    private void persistSnapshots()
    {
        // Lock order is activeUsageMap, then snapshots. Any code holding both must take them in
        // this order, or two threads could each wait on the other's lock.
        synchronized (activeUsageMap)
        {
            HashMap<Integer, UsageSnapshot> snapshotsClone;

            // Clone Snapshots
            synchronized(snapshots)
            {
                // The map is copied so the store calls below run without holding the snapshots
                // lock. The copy is shallow, so the UsageSnapshot objects are shared with the live
                // map.
                snapshotsClone = new HashMap<>(snapshots.snapshots);
            }

            Usage usage;
            // Persist snapshots
            IPersistentStore persistentStore;

            persistentStore = engine2.getPersistentStoreManager();

            for(Map.Entry<Integer,UsageSnapshot> entry : snapshotsClone.entrySet())
            {
                Integer           key          = entry.getKey();
                boolean isNew = false;

                usage = activeUsageMap.get(entry.getKey());
                if (usage == null)
                {
                    usage = new Usage();
                    isNew = true;
                }

                copySnapshotToUsage(usage, entry.getValue());

                // A snapshot without a screen session is skipped. A new Usage for it is not
                // cached, so the next tick builds it again.
                if(usage.getScreenSession() == null)
                {
                    Log.e("AppScreenTimeCollector", "Something went wrong. ScreenSession is null");
                    continue;
                }

                // Update
                if (isNew)
                {
                    // The usage is cached only if the store created it. After a failure the next
                    // tick calls createUsage again instead of updateUsage.
                    if(persistentStore.createUsage(usage))
                    {
                        activeUsageMap.put(key, usage);
                    }
                }
                else
                {
                    // The cached Usage was just overwritten in place by copySnapshotToUsage, so
                    // the update writes the snapshot's running totals.
                    persistentStore.updateUsage(usage);
                }
            }
        }
    }

    /**
     * Update the given usage object with data from the given usage snapshot.
     *
     * @param usage Usage object to be updated.
     * @param usageSnapshot Usage snapshot object used to populate the given usage object.
     */
    private static void copySnapshotToUsage(Usage usage, UsageSnapshot usageSnapshot)
    {
        usage.setAppVersion(usageSnapshot.appVersion);
        usage.setUsageTimestamp(usageSnapshot.usageTimestamp);
        usage.setMobileNetwork(usageSnapshot.mobileNetwork);
        usage.setRadioAccessTechnology(usageSnapshot.radioAccessTechnology);
        usage.setWifiNetwork(usageSnapshot.wifiNetwork);
        usage.setLocation(usageSnapshot.location);
        usage.setIngressUsage(usageSnapshot.ingressUsage);
        usage.setTimeZoneOffset(usageSnapshot.timeZoneOffset);
        usage.setScreenSession(usageSnapshot.screenSession);

        // Find PlanConfig with highest time
        Map<PlanConfig, Long> planConfigTimeMap = usageSnapshot.planConfigTimes;
        Long                    planConfigDataMax    = (long)0;
        PlanConfig              planConfig           = null;
        for (Map.Entry<PlanConfig, Long> entry : planConfigTimeMap.entrySet())
        {
            // Strict comparison: on a tie the entry met first in map iteration order wins. If
            // every total is 0, or the map is empty, the plan config stays null.
            if (planConfigDataMax < entry.getValue())
            {
                planConfigDataMax = entry.getValue();
                planConfig        = entry.getKey();
            }
        }

        usage.setPlanConfig(planConfig);
        usage.setUsageCategory(UsageCategoryEnum.FaceTime);
        usage.setEgressUsage((long)0);
    }

    /**
     * Updates the sample period usage snapshot entry of the give app versions.
     *
     * @param appVersions List of active app versions
     */
    private void updateSnapshots(ArrayList<AppVersion> appVersions)
    {
        Date                           timestamp               = new Date();
        int                            timeZoneOffset          = TimeUtils.getTimeZoneOffset();
        LocationMonitor                monLocation             =((LocationMonitor)engine2.getMonitor(MonitorType.LocationMonitor));
        NetworkContextMonitor          monNetworkPlanContext   =((NetworkContextMonitor)engine2.getMonitor(MonitorType.NetworkContextMonitor));
        ScreenStateMonitor             monScreenState          =((ScreenStateMonitor)engine2.getMonitor(MonitorType.ScreenStateMonitor));
        Location                       location                = monLocation.getCurrentLocation();
        RatEnum                        rat                     = monNetworkPlanContext.networkContextState.rat;
        MobileNetwork                  mobileNetwork           = monNetworkPlanContext.mobileNetwork;
        WifiNetwork                    wifiNetwork             = monNetworkPlanContext.wifiNetwork;
        PlanConfig                     planConfig              = null;
        ScreenSession                  screenSession           = monScreenState.currentSession;

        // Wi-Fi takes precedence when both bearers are connected. Roaming on Wi-Fi keeps the Wifi
        // mode with the roaming flag, while roaming on mobile switches to the Roaming mode.
        if(monNetworkPlanContext.networkContextState.wifiConnected)
        {
            if (monNetworkPlanContext.isRoaming())
            {
                planConfig = engine2.getPlanConfig(PlanModeTypeEnum.Wifi, true);
            }
            else
            {
                planConfig = engine2.getPlanConfig(PlanModeTypeEnum.Wifi, false);
            }
        }
        else if(monNetworkPlanContext.networkContextState.connected)
        {
            if (monNetworkPlanContext.isRoaming())
            {
                planConfig = engine2.getPlanConfig(PlanModeTypeEnum.Roaming, true);
            }
            else
            {
                planConfig = engine2.getPlanConfig(PlanModeTypeEnum.Mobile, false);
            }
        }

        synchronized (snapshots)
        {
            Map<Integer, UsageSnapshot> snapshotMap = snapshots.snapshots;

            for(AppVersion appVersion : appVersions)
            {
                int uid = appVersion.getApp().getUid();

                // Add new UsageSnapshot
                UsageSnapshot usageSnapshot = snapshotMap.get(uid);
                // A snapshot is only created while a screen session exists. With no current
                // session, no new app starts being tracked, but existing snapshots are still
                // updated below.
                if ((usageSnapshot == null) && (screenSession != null))
                {
                    usageSnapshot    = new UsageSnapshot();
                    usageSnapshot.appVersion = appVersion;

                    snapshotMap.put(uid, usageSnapshot);
                }
            }

            // All snapshots are updated, including ones not in appVersions. refreshUsage removes
            // those only after persisting them.
            for(Map.Entry<Integer, UsageSnapshot> entry : snapshotMap.entrySet())
            {
                int          key   = entry.getKey();
                AppVersion appVersion = entry.getValue().appVersion;

                // Update
                UsageSnapshot usageSnapshot = snapshots.snapshots.get(key);
                // The stored location is replaced when there is none yet, or when it does not
                // report better accuracy than the current one.
                if((usageSnapshot.location == null) || (!usageSnapshot.location.hasBetterAccuracy(location)))
                {
                    usageSnapshot.location = location;
                }
                // The fields below keep the first non-null value seen, so they describe the start
                // of the period.
                if (usageSnapshot.appVersion == null)
                {
                    usageSnapshot.appVersion = appVersion;
                }
                if (usageSnapshot.mobileNetwork == null)
                {
                    usageSnapshot.mobileNetwork = mobileNetwork;
                }
                if (usageSnapshot.wifiNetwork == null)
                {
                    usageSnapshot.wifiNetwork = wifiNetwork;
                }
                // The radio access technology keeps the highest speed rank seen during the period.
                if ((usageSnapshot.radioAccessTechnology == null) || (usageSnapshot.radioAccessTechnology.getSpeedRank() < rat.getSpeedRank()))
                {
                    usageSnapshot.radioAccessTechnology = rat;
                }
                if (usageSnapshot.usageTimestamp == null)
                {
                    usageSnapshot.usageTimestamp = timestamp;
                }
                // A stored offset of 0 is treated as unset, so a genuine zero offset is read again
                // on every tick.
                if (usageSnapshot.timeZoneOffset == 0)
                {
                    usageSnapshot.timeZoneOffset = timeZoneOffset;
                }

                // The first sample of a new snapshot has no lastSampleTime and adds 0 ms, so time
                // only starts to accrue from the second sample of an app.
                Long timeDelta = 0L;
                if (usageSnapshot.lastSampleTime != null)
                {
                    long diff = timestamp.getTime() - usageSnapshot.lastSampleTime.getTime();
                    timeDelta = diff;
                }

                // Clamp the elapsed time to one sampling period
                if (timeDelta < 0) {timeDelta = 0L;}
                // The elapsed time is clamped to 15000 ms, the same period passed to
                // createPeriodicTimer. A gap longer than one period counts as one period: a sample
                // taken 40000 ms after the last adds 15000 ms. A negative gap, where the clock
                // moved backwards, adds nothing.
                if (timeDelta > 15000L) {timeDelta = 15000L;}
                Long timeAlreadyRecorded  = usageSnapshot.planConfigTimes.get(planConfig);
                if (timeAlreadyRecorded == null) {timeAlreadyRecorded = 0L;}
                // Time is summed per plan config. If the app was sampled 30000 ms on one plan and
                // 15000 ms on another, both totals stay here, and copySnapshotToUsage later keeps
                // the larger one. planConfig is null when neither Wi-Fi nor mobile is connected.
                usageSnapshot.planConfigTimes.put(planConfig, timeDelta + timeAlreadyRecorded);

                // ingressUsage holds elapsed foreground time in milliseconds, not bytes; egress is
                // always written as 0.
                usageSnapshot.ingressUsage += timeDelta;
                usageSnapshot.lastSampleTime = timestamp;

                if (usageSnapshot.screenSession == null)
                {
                    usageSnapshot.screenSession = screenSession;
                }
            }
        }
    }

    /**
     * Updates active usage stats of all tracked application monitored.
     */
    private void refreshUsage()
    {
        UsageStatsMonitor          foregroundMonitor = ((UsageStatsMonitor) engine2.getMonitor(MonitorType.ForegroundAppMonitor));
        ArrayList<AppVersion> appVersions       = new ArrayList<>();

        // Only the current foreground app is tracked. When there is none, the list is empty, and
        // every snapshot and usage is persisted once more and then removed.
        if (foregroundMonitor.foregroundAppVersion != null) { appVersions.add(foregroundMonitor.foregroundAppVersion);}
        // Order matters. Snapshots are updated and persisted before the unlisted entries are
        // removed, so an app that has just left the foreground has its last interval written
        // before it is dropped.
        updateSnapshots(appVersions);
        persistSnapshots();
        removeUnlistedSnapshots(appVersions);
        removeUnlistedUsages(appVersions);
    }

    /*************************************************************************************************
     * INNER CLASSES
     *************************************************************************************************/

    /**
     * Used to handle events triggered when an application is recently installed
     */
    private InstallationListener installationListener = new InstallationListener()
    {
        @Override
        public final void onChange()
        {
            // The flag is set before the messages are sent, so the queued events and stats are
            // drained when those messages are handled.
            collectorReady = true;
            sendEmptyMessage(NotificationUsageEvents);
            sendEmptyMessage(NotificationUsageStats);
        }
    };

    /**
     * Used to handle events triggered by UsageStatsMonitor
     */
    private UsageListener foregroundAppListener = new UsageListener()
    {
        @Override
        public final void onForegroundAppChanged()
        {
            sendEmptyMessage(NotificationForegroundApp);
        }

        @Override
        public final void onUsageEvents(List<UsageEvents.Event> eventList)
        {
            // Events are queued here and processed only when the matching message is handled.
            usageEventBuffer.eventQueue.add(eventList);
            sendEmptyMessage(NotificationUsageEvents);
        }

        @Override
        public final void onUsageStats(List<UsageStats> usageStatsList)
        {
            usageEventBuffer.statsQueue.add(usageStatsList);
            sendEmptyMessage(NotificationUsageStats);
        }

        @Override
        public final void onScreenOn()
        {
            sendEmptyMessage(ScreenOn);
        }

        @Override
        public final void onScreenOff()
        {
            sendEmptyMessage(ScreenOff);
        }
    };

    /**
     * Used to handle events triggered by NetworkContextMonitor
     */
    private NetworkContextListener networkContextListener = new NetworkContextListener()
    {
        @Override
        public final void onNetworkContextChanged()
        {
            sendEmptyMessage(NotificationWifi);
        }

        @Override
        public final void onSimChanged(boolean isNewSim)
        {
            sendEmptyMessage(NotificationRoaming);
        }

        @Override
        public final void onTetherStateChanged()
        {
        }
    };

    /**
     * Used to handle events triggered by LocationMonitor
     */
    private LocationMonitorListener locationListener = new LocationMonitorListener()
    {
        @Override
        public final void onStateChanged()
        {
            sendEmptyMessage(NotificationLocation);
        }
    };
}
