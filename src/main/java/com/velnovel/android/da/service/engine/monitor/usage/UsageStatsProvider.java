/*
 * Interface over the usage stats API so callers can query usage events and usage stats between two
 * times.
 */
package com.velnovel.android.da.service.engine.monitor.usage;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;

import java.util.List;

/**
 * Abstracts the usage stats api calls.
 */
public interface UsageStatsProvider {

    public UsageEvents queryEvents2(long beginTime, long endTime);

    public List<UsageStats> queryUsageStats2(long beginTime, long endTime);
}
