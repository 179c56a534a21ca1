package com.velnovel.android.da.service.engine.appscreentime;

import android.annotation.TargetApi;
import android.app.usage.UsageEvents;
import android.app.usage.UsageEvents.Event;
import android.app.usage.UsageStats;
import android.text.format.DateUtils;

import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RatEnum;
import com.velnovel.android.da.common.sdk.entities.ScreenSession;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageStat;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.monitor.installedPackage.InstalledPackageMonitor;
import com.velnovel.android.da.service.engine.monitor.location.LocationMonitor;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateMonitor;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEvent;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Helper class that pulls usage data from the Android Usage Stats Manager and creates Usage records in the DA DB.
 */
@SuppressWarnings("deprecation")
public final class UsageTracker {

    /**
     * Engine reference
     */
    private IEngine engine;

    /**
     * Lazy initialization helper for the Persistent Store Manager. Use getStore().
     */
    private IPersistentStore store;

    /**
     * Lazy initialization helper for the installed package monitor. Use findAppVersion().
     */
    private InstalledPackageMonitor installedPackageMonitor;

    /**
     * Job queue for events.
     */
    BlockingQueue<List<Event>> eventQueue;

    /**
     * Job queue for usage stats.
     */
    BlockingQueue<List<UsageStats>> statsQueue;

    /**
     * Cache for pending usages.
     */
    private final Map<String, Usage> pendingUsages;

    /**
     * Creates a UsageTracker object.
     */
    public UsageTracker(IEngine engine) {
        // The queues are unbounded and only drained by the process methods below, which poll
        // without blocking.
        this.engine = engine;
        this.eventQueue = new LinkedBlockingQueue<>();
        this.statsQueue = new LinkedBlockingQueue<>();
        this.pendingUsages = new HashMap<>();
    }

    /**
     * Processes usage events and creates new facetime usage records as a result.
     */
    public final synchronized void processUsageEvents() {

        // Create the applicable context the new usage records will be created with.
        MonitorState ctx = this.createUsageContext();

        while (true) {
            // poll() does not wait: the method returns as soon as the queue is empty.
            List<Event> events = eventQueue.poll();
            if (events == null) {
                return;
            }

            // Foreground/background pairing only happens within one batch. A foreground event
            // whose background event arrives in a later list is dropped here.
            pendingUsages.clear();
            for (Event event : events) {
                if (event.getEventType() == Event.MOVE_TO_FOREGROUND) {

                    Usage usage = new Usage();
                    this.populateUsageFields(usage, event, ctx);
                    // A second foreground event for the same package replaces the earlier pending
                    // start.
                    pendingUsages.put(event.getPackageName(), usage);

                } else if (event.getEventType() == Event.MOVE_TO_BACKGROUND) {

                    // A background event with no pending foreground event for its package is
                    // ignored.
                    Usage usage = pendingUsages.get(event.getPackageName());
                    if (usage != null) {
                        this.populateUsageFields(usage, event, ctx);

                        // A usage whose app version could not be resolved is not stored, but is
                        // still removed from the map below.
                        if (usage.getAppVersion() != null) {
                            // We got a valid app version, so finally create the usage.
                            if (this.getStore().createUsage(usage)) {
                                StringBuilder builder = new StringBuilder();
                                builder.append("Created a new facetime usage. App: ");
                                builder.append(usage.getAppVersion().getLocalizedDisplayName());
                                builder.append(". Foreground period: ");
                                builder.append(usage.getIngressUsage());
                                builder.append("ms.");
                            } else {
                                Log.e("UsageStatsHelper", "Unable to create facetime usage.");
                            }
                        }

                        // In case of a paired event, we don't expect more move to background events, so remove from the map.
                        pendingUsages.remove(event.getPackageName());
                    }
                }
            }
        }
    }

