package com.velnovel.android.da.service.engine.monitor.foregroundApp;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;

import com.velnovel.android.da.service.engine.common.listener.ListenerCallback;

import java.util.List;

/**
 * Base for the callbacks of UsageStatsMonitor; every listener registered with it must extend this
 * type. The callbacks run on the monitor's worker thread.
 */
public abstract class UsageListener implements ListenerCallback {
    /**
     * UsageStatsMonitor.foregroundAppVersion changed.
     */
    public abstract void onForegroundAppChanged();

    /**
     * Usage events since the previous batch, in time order.
     */
    public abstract void onUsageEvents(List<UsageEvents.Event> eventList);

    /**
     * Daily usage stats of the days completed since the previous batch.
     */
    public abstract void onUsageStats(List<UsageStats> usageStatsList);

    public abstract void onScreenOn();

    public abstract void onScreenOff();
}
