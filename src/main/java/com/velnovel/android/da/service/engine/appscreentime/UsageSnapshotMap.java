package com.velnovel.android.da.service.engine.appscreentime;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the sample period usage snapshots of tracked applications, keyed by uid.
 */
public final class UsageSnapshotMap
{
    /**
     * Sample period usage snapshots of applications being tracked
     */
    Map<Integer, UsageSnapshot> snapshots = new HashMap<>();
}
