package com.velnovel.android.da.service.engine.persistentStore.cache;

/**
 * A change of stored usage, applied to the cached totals whose range and plans contain it.
 */
public final class UsageDelta
{
    public final long    timestamp;
    public final int     planId;
    public final long    delta;
    public final boolean zeroRated;

    public UsageDelta(long timestamp, int planId, long delta, boolean zeroRated)
    {
        this.timestamp = timestamp;
        this.planId = planId;
        this.delta = delta;
        this.zeroRated = zeroRated;
    }
}
