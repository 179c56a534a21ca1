package com.velnovel.android.da.service.engine.monitor.location;

/**
 * Timings of LocationMonitor, in milliseconds.
 */
public final class LocationTimings
{
   /**
    * Period of the polling timer; each tick may request a new fix.
    */
   public static final long POLL_INTERVAL_MS         = 15 * 60 * 1000;

   /**
    * A fix older than this no longer counts as the current location.
    */
   public static final long FRESHNESS_WINDOW_MS      = 2 * POLL_INTERVAL_MS;

   /**
    * A single update request still running after this is cancelled.
    */
   public static final long SINGLE_UPDATE_TIMEOUT_MS = 60 * 1000;

   private LocationTimings()
   {
   }
}
