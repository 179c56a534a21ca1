/*
 * Asks Android's LocationManager for one fix at a time, from the network or GPS provider, and
 * passes it to the monitor's processLocationChange on the monitor's looper. The base
 * requestLocation gates each attempt and posts a timeout. Because the timeout calls the overridden
 * cancel, it also removes the listener registration. Provider loss or an out-of-service status
 * cancels the pending request, and getLastLocation returns the network provider's cached fix.
 */
package com.velnovel.android.da.service.engine.monitor.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.velnovel.android.da.common.utilities.Log;

/**
 * A client that obtains location updates with less than ideal restrictions
 *
 */
public final class SingleUpdateClient extends LocationClient implements LocationListener
{
   private boolean        gpsRequested;
   private boolean        networkRequested;
   private Context        context;

   public SingleUpdateClient(LocationMonitor monitor, Context context)
   {
      this.monitor = monitor;
      this.context = context;
      this.locationManager = (LocationManager)
         context.getSystemService(Context.LOCATION_SERVICE);
   }

   /**
    * The monitor calls this to check a provider before it sends a network or GPS request.
    */
   public boolean isProviderEnabled(String provider)
   {
      return this.locationManager.isProviderEnabled(provider);
   }

   @Override
   public void onLocationChanged(Location location)
   {
      monitor.processLocationChange(location);
   }

   /**
    * A disabled provider or an out-of-service status ends the pending request; the client becomes
    * inactive and can be retried on the next poll.
    */
   @Override  public void onProviderDisabled(String s)                               { cancel(); }
   @Override  public void onProviderEnabled(String s)                                { return; }
   @Override  public void onStatusChanged(String s, int status, Bundle extras)
   {
      if (status == LocationProvider.OUT_OF_SERVICE ||
          status == LocationProvider.TEMPORARILY_UNAVAILABLE)
         cancel();
   }

   @Override
   public boolean tryGps()
   {
      boolean success = true;
      // already searching counts as success
      if (!super.tryGps()) return true;
      // super.tryGps returns false when a request is already active, which counts as success here.
      // Once it returns true, the client stays active until cancel or the timeout, even if the
      // provider is off and false is returned below.
      try
      {
        if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
          // requestSingleUpdate delivers at most one fix, on the monitor's looper.
          this.locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER,
                                                   this,
                                                   monitor.getLooper());
          // Recording HIGH_ACCURACY stops processLocationChange from asking for GPS again when a
          // coarse fix arrives.
          setCallback(AccuracyLevel.HIGH_ACCURACY);
          markProviderRequested(LocationManager.GPS_PROVIDER);
        }
        else
          success = false;
      }

      catch (Exception exc) {
        Log.e("LSClient", "Got exception when request network location updates: " +
              exc.getMessage());
        success = false;
      }

      catch (Throwable thr) {
        // Any other throwable fails the attempt without logging.
        success = false;
      }

      return success;
   }

   @Override
   public boolean tryNetwork()
   {
      boolean success = true;
      // already searching counts as success
      if (!super.tryNetwork()) return true;

      try
      {
        if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
          this.locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER,
                                                   this,
                                                   monitor.getLooper());
          // MID_ACCURACY lets a network fix worse than 120 m trigger a GPS request in
          // processLocationChange.
          setCallback(AccuracyLevel.MID_ACCURACY);
          markProviderRequested(LocationManager.NETWORK_PROVIDER);
        }
        else
          success = false;
      }

      catch (Exception exc) {
        Log.e("LSClient", "Got exception when request network location updates: " +
              exc.getMessage());
        success = false;
      }

      catch (Throwable thr) {
        success = false;
      }

      return success;
   }

   @Override
   public void cancel()
   {
      // Updates are removed before the base clears the active flag. Because the base timeout calls
      // this override, expiry also unregisters the listener; a failure to remove is only logged.
      try { locationManager.removeUpdates(this); }
      catch (Exception exc) {
        Log.e("LSClient", "Caught exception when removing updates. ex: " + exc.getMessage());
      }
      super.cancel();
   }

   @Override
   public Location getLastLocation()
   {
      // Returns the network provider's cached fix, or null when that provider is off; GPS fixes
      // are never returned here.
      return !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ?
             null :
             locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
   }

   private void markProviderRequested(String provider)
   {
     if (LocationManager.NETWORK_PROVIDER.equals(provider))     networkRequested = true;
     else if (LocationManager.GPS_PROVIDER.equals(provider))    gpsRequested = true;
   }
}