    /**
     * Processes application usage stats and creates corresponding usage stat records.
     */
    public final synchronized void processUsageStats() {

        // Create the applicable context the new usage stat records will be created with.
        MonitorState ctx = this.createUsageContext();

        while (true) {
            List<UsageStats> usageStats = statsQueue.poll();
            if (usageStats == null) {
                return;
            }

            for (UsageStats stats : usageStats) {
                // Stats are skipped when no app version was installed on or before the last-used
                // time.
                AppVersion appVersion = this.findAppVersion(stats.getPackageName(), stats.getLastTimeUsed());

                if (appVersion != null) {
                    UsageStat usageStat = new UsageStat();

                    usageStat.setStartTime(new Date(stats.getFirstTimeStamp()));
                    usageStat.setEndTime(new Date(stats.getLastTimeStamp()));
                    // Every record is tagged as daily, whatever interval the stats were queried
                    // with.
                    usageStat.setIntervalType(IntervalTypeEnum.Daily);
                    usageStat.setlastUsedTime(new Date(stats.getLastTimeUsed()));
                    usageStat.setTimeInForeground(stats.getTotalTimeInForeground());

                    usageStat.setPlanConfig(ctx.planConfig);
                    usageStat.setAppVersion(appVersion);

                    // The launch count and last event are read from private fields of UsageStats.
                    // Any failure leaves them unset, and the record is still written.
                    try {
                        // Retrieve launch count and last event through reflection.
                        Field launchCount = stats.getClass().getDeclaredField("mLaunchCount");
                        launchCount.setAccessible(true);
                        int launchCountValue = (int) launchCount.get(stats);

                        Field lastEvent = stats.getClass().getDeclaredField("mLastEvent");
                        lastEvent.setAccessible(true);
                        int lastEventValue = (int) lastEvent.get(stats);

                        usageStat.setLaunchCount(launchCountValue);
                        usageStat.setLastEvent(lastEventValue);

                    } catch (NoSuchFieldException ex) {
                        Log.e("UsageStatsHelper", "Caught an NoSuchFieldException while getting the launch count and/or last event. ex: " + ex.getMessage());
                    } catch (IllegalAccessException ex) {
                        Log.e("UsageStatsHelper", "Caught an IllegalAccessException while getting the launch count and/or last event. ex: " + ex.getMessage());
                    } catch (Exception ex) {
                        Log.e("UsageStatsHelper", "Caught an Exception while getting the launch count and/or last event. ex: " + ex.getMessage());
                    }

                    if (this.getStore().createUsageStat(usageStat)) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("Created a new usage_stat. App: ");
                        builder.append(usageStat.getAppVersion().getLocalizedDisplayName());
                        builder.append(". Start time: ");
                        builder.append(usageStat.getStartTime());
                    } else {
                        Log.e("UsageStatsHelper", "Unable to create usage_stat.");
                    }
                }
            }
        }
    }

    /**
     * Helper function that calls getPersistentStoreManager() once during the lifetime of this instance.
     */
    private IPersistentStore getStore() {
        // Retries on every call until the engine returns a non-null store.
        if (this.store == null) {
            this.store = engine.getPersistentStoreManager();
        }

        return this.store;
    }

    /**
     * Helper function that populates the Usage fields from the event and monitor state passed.
     */
    @TargetApi(21)
    private void populateUsageFields(Usage usage, UsageEvents.Event event, MonitorState ctx) {
        StringBuilder msg = new StringBuilder();
        msg.append("populateUsageFieldsFromUsageEvent. App: ");
        msg.append(event.getPackageName());
        msg.append(". Event: ");
        msg.append(event.getEventType() == Event.MOVE_TO_FOREGROUND ? "MOVE_TO_FOREGROUND" : "MOVE_TO_BACKGROUND");

        if (event.getEventType() == Event.MOVE_TO_FOREGROUND) {
            usage.setUsageTimestamp(new Date(event.getTimeStamp()));
            return;
        }

        // Retrieve the app version.
        AppVersion appVersion = this.findAppVersion(event.getPackageName(), event.getTimeStamp());
        usage.setAppVersion(appVersion);
        // The foreground period is background time minus foreground time, e.g. 6000 - 1000 = 5000
        // ms.
        usage.setIngressUsage(event.getTimeStamp() - usage.getUsageTimestamp().getTime());
        usage.setTimeZoneOffset(ctx.timeZoneOffset);
        usage.setBackfillPeriod(0);
        usage.setUsageCategory(UsageCategoryEnum.FaceTime);
        usage.setEgressUsage(0L);

        // Associate a screen session if possible.
        boolean sessionIdentified = false;
        // The first stored session containing the background timestamp wins.
        for (ScreenSession session : ctx.screenSessions) {
            if (session.containsEvent(event.getTimeStamp())) {
                usage.setScreenSession(session);
                break;
            }
        }

        // If no stored session matched, the latest session is used as long as it started at or
        // before the event.
        if (usage.getScreenSession() == null) {
            // The screen session is set if it has started before or on the event timestamp.
            if (ctx.screenSession != null &&
                    event.getTimeStamp() >= ctx.screenSession.getStartTime().getTime()) {
                usage.setScreenSession(ctx.screenSession);
                sessionIdentified = true;
            }
        } else {
            // The context below is only valid for the current screen session.
            sessionIdentified = (ctx.screenSession != null
                    && ctx.screenSession.getId() == usage.getScreenSession().getId());
        }

        // The network, plan and location in ctx describe the current state, so they are only
        // attached when the usage belongs to the latest session.
        if (sessionIdentified) {
            usage.setPlanConfig(ctx.planConfig);
            usage.setMobileNetwork(ctx.mobileNetwork);
            usage.setRadioAccessTechnology(ctx.radioAccessTechnology);
            usage.setWifiNetwork(ctx.wifiNetwork);
            usage.setLocation(ctx.location);

            // If the usage starts before the session, move its timestamp to the start of the session
            // and shorten its foreground period accordingly.
            long usageTime = usage.getUsageTimestamp().getTime();
            long sessionTime = usage.getScreenSession().getStartTime().getTime();
            // Example: the usage starts at 1000 and ends at 9000 (ingress 8000), and the session
            // starts at 4000. The usage becomes start 4000, ingress 5000.
            if (usageTime < sessionTime) {
                long diff = sessionTime - usageTime;
                usage.setUsageTimestamp(new Date(usageTime + diff));
                usage.setIngressUsage(usage.getIngressUsage() - diff);
            }
        } else {
            // Don't associate a plan_config, mobile_network, wifi_network, location, etc. with this record.
            usage.setPlanConfig(null);
            usage.setMobileNetwork(null);
            usage.setRadioAccessTechnology(RatEnum.UNKNOWN);
            usage.setWifiNetwork(null);
            usage.setLocation(null);
        }
    }

    /**
     * Helper function that finds the corresponding app version for a package name.
     *
     * @param packageName package name of the app
     * @param timestamp time at which the app version must have been installed
     * @return the installed app version, or null if none was found
     */
    private AppVersion findAppVersion(String packageName, long timestamp) {
        AppVersion appVersion = null;

        // First try to find app version using the monitor.
        if (this.installedPackageMonitor == null) {
            // Looked up until the engine returns a monitor, then cached for the lifetime of this
            // instance.
            this.installedPackageMonitor = (InstalledPackageMonitor) engine.getMonitor(MonitorType.InstalledPackageMonitor);
        }

        InstalledPackageMonitor monitor = this.installedPackageMonitor;
        if (monitor != null) {
            appVersion = monitor.getAppVersion(packageName);
        }

        if (appVersion == null) {
            // Fall back to the persistent store.
            appVersion = this.getStore().fetchAppVersionForPackageName(packageName);
        }

        if (appVersion != null) {
            // The result is the version from the installation event, i.e. the version installed at
            // that time, which may differ from the one found above.
            AppInstallationEvent installEvent = this.getStore().fetchInstallationEventOnOrBefore(timestamp, appVersion);
            if (installEvent == null) {
                // No installation event was found on or before the timestamp.
                appVersion = null;
            } else {
                appVersion = installEvent.appVersion;
            }
        }

        return appVersion;
    }

    /**
     * Helper function that gathers all the relevant usage monitor information and returns it in a struct.
     *
     * @return The necessary context to associate new usage records with.
     */
    private MonitorState createUsageContext() {
        MonitorState ctx = new MonitorState();

        NetworkContextMonitor ncm = (NetworkContextMonitor) engine.getMonitor(MonitorType.NetworkContextMonitor);
        ScreenStateMonitor ssm = (ScreenStateMonitor) engine.getMonitor(MonitorType.ScreenStateMonitor);
        LocationMonitor lm = (LocationMonitor) engine.getMonitor(MonitorType.LocationMonitor);

        if (lm != null) {
            ctx.location = lm.getCurrentLocation();
        }

        // Defaults stay in place for any monitor the engine does not return.
        ctx.radioAccessTechnology = RatEnum.UNKNOWN;
        if (ncm != null) {
            ctx.mobileNetwork = ncm.mobileNetwork;
            ctx.wifiNetwork = ncm.wifiNetwork;
            ctx.radioAccessTechnology = ncm.networkContextState.rat;
        }

        ctx.planConfig = engine.getCurrentPlanConfig();
        ctx.timeZoneOffset = TimeUtils.getTimeZoneOffset();

        if (ssm != null) {
            ctx.screenSession = ssm.latestSession;
        }

        // Retrieve all screen session times from local store for the past week.
        long timeLimit = System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS;
        ctx.screenSessions = this.getStore().fetchScreenSessionsOnOrAfter(timeLimit);

        return ctx;
    }
}
