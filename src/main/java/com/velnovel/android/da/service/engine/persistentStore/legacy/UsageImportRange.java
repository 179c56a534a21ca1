package com.velnovel.android.da.service.engine.persistentStore.legacy;

/**
 * Progress of the historic usage import. Data usage is walked back from its first current time to
 * its earliest legacy time (the mobile span), FaceTime usage likewise (the wifi span).
 */
public final class UsageImportRange
{
    public long legacyEarliestDataUsage;
    public long legacyEarliestFaceTimeUsage;
    public long currentDataUsage;
    public long currentFaceTimeUsage;

    public long mobileStart;
    public long mobileEnd;
    public long mobileDone;
    public long wifiStart;
    public long wifiEnd;
    public long wifiDone;

    private boolean mobileSet;
    private boolean wifiSet;

    /**
     * The first value fixes the span; it is empty when there is nothing earlier to import.
     */
    public final void setCurrentDataUsage(long currentDataUsage)
    {
        this.currentDataUsage = currentDataUsage;
        if (!mobileSet)
        {
            mobileSet = true;
            mobileEnd = currentDataUsage;
            mobileStart = Math.min(legacyEarliestDataUsage, currentDataUsage);
        }
        mobileDone = Math.max(Math.min(currentDataUsage, mobileEnd), mobileStart);
    }

    public final void setCurrentFaceTimeUsage(long currentFaceTimeUsage)
    {
        this.currentFaceTimeUsage = currentFaceTimeUsage;
        if (!wifiSet)
        {
            wifiSet = true;
            wifiEnd = currentFaceTimeUsage;
            wifiStart = Math.min(legacyEarliestFaceTimeUsage, currentFaceTimeUsage);
        }
        wifiDone = Math.max(Math.min(currentFaceTimeUsage, wifiEnd), wifiStart);
    }
}
