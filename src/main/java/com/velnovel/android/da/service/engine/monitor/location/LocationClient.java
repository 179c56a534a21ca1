package com.velnovel.android.da.service.engine.monitor.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * Base class for location clients. Provides generic functionality only.
 *
 */
public class LocationClient
{
   protected LocationManager   locationManager;
   protected LocationMonitor   monitor;

   protected boolean           active;

   /**
    * The highest accuracy level that this client is currently searching at
    */
   protected AccuracyLevel     callback;

   /**
    * tryGps and tryNetwork here only run the shared start logic. Subclasses call them first and
    * skip their own request when they return false.
    */
   public boolean tryGps()
   {
      return  requestLocation();
   }

   public boolean tryNetwork()
   {
      return requestLocation();
   }

   /**
    * Cancel this client: removes any pending timeout from the monitor's
    * handler and marks the client as no longer active.
    */
   public void cancel()
   {
      // Both fields are checked because cancel can run before any start, or on a client that has
      // no monitor.
      if (timeoutTask != null && monitor != null)
         monitor.getHandler().removeCallbacks(timeoutTask);
      active = false;
   }

   /**
    * Get the last known location from this client, or null if there is none.
    *
    * This version of {@code getLastLocation} always returns null.
    */
   public Location getLastLocation()
   {
      return null;
   }

   protected final void setCallback(AccuracyLevel callback)
   {
      this.callback = callback;
   }

   protected final AccuracyLevel getCallback()
   {
      return callback;
   }

   /**
    * Check if this client is running.
    *
    * @return True if the client is still running, false if the client has been
    *         cancelled, or has not yet been started.
    */
   public final boolean isActive()
   {
      return active;
   }

   /**
    * This is a common method that will attempt to start any implementing client,
    * if that client is not already active. If the client starts, a timeout
    * will be posted to the monitor's handler that will automatically cancel
    * the client after a fixed interval if it had not been otherwise cancelled
    * in that interval.
    *
    * All clients should check the return value of this method before
    * attempting to start, and only attempt to start if this method returns
    * true.
    *
    * @return True if the client was started and the timeout was posted, or
    *         false if the client was already active, or there is no monitor.
    */
   private boolean requestLocation()
   {
      // A second start while active is refused, so the timeout already posted keeps running
      // unchanged.
      if (active)
         return false;

      // Clears any timeout left from an earlier run before a new one is posted.
      cancel();

      active = true;

      // The timeout only cancels and reports nothing, so callers see the outcome only through
      // isActive.
      timeoutTask = new Runnable()
      {
         @Override
         public void run()
         {
            cancel();
         }
      };

      // Without a monitor the client stays marked active with no timeout posted, so only an
      // explicit cancel clears it.
      if (monitor != null)
      {
         monitor.getHandler().postDelayed(timeoutTask, LocationTimings.SINGLE_UPDATE_TIMEOUT_MS);
         return true;
      }
      else
         return false;
   }

   private Runnable               timeoutTask;
}
