/*
 * Tracks the device location for the engine and runs all of its work as numbered messages on one
 * handler. A periodic timer drives polling (8), which asks the single-update client for a network
 * fix (3 or 5) and falls back to GPS (7, then 4). Fixes come back through processLocationChange,
 * which keeps the best recent fix. Message 1 then stores that fix, rounded, in the persistent
 * store and publishes its id as the state to LocationMonitorListener listeners. start must run
 * first, because it sets the store, handler and timer task that updateEnabled and the message
 * cases use.
 */
package com.velnovel.android.da.service.engine.monitor.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.enums.IntentTypeEnum;
import com.velnovel.android.da.common.utilities.AppOpsUtil;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.netstats.DataUsageCollector;
import com.velnovel.android.da.service.engine.netstats.PlanModeHandler;
import com.velnovel.android.da.service.engine.common.enums.CollectorType;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.ITimer;
import com.velnovel.android.da.service.engine.common.interfaces.monitor.IMonitor;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.common.listener.ListenerCallback;
import com.velnovel.android.da.service.engine.manager.timer.MessageTask;
import com.velnovel.android.da.service.engine.manager.timer.TimerManager;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

public class LocationMonitor
      extends
      com.velnovel.android.da.service.engine.monitor.BaseMonitor implements
      IMonitor
{
   public   IPersistentStore      persistentStore;
   private  static Context        appContext                 = null;
   /**
    * Volatile, so the double-checked locking in getInstance hands a fully built instance to other
    * threads.
    */
   private  static volatile LocationMonitor instance          = null;

   private  ITimer                timer;
   private  MessageTask           timerTask;
   /**
    * The client that poll and escalation messages act on. It is null while location is disabled or
    * after releaseResources, and processLocationChange then drops incoming fixes.
    */
   private LocationClient         currentClient;

   /**
    * The last location update time, used to decide whether the current
    * location is still fresh.
    */
   private long                   lastFixTime                = 0;
   private boolean                enabled;
   /**
    * Holds the database id of the last published fix, or STATE_UNAVAILABLE (-1) when there is
    * none; setState notifies listeners only when this value changes.
    */
   private int                    state                      = STATE_UNAVAILABLE;
   private static final  int      STATE_UNAVAILABLE          = -1;
   private ListenerHandler        listenerHandler;
   private Handler                handler2;

   /**
    * Guards bestLocation, lastFixTime and the freshness check, which both message handling and
    * processLocationChange touch.
    */
   private final Object           lock2                      = new Object();
   /**
    * The best location fix obtained so far, or null if the last fix was not
    * accurate enough.
    */
   private Location               bestLocation;
   private SingleUpdateClient     providerClient;
   private PlayServicesClient     playServicesClient;
   private LocationContextReceiver contextReceiver;
   /**
    * Persisted entity for the last published fix; getCurrentLocation returns it only while the fix
    * is fresh.
    */
   private  com.velnovel.android.da.common.sdk.entities.Location lastLocation;

   private DataUsageCollector     dataUsageCollector;
   private TimerManager           timerManager;

   public static LocationMonitor getInstance()
   {
      // The unsynchronized check avoids taking the lock once the instance exists. The inner check
      // stops two threads that both saw null from building two instances.
      if (instance == null)
      {
         synchronized (LocationMonitor.class)
         {
            if (instance == null)
               instance = new LocationMonitor();
         }
      }

      return instance;
   }

   @Override
   public void start(IEngine engine)
   {
      super.start(engine);
      bestLocation = null;
      appContext = getEngine().getContext();
      // The store must be set before updateEnabled, which reads the map_location and
      // services-suppression settings from it.
      persistentStore = PersistentStoreManager.getInstance();
      handler2 = super.getHandler();
      timerManager = TimerManager.getInstance();
      // The poll task pairs the handler with code 8, the code that processMessage treats as the
      // poll tick.
      timerTask = new MessageTask(handler2, 8);
      // Forcing enabled to false makes updateEnabled see an allowed location as a change, so it
      // builds the clients and starts the timer. If location is not allowed, updateEnabled returns
      // without doing anything.
      enabled = false;
      updateEnabled();
      dataUsageCollector = (DataUsageCollector) engine.getCollector(CollectorType.DataUsageCollector);
      // When the plan mode switches to Mobile, the plan-mode listener sends message 9.
      dataUsageCollector.registerListener(planModeListener);
      // Registers a fresh provider-change receiver and replaces any receiver left from an earlier
      // start.
      updateReceiver(true);
      iterateListeners();
   }

   @Override
   public void stop()
   {
      // The base monitor is stopped before clients and the timer are released, and the receiver is
      // unregistered last. releaseResources also resets the state to -1, which notifies listeners
      // if a fix had been published.
      stopAndWait();
      super.stop();
      releaseResources();
      updateReceiver(false);
      iterateListenersSafely();
   }

   private void updateReceiver(boolean on) {
     // Any existing receiver is unregistered first, so a repeated start does not leave two
     // registrations. Android throws IllegalArgumentException for a receiver that is not
     // registered; here it is only logged.
     if (contextReceiver != null) {
       LocationContextReceiver receiver = contextReceiver;
       try {
         receiver.engine.getContext().unregisterReceiver(receiver);
       } catch (IllegalArgumentException exc) {
         Log.e("LocationContextReceiver",
               "Caught an IllegalArgumentException while unregistering receiver. Ex: " + exc.getMessage());
       }
       contextReceiver = null;
     }

     if (on) {
       contextReceiver = new LocationContextReceiver(getEngine());
     }
   }

   @Override
   public final Looper getLooper() {
     return super.getLooper();
   }

   @Override
   public final Handler getHandler() {
     return super.getHandler();
   }

   /**
    * Cancel the location clients, drop the polling timer and reset the state.
    */
   private void releaseResources()
   {
      // Clients are cancelled before their references are dropped, so their pending requests and
      // timeouts are removed.
      if (playServicesClient != null)
      {
         playServicesClient.cancel();
         playServicesClient = null;
      }

      if (providerClient != null)
      {
         providerClient.cancel();
         providerClient = null;
      }

      if (timer != null)
      {
         // The timer is stopped and removed from the TimerManager before the reference is dropped;
         // a new timer is created when location is enabled again.
         TimerManager.stopTimer(timer);
         TimerManager.removeTimer(timer);
         timer = null;
      }

      setState(STATE_UNAVAILABLE);
      // With currentClient null, processLocationChange, poll ticks (8) and message 9 all do
      // nothing until updateEnabled enables location again.
      currentClient = null;
   }

   /**
    * Update the enabled state, i.e. examine the location setting and the
    * location permission to determine if location fixes should be requested.
    */
   public final void updateEnabled()
   {
      // Location is allowed only when the map_location setting is non-zero (a missing value counts
      // as 1) and fine location permission is granted.
      boolean activate = (persistentStore.fetchPersistentContextAsInt("map_location", 1) != 0) &&
          (android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED);

      // only re-set if enabled state changed
      if (enabled == activate)
         return;
      else
         enabled = !enabled;

      // Both enabling and disabling first release the old clients and timer, so each toggle starts
      // from nothing.
      releaseResources();
      if (enabled) {

        final LocationClient defaultClient = providerClient = new SingleUpdateClient(this, appContext);
        // Any non-zero are_google_services_suppressed value means suppressed; a missing value
        // counts as 0.
        boolean suppressGoogleServices = persistentStore.
                                         fetchPersistentContextAsInt("are_google_services_suppressed", 0) == 0?false:true;

        // No google services? Why create?
        if (!suppressGoogleServices)
          this.playServicesClient = new PlayServicesClient();

        // the play services client is not used
        playServicesClient = null;

        // The first tick comes after 1 s and later ones every POLL_INTERVAL_MS; each tick runs
        // timerTask.
        timer = TimerManager.createPeriodicTimer(timerTask, 1000L, LocationTimings.POLL_INTERVAL_MS);
        TimerManager.startAlignedTimer(timer, false);

        // The first request goes out at once: message 2 tries Play Services, and message 3 tries
        // the network provider through the single-update client. currentClient is set right away,
        // so poll ticks and fixes are accepted before the message is handled.
        if (playServicesClient != null)
        {
          handler2.sendMessage(handler2.obtainMessage(2));
          currentClient = playServicesClient;
        }
        else
        {
          handler2.sendMessage(handler2.obtainMessage(3));
          currentClient = defaultClient;
        }
      }
      // Reached only when the enabled state actually changed, so the reporter and listeners hear
      // about every toggle.
      updateLocationStatus();
      new StringBuilder("CURRENT LOCATION CLIENT : ")
           .append(currentClient == null ? "null" : currentClient.toString());
   }

   /**
    * Fresh means location is enabled and the last processed fix came less than FRESHNESS_WINDOW_MS
    * ago on the elapsed-realtime clock, which does not jump when wall time is changed.
    */
   private boolean isLocationFresh()
   {
      synchronized (lock2) {
        return enabled && ((SystemClock.elapsedRealtime() - lastFixTime) <
                          LocationTimings.FRESHNESS_WINDOW_MS);
      }
   }

   private void setState(int state)
   {
      // Listeners hear only about real changes; for example, two fixes that map to the same stored
      // location id cause one notification.
      if (this.state == state)
         return;
      this.state = state;
      synchronized (listeners)
      {
        if (listeners.size() <= 0)
          return;

         for (ListenerCallback listener : listeners)
            ((LocationMonitorListener)listener).onStateChanged();
      }
   }

   /**
    * Returns null when location is disabled or when no fix was processed within the freshness
    * window.
    */
   public final com.velnovel.android.da.common.sdk.entities.Location getCurrentLocation()
   {
      if (isLocationFresh())
         return lastLocation;
      else
         return null;
   }

   @Override
   protected final void processMessage(Message msg)
   {
      new StringBuilder("received msg: ").append(msg.what);
      super.processMessage(msg);


      // The cases chain by sending further messages: 8 chooses a network request (5 or 3), 5 falls
      // back to 7, 7 posts 4 for GPS, and 4 posts 6, which reaches default and ends the chain.
      switch (msg.what)
      {
         case 9:
         {
            // The cached network fix is read only when a client exists, polling is on and no
            // request is in flight.
            boolean requestState  = (currentClient != null)  &&
                                    (timer         != null)  &&
                                    (!currentClient.isActive());

            if (!requestState) break;

            Location location = currentClient.getLastLocation();
            if (location == null) break;

            processLocationChange(location);
            // If the cached fix became the best one, the poll timer is rebuilt with a full
            // POLL_INTERVAL_MS first delay, which pushes the next active request back by one
            // interval.
            if (bestLocation == location && currentClient != null && timer != null) {
              TimerManager.stopTimer(timer);
              TimerManager.removeTimer(timer);
              timer = null;
              timer = TimerManager.createPeriodicTimer(timerTask, LocationTimings.POLL_INTERVAL_MS, LocationTimings.POLL_INTERVAL_MS);
              TimerManager.startAlignedTimer(timer, false);
            }
            new StringBuilder("lastKnownLocation: ").append(location);
            break;
         }

         case 8:
            // Poll ticks are skipped while location is disabled or while the app-ops check reports
            // location as denied for the app.
            if (currentClient == null || AppOpsUtil.getIsAppLocationPermissionDenied(this.getContext())) break;

            // With Play Services present, a tick that finds the provider client current goes to
            // message 5, a network request through currentClient. Otherwise message 3 restarts the
            // network request on the provider client.
            if (currentClient == providerClient && playServicesClient != null)
            {
               handler2.sendMessage(handler2.obtainMessage(5));
            }
            else
            {
               handler2.sendMessage(handler2.obtainMessage(3));
            }
            break;

         // Switches to the provider client: any Play Services request is cancelled, then a network
         // request is made. tryNetwork reports success when a request is already pending, so
         // repeated ticks do not stack requests.
         case 3:
            if ( playServicesClient != null )
               playServicesClient.cancel();

            providerClient.tryNetwork();
            currentClient = providerClient;
            break;

         // Prefers Play Services: the provider request is cancelled, and if there is no Play
         // Services client or its request fails, message 3 falls back to the provider client.
         case 2:
            providerClient.cancel();
            if (playServicesClient == null || (!playServicesClient.tryNetwork()))
               handler2.sendMessage(handler2.obtainMessage(3));
            else
               currentClient = playServicesClient;
            break;

         // Message 7 only forwards to message 4, the GPS attempt.
         case 7:
            super.getHandler().sendMessage(super.getHandler().obtainMessage(4));
            break;

         // Network attempt on the current client; if the network provider is off or the attempt
         // fails, message 7 moves on to GPS.
         case 5:
            if (!providerClient.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                  || (!currentClient.tryNetwork()))
               handler2.sendMessage(handler2.obtainMessage(7));
            break;

         // GPS attempt; if GPS is off or the attempt fails, message 6 is sent and reaches the
         // default case.
         case 4:
            if (!providerClient.isProviderEnabled(LocationManager.GPS_PROVIDER)
                  || (!currentClient.tryGps()))
               handler2.sendMessage(handler2.obtainMessage(6));
            break;

         case 1:
         {
           synchronized(lock2) {

            // -1 is published when there is no acceptable best fix, which returns the state to
            // unavailable.
            int fixId = -1;

            if (bestLocation != null)
            {
              // Coordinates are rounded to 4 arc-second steps before the lookup, so nearby fixes
              // share one stored location.
              LocationFix.Builder builder = new LocationFix.Builder(
                      roundCoordinate(bestLocation.getLatitude()),
                      roundCoordinate(bestLocation.getLongitude()),
                      4);

              builder.accuracy  = bestLocation.getAccuracy();
              builder.time      = bestLocation.getTime();
              builder.provider  = "";
              LocationFix lastFix = builder.build();

              // get the location from the database, or create it if doesn't exist
              com.velnovel.android.da.common.sdk.entities.Location velnovelLocation = persistentStore.fetchLocationByCoordinates(lastFix.getLatitude(), lastFix.getLongitude());
              // A missing location is created. If creating it fails, the error is only logged and
              // the entity is still published.
              if (velnovelLocation == null)
              {
                velnovelLocation = new com.velnovel.android.da.common.sdk.entities.Location(lastFix.getLatitude(), lastFix.getLongitude(), lastFix.precision);
                if (!persistentStore.createLocation(velnovelLocation))
                  com.velnovel.android.da.common.utilities.Log.e("LocationMonitor", "Something went wrong when writing new location to database");
              }
              // Each time, the current fix's accuracy is written onto the entity object, replacing
              // the earlier value.
              velnovelLocation.setAccuracy((float)(double)lastFix.accuracy);
              lastLocation = velnovelLocation;
              fixId = velnovelLocation.getId();
           }
           setState(fixId);
           break;
         }
         }

         case 1001:
            // Message 1001 handles the next queued receiver intent from the base monitor.
            processReceiverIntent(getNextReceiverIntent());
            break;

         default:
            break;
       }
   }

   @Override
   public void processReceiverIntent(Intent intent)
   {
      new StringBuilder("processReceiverIntent. intent: ").append(intent);

      // Only provider-change broadcasts are expected; any other type is logged as a warning.
      IntentTypeEnum ite = IntentTypeEnum.fromAction(intent.getAction());
      switch (ite)
      {
         case LocationProviderChanged:
            updateLocationStatus();
            break;
         default:
            Log.w("LocationMonitor", Log.format("Unexpected intent type: %s", ite.name()));
      }
   }

   public final void updateLocationStatus()
   {
      final LocationManager manager
                     = (LocationManager) this.getContext().getSystemService(Context.LOCATION_SERVICE);

      // Location counts as on only if map_location equals 1, the GPS or network provider is
      // enabled, and the app-ops check does not report the app's location as denied.
      boolean isPersistentContextLocationOn = (getEngine().
                                          getPersistentStoreManager().
                                          fetchPersistentContextAsInt("map_location",
                                          1) == 1);

      boolean isLocationProviderAvailable = (manager != null) &&
                                            ((manager.isProviderEnabled(LocationManager.GPS_PROVIDER)     ||
                                             (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))));
      boolean isAppLocationPermissionGranted = !AppOpsUtil.getIsAppLocationPermissionDenied(
                                                                          this.getContext());
      boolean locationOn = isAppLocationPermissionGranted && isLocationProviderAvailable && isPersistentContextLocationOn;
      CheckInReasonEnum checInReasonEnum = (locationOn) ? CheckInReasonEnum.LocationOn : CheckInReasonEnum.LocationOff;
      // A meta-state check-in is scheduled on every call, whether or not the status changed.
      getEngine().getReporter().scheduleMetaStateCheckIn(checInReasonEnum);

      synchronized (listeners)
      {
         if (listeners.size() <= 0)
            return;

         for (ListenerCallback listener : listeners)
            ((LocationMonitorListener) listener).onProviderStatusChanged(locationOn);
      }
   }

   /**
    * Round a coordinate down to a multiple of 4 arc seconds.
    */
   private static double roundCoordinate(double coordinate)
   {
      // The int cast truncates toward zero. For 10.0005°: 36001.8″ / 4 = 9000.45, cast to 9000,
      // times 4 gives 36000″, which is 10.0°. For -10.0005° the result is -10.0, so negative
      // values move up.
      int quartersSec = (int) ((coordinate * 3600.0) / 4.0);
      return (quartersSec * 4) / 3600.0;
   }

   /**
    * Process a location fix notification. The fix will be compared against the
    * "current best fix"; if it is better, or comes from the same provider and
    * is more than 120 m away, it will update the "current best fix".
    *
    * @param location The updated location
    */
   final void processLocationChange(Location location)
   {
      new StringBuilder("processLocationChange: location = ").append(location);

      boolean isBetter = true;

      synchronized (lock2)
      {
         // Got a location after stop()? Outta here.
         if (currentClient == null)
            return;

         // without a current best fix any fix is better
         if (bestLocation != null)
         {
           if (location == null) isBetter = false;
           else
           {
             new StringBuilder("location.getTime(): ").append(location.getTime())
                   .append(". currentBestLocation.getTime()").append(bestLocation.getTime());

             // Age difference in milliseconds. On API 16 and below it comes from wall-clock fix
             // times; above that, from the elapsed-realtime nanoseconds divided by 1,000,000.
             long timeDelta  = Build.VERSION.SDK_INT <= 16? (location.getTime() - bestLocation.getTime()):
                                   ((location.getElapsedRealtimeNanos() - bestLocation.getElapsedRealtimeNanos())/1000000);

             // outside the window of up to two minutes newer
             boolean isOutsideTimeWindow = timeDelta > 120000L;
             boolean isNewer = timeDelta > 0;

             // Accuracy is a radius in metres, so a delta of zero or less means the new fix is at
             // least as accurate. The cast truncates: 80.6 m against 80.2 m gives 0, which counts
             // as more accurate.
             int accuracyDelta = (int) (location.getAccuracy() - bestLocation.getAccuracy());
             boolean isMoreAccurate = accuracyDelta <= 0;
             boolean isFromOtherProvider = !sameProvider(location.getProvider(),
                     bestLocation.getProvider());

             // A fix more than two minutes newer is taken outright.
             isBetter = isOutsideTimeWindow || (isNewer && (isFromOtherProvider || isMoreAccurate));
           }
         }

         // Example: best fix 80 m, new fix 30 s newer at 50 m; it is newer and more accurate, so
         // it is taken. A fix that is not better is still taken when it comes from the same
         // provider and lies more than 120 m away. A null best fix always makes isBetter true, so
         // bestLocation is not null in the second test.
         if (isBetter || (sameProvider(location.getProvider(), bestLocation.getProvider())
            && location.distanceTo(bestLocation) > 120.0F))
         {
            // if we aren't using a fine enough update, call for one.
            if ((location.getAccuracy() > 120.0F) &&
                  (currentClient.getCallback() != AccuracyLevel.HIGH_ACCURACY))
            {
               // For a coarse fix over 120 m while the client is not already at high accuracy,
               // message 4 asks for GPS.
               handler2.sendMessage(handler2.obtainMessage(4));
            }

            // A fix of 120 m or worse is not kept, so bestLocation becomes null and message 1 then
            // publishes state -1.
            bestLocation =
                  (location.getAccuracy() < 120.0F) ? location : null;
            handler2.sendMessage(handler2.obtainMessage(1));
         }

         // Every processed fix renews freshness, whether or not it was accepted, as long as a
         // client is current.
         lastFixTime = SystemClock.elapsedRealtime();
      }
   }

   private static boolean sameProvider(String provider1, String provider2)
   {
      // Null-safe comparison; two null providers count as the same.
      return provider1 == null ? provider2 == null : provider1.equals(provider2);
   }

   private final PlanModeHandler planModeListener = new PlanModeHandler()
   {
      @Override
      public void start() {
      }

      @Override
      public void stop() {
      }

      @Override
      public final void onPlanModeChanged(PlanModeTypeEnum mode)
      {
         // Only the switch to Mobile plan mode matters; it triggers message 9, which reads the
         // cached network fix.
         if (mode == PlanModeTypeEnum.Mobile)
            LocationMonitor.this.sendEmptyMessage(9);
      }
   };
}
