package com.velnovel.android.da.service.engine.monitor.location;

/**
 * Accuracy a location client is currently searching at: MID_ACCURACY for a network fix,
 * HIGH_ACCURACY for a GPS fix.
 */
public enum AccuracyLevel
{
   MID_ACCURACY,
   HIGH_ACCURACY
}
