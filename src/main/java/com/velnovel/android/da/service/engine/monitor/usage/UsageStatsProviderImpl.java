package com.velnovel.android.da.service.engine.monitor.usage;

import android.annotation.TargetApi;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import com.velnovel.android.da.service.engine.common.interfaces.IEngine;

import java.util.List;

/**
 * Implements the usage stats api calls.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class UsageStatsProviderImpl implements UsageStatsProvider {

    private IEngine engine;

    private UsageStatsManager usageStatsManager;

    public UsageStatsProviderImpl(IEngine engine) {
        this.engine = engine;
    }

    /**
     * Gets the events that occurred between the given times.
     * 
     * @return The events that occurred between the given times.
     */
    @Override
    public final UsageEvents queryEvents2(long beginTime, long endTime) {
        return getUsageStatsManager().queryEvents(beginTime, endTime);
    }

    /**
     * Gets the daily usage stats between the given times.
     * 
     * @return The daily usage stats between the given times.
     */
    @Override
    public final List<UsageStats> queryUsageStats2(long beginTime, long endTime) {
        // Always asks for daily buckets, so callers cannot pick another interval.
        return getUsageStatsManager()
                .queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, endTime);
    }

    /**
     * Looks the service up on first use and keeps it. The engine's context is needed only once a
     * query runs, not at construction.
     */
    private UsageStatsManager getUsageStatsManager() {
        if (usageStatsManager == null) {
            usageStatsManager = (UsageStatsManager) engine.getContext().getSystemService(
                    Context.USAGE_STATS_SERVICE);
        }
        return usageStatsManager;
    }
}
