package com.velnovel.android.da.service.engine.monitor.location;

import com.velnovel.android.da.service.engine.common.listener.ListenerCallback;

/**
 * Both callbacks default to doing nothing, so a listener overrides only what it needs. They are
 * called while the monitor holds its listener lock.
 */
public abstract class LocationMonitorListener implements ListenerCallback
{
   /**
    * Called when the state of the {@link LocationMonitor} changes
    */
   public void onStateChanged()
   {
   }

   /**
    * Called when the location status is re-evaluated; {@code on} is true if
    * the location setting, a location provider and the app's location
    * permission are all available
    */
   public void onProviderStatusChanged(boolean on)
   {
   }
}
