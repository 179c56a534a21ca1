/*
 * Tracks app install, upgrade, reinstall and uninstall history by comparing the packages installed
 * on the device with the latest app versions and installation events in the persistent store.
 * Callbacks from the installed-package monitor and the start call post message codes;
 * processMessage turns each into a reconciliation, and the start message also notifies registered
 * InstallationListeners afterwards. Each reconciliation takes one timestamp, walks the installed
 * packages to derive and record events, then treats stored apps that were not seen as uninstalled.
 * The monitor, package manager and plan config are looked up through the engine, so start must run
 * before any message is handled.
 */
package com.velnovel.android.da.service.engine.collector.installation;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;

import com.velnovel.android.da.common.sdk.entities.AppMarketTypeEnum;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.collector.BaseCollector;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.common.listener.EngineListener;
import com.velnovel.android.da.service.engine.monitor.installedPackage.InstalledPackageListener;
import com.velnovel.android.da.service.engine.monitor.installedPackage.InstalledPackageMonitor;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEvent;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEventTypeEnum;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InstallationCollector extends BaseCollector
{
    /**
     * Message codes read by processMessage; the package-changed and reconcile codes both lead only
     * to a reconciliation.
     */
    private static final int WHAT_PACKAGE_CHANGED = 1;
    private static final int WHAT_PACKAGE_INFORM_LISTENERS = 2;
    private static final int WHAT_RECONCILE = 2002;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile InstallationCollector instance;
    private InstalledPackageMonitor installedPackageMonitor;
    private PackageManager packageManager;

    /**
     * Add, remove and change callbacks only post a message, so the store and package manager are
     * accessed when processMessage runs rather than inside the monitor's callback.
     */
    private InstalledPackageListener installationListener = new InstalledPackageListener()
    {
        @Override
        public final void onPackageAdded()
        {
            sendEmptyMessage(WHAT_PACKAGE_CHANGED);
        }

        @Override
        public final void onPackageRemoved()
        {
            sendEmptyMessage(WHAT_PACKAGE_CHANGED);
        }

        @Override
        public final void onPackageChanged()
        {
            sendEmptyMessage(WHAT_PACKAGE_CHANGED);
        }

        @Override
        public final void onPackageReplaced()
        {
        }
    };

    public static InstallationCollector getInstance()
    {
        if (instance == null)
        {
            synchronized (InstallationCollector.class)
            {
                if (instance == null)
                {
                    instance = new InstallationCollector();
                }
            }
        }
        return instance;
    }

    private InstallationCollector()
    {
        super();
    }

    /** {@inheritDoc} */
    @Override
    public void start(IEngine engine)
    {
        super.start(engine);

        // The monitor listener is attached before the first message is posted, so package changes
        // that happen during the initial reconciliation still queue another one.
        updateListenerRegistration(true);
        // Asks for an initial reconciliation followed by a notification of every registered
        // InstallationListener.
        sendEmptyMessage(WHAT_PACKAGE_INFORM_LISTENERS);
    }

    /** {@inheritDoc} */
    @Override
    public void stop()
    {
        // stopAndWait runs before the monitor listener is detached and before super.stop clears
        // the collector's listeners.
        stopAndWait();
        updateListenerRegistration(false);
        super.stop();
    }

    /** {@inheritDoc} */
    @Override
    public final void processMessage(Message msg)
    {
        super.processMessage(msg);
        Log.format("--> processMessage(%d)", msg.what);
        switch (msg.what)
        {
            case WHAT_PACKAGE_CHANGED: // falls through
            case WHAT_RECONCILE:
                reconcileInstallations();
                break;
            // Reconciles first so listeners are told about changes only after the events are
            // stored; every registered listener must be an InstallationListener or the cast below
            // throws.
            case WHAT_PACKAGE_INFORM_LISTENERS:
                reconcileInstallations();
                synchronized (listeners)
                {
                    for (EngineListener listener : listeners)
                    {
                        ((InstallationListener) listener).onChange();
                    }
                }
                break;
            default:
                Log.w("InstallationCollector", Log.format("[%d] was unexpected", msg.what));
                break;
        }
    }

    /**
     * Looked up from the engine on first use and cached, so getEngine must already return the
     * started engine.
     */
    private InstalledPackageMonitor getInstalledPackageMonitor()
    {
        if (installedPackageMonitor == null)
        {
            installedPackageMonitor = (InstalledPackageMonitor) getEngine().getMonitor(MonitorType.InstalledPackageMonitor);
        }
        return installedPackageMonitor;
    }

    /**
     * Always unregisters before registering, so a repeated start does not stack a second
     * registration of installationListener; passing false only detaches it.
     */
    private void updateListenerRegistration(boolean isStarting)
    {
        getInstalledPackageMonitor().unregisterListener(installationListener);
        if (isStarting)
        {
            getInstalledPackageMonitor().registerListener(installationListener);
        }
    }

    /**
     * The map starts with every app the store knows; each installed package is removed from it as
     * it is seen, leaving at the end the apps that are no longer on the device. One
     * reconciliationTime is used for every lookup and new event in this pass.
     */
    private void reconcileInstallations()
    {
        IPersistentStore persistentStoreManager = getEngine().getPersistentStoreManager();
        long reconciliationTime = System.currentTimeMillis();

        // Get the latest list of apps from the database
        Map<String, AppVersion> presentAppVersionsByPackageName = new HashMap<String, AppVersion>();
        for (AppVersion activeAppVersion : persistentStoreManager.fetchLatestVersionsForAllApps())
        {
            presentAppVersionsByPackageName.put(activeAppVersion.getApp().getPackageName(), activeAppVersion);
        }

        // Get the plan - we'll use this when saving app installation events
        PlanConfig planConfig = fetchMobilePlanConfig(persistentStoreManager);

        // Get the latest list of all apps installed on the device
        if (packageManager == null)
        {
            packageManager = getEngine().getContext().getPackageManager();
        }
        List<PackageInfo> allInstalledPackages = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);

        /*
         * Reconcile the installed apps against the latest list in the DB. If the state previously was
         * installed and now it's not, save an UninstallPending event. If more than an hour goes by and
         * it's *still* not...then save an Uninstall event.
         */

        // Loop over all the apps currently on the device and add them or update them
        for (PackageInfo pkgInfo : allInstalledPackages)
        {
            String packageName = pkgInfo.packageName;
            try
            {
                // Get the current version of the app
                AppVersion newAppVersion = getInstalledPackageMonitor().getAppVersion(packageName);
                // Removed before the null check and before anything can throw, so an installed
                // package is never treated as uninstalled, even when it has no AppVersion or its
                // processing fails.
                presentAppVersionsByPackageName.remove(packageName);
                if (newAppVersion != null)
                {
                    long newAppInstallTime = pkgInfo.firstInstallTime;
                    long newAppUpdateTime = pkgInfo.lastUpdateTime;

                    // Get the latest event (could be different from the latest app version) for
                    // this particular app version
                    AppInstallationEvent latestAppInstallationEvent = persistentStoreManager.fetchInstallationEventOnOrBefore(reconciliationTime,
                            newAppVersion);
                    // A package with no earlier event is treated as Unknown, meaning first seen by
                    // this collector.
                    AppInstallationEventTypeEnum oldEventType = (latestAppInstallationEvent == null) ? AppInstallationEventTypeEnum.Unknown
                            : latestAppInstallationEvent.eventType;
                    AppInstallationEventTypeEnum newEventType = AppInstallationEventTypeEnum.Unknown;

                    // Get the old version (if any) associated with the latest event
                    AppVersion oldVersion = (latestAppInstallationEvent == null) ? null : latestAppInstallationEvent.appVersion;
                    String oldVersionString = (oldVersion == null) ? null : oldVersion.getVersionString();
                    String newVersionString = newAppVersion.getVersionString();

                    boolean isNewVersionValid = false;

                    switch (oldEventType)
                    {
                        case Unknown:
                            // Example: firstInstallTime 1000, lastUpdateTime 5000 records a "-1"
                            // version as Install at 1000, then the current version as Upgrade at
                            // 5000; equal times record a single Install at firstInstallTime.
                            if (newAppInstallTime < newAppUpdateTime)
                            {
                                /*
                                 * Installed and since updated: synthesize an extra "-1" version
                                 * installed at the first install time, then record the current
                                 * version as an upgrade at the last update time.
                                 */

                                newEventType = AppInstallationEventTypeEnum.Install;
                                AppVersion args = new AppVersion();
                                args.copyFrom(newAppVersion);
                                args.setVersionString("-1");
                                persistentStoreManager.createAppVersion(args);
                                recordInstallationEvent(persistentStoreManager, planConfig, args, newEventType, newAppInstallTime);
                                newEventType = AppInstallationEventTypeEnum.Upgrade;
                                newAppInstallTime = newAppUpdateTime;
                            }
                            else
                            {
                                newEventType = AppInstallationEventTypeEnum.Install;
                            }
                            break;
                        case Uninstall:
                            // An app seen again after a completed Uninstall is logged as Reinstall
                            // at the reconciliation time, not at its package timestamps.
                            newEventType = AppInstallationEventTypeEnum.Reinstall;
                            newAppInstallTime = reconciliationTime;
                            break;
                        case Install: // falls through
                        case Reinstall: // falls through
                        case Upgrade: // falls through
                        case Present:
                            // A missing version string on either side counts as unchanged, so the
                            // event type stays the same and nothing is recorded.
                            if (oldVersionString == null || newVersionString == null || oldVersionString.equals(newVersionString))
                            {
                                newEventType = oldEventType;
                                newAppInstallTime = newAppUpdateTime;
                            }
                            else
                            {
                                // The version changed: record an upgrade at the update time if it lies
                                // between the latest event and now, otherwise at the current time
                                newEventType = AppInstallationEventTypeEnum.Upgrade;
                                isNewVersionValid = true;
                                // Example: latest event at 1000, reconciliation at 9000; an update
                                // time of 5000 is used as is, while 500, before the event, or a
                                // future one falls back to 9000.
                                if (latestAppInstallationEvent.timestamp.getTime() <= newAppUpdateTime && newAppUpdateTime < reconciliationTime)
                                {
                                    newAppInstallTime = newAppUpdateTime;
                                }
                                else
                                {
                                    newAppInstallTime = reconciliationTime;
                                }
                            }
                            break;
                        case UninstallPending:
                            // The app came back within the pending window: the pending event is
                            // deleted and, with the type left unchanged, no new event is written.
                            persistentStoreManager.deleteAppInstallationEvent(latestAppInstallationEvent);
                            newEventType = oldEventType;
                            newAppInstallTime = newAppUpdateTime;
                            break;
                        default:
                            Log.e("InstallationCollector", Log.format("Unexpected previous event type [%s]", oldEventType.name()));
                            newAppInstallTime = newAppUpdateTime;
                            break;
                    }

                    // Now either the event type has changed or the version is newly-valid - save the update
                    if (oldEventType != newEventType || (newEventType == AppInstallationEventTypeEnum.Upgrade && isNewVersionValid == true))
                    {
                        recordInstallationEvent(persistentStoreManager, planConfig, newAppVersion, newEventType, newAppInstallTime);
                    }
                }
            }
            catch (Exception e)
            {
                // Failures are per package: the loop goes on, and since the package was already
                // removed from the map, it is not treated as uninstalled.
                Log.w("InstallationCollector", Log.format("Error processing [%s]. Error [%s]", packageName, e.getMessage()));
            }
        }

        /*
         * Apps left over are in the database but no longer installed. Non-pseudo apps that were present get
         * an UninstallPending event; those pending for more than an hour get an Uninstall event.
         */
        for (AppVersion leftOverApp : presentAppVersionsByPackageName.values())
        {
            AppInstallationEvent eventToPoolProps = null;
            // Apps with Pseudo market type are never looked up, so they get no uninstall events.
            if (leftOverApp.getMarketType() != AppMarketTypeEnum.Pseudo)
            {
                eventToPoolProps = persistentStoreManager.fetchInstallationEventOnOrBefore(reconciliationTime, leftOverApp);
            }
            if (eventToPoolProps != null)
            {
                AppInstallationEventTypeEnum previousType = eventToPoolProps.eventType;
                boolean wasPresent = (previousType == AppInstallationEventTypeEnum.Present || previousType == AppInstallationEventTypeEnum.Install
                        || previousType == AppInstallationEventTypeEnum.Reinstall || previousType == AppInstallationEventTypeEnum.Upgrade);

                if (wasPresent)
                {
                    // The first pass that misses a present app records only UninstallPending,
                    // giving it time to reappear before it counts as uninstalled.
                    recordInstallationEvent(persistentStoreManager, planConfig, leftOverApp, AppInstallationEventTypeEnum.UninstallPending, reconciliationTime);
                }
                else if (previousType == AppInstallationEventTypeEnum.UninstallPending)
                {
                    // Create the uninstall event after an hour
                    long interval = reconciliationTime - eventToPoolProps.timestamp.getTime();
                    // Example: pending at 0 and reconciled at 3,700,000 ms exceeds 3,600,000, so
                    // Uninstall is recorded; an app pending for exactly one hour waits for a later
                    // pass.
                    if (interval > (60 * 60 * 1000))
                    {
                        recordInstallationEvent(persistentStoreManager, planConfig, leftOverApp, AppInstallationEventTypeEnum.Uninstall, reconciliationTime);
                    }
                }
            }
        }
    }

    /**
     * Builds one event with the given plan, version, type and millisecond timestamp and stores it;
     * every event in this class is written through here.
     */
    private static void recordInstallationEvent(IPersistentStore persistentStoreManager, PlanConfig planConfig, AppVersion appVersion,
                                                AppInstallationEventTypeEnum eventType, long timestamp)
    {
        AppInstallationEvent justInstalledEvent = new AppInstallationEvent();
        justInstalledEvent.planConfig = planConfig;
        justInstalledEvent.appVersion = appVersion;
        justInstalledEvent.eventType = eventType;
        justInstalledEvent.timestamp = new Date(timestamp);
        persistentStoreManager.createAppInstallationEvent(justInstalledEvent);
    }

    /**
     * Returns the first plan in the store's list for the monitor's current mobile subscriber whose
     * mode is Mobile, or null if none match.
     */
    private PlanConfig fetchMobilePlanConfig(IPersistentStore persistentStoreManager)
    {
        PlanConfig result = null;
        NetworkContextMonitor monitor = (NetworkContextMonitor) getEngine().getMonitor(MonitorType.NetworkContextMonitor);
        Iterator<PlanConfig> iterator = persistentStoreManager.fetchPlansForMobileSubscriber(monitor.mobileSubscriber).iterator();
        while (iterator.hasNext() && result == null)
        {
            PlanConfig nextPlan = iterator.next();
            if (nextPlan.getPlanModeType() == PlanModeTypeEnum.Mobile)
            {
                result = nextPlan;
            }
        }
        return result;
    }
}
