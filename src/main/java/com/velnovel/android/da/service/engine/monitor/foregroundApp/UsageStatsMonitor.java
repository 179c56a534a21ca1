package com.velnovel.android.da.service.engine.monitor.foregroundApp;

import android.annotation.TargetApi;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.os.Build;
import android.os.Message;

import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.enums.ToggleState;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.ITimer;
import com.velnovel.android.da.service.engine.common.listener.ListenerCallback;
import com.velnovel.android.da.service.engine.manager.timer.MessageTask;
import com.velnovel.android.da.service.engine.manager.timer.TimerManager;
import com.velnovel.android.da.service.engine.monitor.BaseMonitor;
import com.velnovel.android.da.service.engine.monitor.installedPackage.InstalledPackageMonitor;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateListener;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateMonitor;
import com.velnovel.android.da.service.engine.monitor.usage.UsageStatsProvider;
import com.velnovel.android.da.service.engine.monitor.usage.UsageStatsProviderImpl;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Singleton that reads the platform usage stats: it follows the foreground app while the screen is
 * on, and hands usage events and daily usage stats to its listeners when the screen goes off.
 * Nothing is read before the terms are accepted.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class UsageStatsMonitor extends BaseMonitor {

    private static final int MSG_POLL       = 1;
    private static final int MSG_SCREEN_ON  = 2;
    private static final int MSG_SCREEN_OFF = 3;

    private static final long POLL_INTERVAL_MS = 5000;

    private static volatile UsageStatsMonitor instance;

    /**
     * Set from the store at start and by the sync service when the terms are accepted.
     */
    public boolean termsAccepted;

    /**
     * The app whose foreground time AppScreenTimeCollector samples. Left null: the usage events
     * handed over at screen off record each app's foreground time, and sampling the polled app as
     * well stored that time a second time, to the app polled last.
     */
    public AppVersion foregroundAppVersion;

    /**
     * App version of the app last moved to the foreground, or null if none is known.
     */
    public AppVersion foregroundTopApp;

    private String foregroundPackageName;

    private UsageStatsProvider usageStatsProvider;

    private ITimer timer;

    /**
     * End of the last usage events batch, and of the last foreground app query.
     */
    private long lastEventsTime;
    private long lastForegroundTime;

    /**
     * Start of the day after the last daily stats batch.
     */
    private long lastStatsTime;

    private UsageStatsMonitor() {
    }

    public static UsageStatsMonitor getInstance() {
        if (instance == null) {
            synchronized (UsageStatsMonitor.class) {
                if (instance == null) {
                    instance = new UsageStatsMonitor();
                }
            }
        }
        return instance;
    }

    @Override
    public void start(IEngine engine) {
        super.start(engine);
        usageStatsProvider = new UsageStatsProviderImpl(engine);
        termsAccepted = PersistentStoreManager.getInstance().checkTermsAccepted();

        long now = System.currentTimeMillis();
        lastEventsTime = now;
        lastForegroundTime = now;
        lastStatsTime = TimeUtils.clampDateToStartOfDay(new Date(now)).getTime();
        foregroundPackageName = null;
        foregroundAppVersion = null;
        foregroundTopApp = null;

        // Ticks arrive on this monitor's handler as MSG_POLL.
        timer = TimerManager.createPeriodicTimer(new MessageTask(getHandler(), MSG_POLL), 1000L, POLL_INTERVAL_MS);
        setMonitorListener(MonitorType.ScreenStateMonitor, screenListener, true);

        ScreenStateMonitor screenStateMonitor = (ScreenStateMonitor) engine.getMonitor(MonitorType.ScreenStateMonitor);
        if (screenStateMonitor != null && screenStateMonitor.screenState == ToggleState.On) {
            TimerManager.startAlignedTimer(timer, false);
        }
    }

    @Override
    public void stop() {
        setMonitorListener(MonitorType.ScreenStateMonitor, screenListener, false);
        prepareToStop();
        TimerManager.removeTimer(timer);
        timer = null;
        super.stop();
    }

    @Override
    protected void processMessage(Message msg) {
        super.processMessage(msg);

        switch (msg.what) {
            case 1001:
                processReceiverIntent(getNextReceiverIntent());
                break;

            case MSG_POLL:
                if (termsAccepted) {
                    refreshForegroundApp();
                }
                break;

            case MSG_SCREEN_ON:
                TimerManager.startAlignedTimer(timer, false);
                synchronized (listeners) {
                    for (ListenerCallback listener : listeners)
                        ((UsageListener) listener).onScreenOn();
                }
                break;

            case MSG_SCREEN_OFF:
                TimerManager.stopTimer(timer);
                if (termsAccepted) {
                    reportUsageEvents();
                    reportUsageStats();
                }
                synchronized (listeners) {
                    for (ListenerCallback listener : listeners)
                        ((UsageListener) listener).onScreenOff();
                }
                break;

            // 2006 is the debug refresh, 2007 an app-ops change (the usage permission may now be
            // granted): both read everything at once.
            case 2006:
            case 2007:
                if (termsAccepted) {
                    refreshForegroundApp();
                    reportUsageEvents();
                    reportUsageStats();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Logs the usage events and daily stats between the given times.
     */
    public final void dumpUsageStats(long beginTime, long endTime) {
        UsageEvents usageEvents = usageStatsProvider.queryEvents2(beginTime, endTime);
        if (usageEvents != null) {
            UsageEvents.Event event = new UsageEvents.Event();
            while (usageEvents.getNextEvent(event)) {
                Log.w("UsageStatsMonitor", Log.format("Event: %s %d at %d", event.getPackageName(), event.getEventType(), event.getTimeStamp()));
            }
        }

        List<UsageStats> usageStatsList = usageStatsProvider.queryUsageStats2(beginTime, endTime);
        if (usageStatsList != null) {
            for (UsageStats stats : usageStatsList) {
                Log.w("UsageStatsMonitor", Log.format("Stats: %s %d - %d, foreground %d ms, last used %d", stats.getPackageName(),
                        stats.getFirstTimeStamp(), stats.getLastTimeStamp(), stats.getTotalTimeInForeground(), stats.getLastTimeUsed()));
            }
        }
    }

    /**
     * The app of the latest move-to-foreground event since the previous query becomes the top app.
     */
    private void refreshForegroundApp() {
        long now = System.currentTimeMillis();
        String packageName = null;
        for (UsageEvents.Event event : queryEvents(lastForegroundTime, now)) {
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packageName = event.getPackageName();
            }
        }
        lastForegroundTime = now;

        if (packageName != null && !packageName.equals(foregroundPackageName)) {
            foregroundPackageName = packageName;
            InstalledPackageMonitor installedPackageMonitor = (InstalledPackageMonitor) getEngine().getMonitor(MonitorType.InstalledPackageMonitor);
            foregroundTopApp = installedPackageMonitor == null ? null : installedPackageMonitor.getAppVersion(packageName);
        }
    }

    private void reportUsageEvents() {
        long now = System.currentTimeMillis();
        List<UsageEvents.Event> events = queryEvents(lastEventsTime, now);
        lastEventsTime = now;

        if (!events.isEmpty()) {
            synchronized (listeners) {
                for (ListenerCallback listener : listeners)
                    ((UsageListener) listener).onUsageEvents(events);
            }
        }
    }

    /**
     * Hands over the daily stats of the days completed since the previous batch, each day once.
     */
    private void reportUsageStats() {
        long startOfToday = TimeUtils.clampDateToStartOfDay(new Date()).getTime();
        if (startOfToday <= lastStatsTime) {
            return;
        }

        List<UsageStats> usageStatsList = usageStatsProvider.queryUsageStats2(lastStatsTime, startOfToday);
        lastStatsTime = startOfToday;

        if (usageStatsList != null && !usageStatsList.isEmpty()) {
            synchronized (listeners) {
                for (ListenerCallback listener : listeners)
                    ((UsageListener) listener).onUsageStats(usageStatsList);
            }
        }
    }

    private List<UsageEvents.Event> queryEvents(long beginTime, long endTime) {
        List<UsageEvents.Event> events = new ArrayList<UsageEvents.Event>();
        UsageEvents usageEvents = usageStatsProvider.queryEvents2(beginTime, endTime);
        if (usageEvents != null) {
            while (usageEvents.hasNextEvent()) {
                UsageEvents.Event event = new UsageEvents.Event();
                usageEvents.getNextEvent(event);
                events.add(event);
            }
        }
        return events;
    }

    /**
     * Screen changes arrive on the screen monitor's thread and are handled on this one.
     */
    private final ScreenStateListener screenListener = new ScreenStateListener() {
        @Override
        public void onScreenOn() {
            sendEmptyMessage(MSG_SCREEN_ON);
        }

        @Override
        public void onScreenOff() {
            sendEmptyMessage(MSG_SCREEN_OFF);
        }
    };
}
