package com.velnovel.android.da.service.engine.manager.angelFish;

import android.content.Context;
import android.os.Message;
import android.os.RemoteException;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanMatcherRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanMatcherResponse;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.service.engine.EngineComponent;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.enums.SystemEventType;
import com.velnovel.android.da.service.engine.common.interfaces.IAngelFishManager;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.IManager;
import com.velnovel.android.da.service.engine.common.interfaces.IPlansUpdateCallback;
import com.velnovel.android.da.service.engine.common.interfaces.IServerResponse;
import com.velnovel.android.da.service.engine.common.interfaces.ITimer;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.common.listener.EventListenerCollection;
import com.velnovel.android.da.service.engine.common.listener.ManagerListener;
import com.velnovel.android.da.service.engine.manager.angelFish.planRecommender.Handlers.PlanDetailsHandler;
import com.velnovel.android.da.service.engine.manager.angelFish.planRecommender.Handlers.PlansHandler;
import com.velnovel.android.da.service.engine.manager.angelFish.planRecommender.Handlers.RegionsHandler;
import com.velnovel.android.da.service.engine.manager.notification.NotificationManager;
import com.velnovel.android.da.service.engine.manager.timer.MessageTask;
import com.velnovel.android.da.service.engine.manager.timer.TimerManager;
import com.velnovel.android.da.service.engine.monitor.location.LocationMonitor;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextListener;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateListener;
import com.velnovel.android.da.service.engine.monitor.systemtime.SystemTimeMonitor;
import com.velnovel.android.da.service.engine.monitor.systemtime.TimeChangeObserver;
import com.velnovel.android.da.service.provider.PlanRecommenderController;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Angel Fish Manager is in charge of receiving data plan recommendations from a remote server component
 */
public class AngelFishManager
        extends EngineComponent
        implements IAngelFishManager, IManager {

    /**
     * Log tag
     */
    private static final String TAG = "AngelFishManager";

    /**
     * PersistentStore
     */
    private IPersistentStore persistentStore;

    /**
     * Notification Area Manager
     */
    private NotificationManager notificationAreaManager;

    /**
     * Planrecommender controller
     */
    private PlanRecommenderController planRecommenderController;

    /**
     * Network Context Monitor
     */
    private NetworkContextMonitor networkContextMonitor;

    /**
     * Location Monitor
     */
    private LocationMonitor locationMonitor;

    /**
     * Instance
     */
    private static volatile AngelFishManager instance;

    /**
     * Registered manager listeners
     */
    private EventListenerCollection<ManagerListener> listenerRegistry;

    /**
     * Force flag passed along to the plan and region handlers. Note: Public is intended
     */
    public boolean forceUpdate = false;

    /**
     * Subscriber in use
     */
    private MobileSubscriber subscriber;

    /**
     * Plans handler
     */
    private PlansHandler plansHandler;

    /**
     * Plan details handler
     */
    private PlanDetailsHandler planDetailsHandler;

    /**
     * Regions handler
     */
    private RegionsHandler regionsHandler;

    /**
     * Last time we checked for plan updates
     */
    private long lastCheckForUpdateTime;

    /**
     * Last time we showed a biweekly plan matcher notification
     */
    private long lastBiWeeklyNotificationTime;

    /**
     * Time when hour rollover was last checked
     */
    private long lastHourRolloverTime;

    /**
     * Plan Matcher status
     */
    private Boolean isPlanMatcherAvailable;

    /**
     * Hourly recurring timer
     */
    private ITimer timer;

    /**
     * The task for the timer above
     */
    private MessageTask recurringTimer;

    /**
     * If this callback is triggered, notify our registered callbacks that something changed -
     * most probably the system time
     */
    private TimeChangeObserver systemTimeListener = new TimeChangeObserver() {
        // Posts message 1 instead of acting here, so the work runs on the handler thread;
        // processMessage then ignores shifts of 60 seconds or less.
        @Override
        public final void onTimeChanged() {
            //The time was changed, let's UPC check
            sendEmptyMessage(1);
        }

        // Message 2 always refreshes the plan matcher state; unlike a time change, there is no
        // size threshold.
        @Override
        public final void onTimeZoneChanged() {
            //The time zone was changed, let's UPC check
            sendEmptyMessage(2);
        }
    };

    /**
     * Screen state listener
     */
    private ScreenStateListener screenStateListener = new ScreenStateListener() {
        // Message 4 leads to checkForPlanUpdates(false), so the last update timestamps still
        // decide whether anything is fetched.
        @Override
        public final void onScreenOn() {
            // Let's see if we should upc
            sendEmptyMessage(4);
        }

        @Override
        public final void onScreenOff() {
            // Nothing
        }
    };

    /**
     * Network context listener
     */
    private NetworkContextListener networkContextListener = new NetworkContextListener() {
        @Override
        public void onNetworkContextChanged() {

        }

        @Override
        public void onTetherStateChanged() {

        }

        @Override
        public void onSimChanged(boolean isNewSim) {
            // Runs on whichever thread delivers the callback, for both a new and a changed SIM,
            // and reads the persistent store directly.
            checkSubscriberChange();
        }
    };

    /**
     * Returns the singleton instance of this class
     *
     * @return Instance of AngelFishManager
     */
    public static AngelFishManager getInstance() {
        // The lock is taken only while instance is still null, so later calls return without
        // synchronizing.
        if (instance == null) {
            synchronized (AngelFishManager.class) {
                if (instance == null) {
                    instance = new AngelFishManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private constructor; use getInstance()
     */
    private AngelFishManager() {
        // The registry is built once per instance, not in start(), so listeners registered before
        // start() stay across stop() and start().
        listenerRegistry = new EventListenerCollection<ManagerListener>();
    }

    /**
     * Starts this Engine Component
     */
    @Override
    public void start(IEngine parentEngine) {
        super.start(parentEngine);
        // A fresh controller is made on every start(); refreshPlanMatcherState and
        // checkForPlanUpdates rely on it being set before checkSubscriberChange runs below.
        this.planRecommenderController = new PlanRecommenderController(this);

        persistentStore = parentEngine.getPersistentStoreManager();
        networkContextMonitor = (NetworkContextMonitor) parentEngine.getMonitor(MonitorType.NetworkContextMonitor);
        notificationAreaManager = parentEngine.getNotificationAreaManager();
        locationMonitor = (LocationMonitor) parentEngine.getMonitor(MonitorType.LocationMonitor);

        // Handlers exist only between start() and stop(); the runnables queued by the send*Request
        // methods dereference them on the handler thread.
        plansHandler = new PlansHandler(this);
        planDetailsHandler = new PlanDetailsHandler(this);
        regionsHandler = new RegionsHandler(this);

        // Get the last check for update time from the persistent store
        IPersistentStore persistentStore = getPersistentStore();
        // The stored value is read only while the in-memory field is 0, so a restart within the
        // same process keeps the time already held.
        this.lastCheckForUpdateTime = (
                this.lastCheckForUpdateTime == 0L
                        ? persistentStore.fetchPersistentContextAsLong("last_check_for_update_time", 0)
                        : this.lastCheckForUpdateTime
        );
        // Nothing stored yet: the current time is saved so later starts read a nonzero value
        // instead of 0.
        if (this.lastCheckForUpdateTime == 0L) {
            long currentTime = System.currentTimeMillis();
            persistentStore.updatePersistentContext("last_check_for_update_time", String.valueOf(currentTime));
            this.lastCheckForUpdateTime = currentTime;
        }

        // On the very first run this also saves the current time, so the first biweekly
        // notification waits a full fourteen days from now.
        this.lastBiWeeklyNotificationTime = getLastBiWeeklyNotificationTime();

        this.lastHourRolloverTime = 0;

        // Set up the heartbeat timer; it posts message 3 to our handler
        recurringTimer = new MessageTask(getHandler(), 3);
        getEngine().getTimerManager();
        // The first tick lands after a random delay of Util.randInt(0, 3600) seconds, for example
        // 900 s becomes 900,000 ms, then repeats every 3,600,000 ms (one hour).
        timer = TimerManager.createPeriodicTimer(recurringTimer,
                TimeUnit.SECONDS.toMillis(Util.randInt(0, 3600)),
                3600000L);
        getEngine().getTimerManager();
        TimerManager.startTimer(timer, timer.getInitialDelay());

        // Set up system time listener so we can detect time changes while this Manager is running
        super.setMonitorListener(MonitorType.SystemTimeMonitor, systemTimeListener, true);
        // Listeners are attached only after the handlers and timer exist, since their callbacks
        // post messages or call checkSubscriberChange.
        super.setMonitorListener(MonitorType.NetworkContextMonitor, networkContextListener, true);
        super.setMonitorListener(MonitorType.ScreenStateMonitor, screenStateListener, true);

        // Check if the subscriber has changed since we've been last running
        checkSubscriberChange();
    }

    @Override
    public void stop() {
        // Waits via super.stopAndWait() before clearing the handlers and monitors that queued work
        // would use.
        super.stopAndWait();

        this.plansHandler = null;
        this.planDetailsHandler = null;
        this.regionsHandler = null;

        super.setMonitorListener(MonitorType.SystemTimeMonitor, systemTimeListener, false);
        super.setMonitorListener(MonitorType.NetworkContextMonitor, networkContextListener, false);
        super.setMonitorListener(MonitorType.ScreenStateMonitor, screenStateListener, false);

        this.locationMonitor = null;
        this.networkContextMonitor = null;
        this.persistentStore = null;
        this.lastHourRolloverTime = 0;

        super.stop();
    }

    @Override
    public final void stopAndWait()
    {
        super.stopAndWait();
    }

    @Override
    public void sendPlansFetchRequest(boolean forceNewFetch, ICallback callback) {
        // The callback is replaced on every call, so only the latest caller receives
        // notifyPlanMatcherResponse results, including those sent by syncAvailablePlanIds and
        // finishPlanUpdate.
        this.callback = callback;
        AvailableRegion defaultRegion = persistentStore.fetchDefaultRegion();
        // With no default region stored, an empty region code is sent.
        String regionCode = (defaultRegion == null ? "" : defaultRegion.getRegionCode());
        sendPlanRequest(regionCode, forceNewFetch, new IServerResponse() {
            @Override
            public final void onResponse(ServerResponseCodeEnum responseCode) {
                Log.d(TAG, "responseCode: " + responseCode);

                PlanMatcherResponse response = new PlanMatcherResponse(PlanMatcherRequestTypeEnum.SendPlansRequest);
                response.setWasSuccessful(responseCode == ServerResponseCodeEnum.Ok);
                response.setServerResponseCode(responseCode);
                notifyPlanMatcherResponse(response);
            }
        });
    }

    @Override
    public void sendPlanDetailsRequest(final List<String> planIds, final IServerResponse rl) {
        runOnHandler(new Runnable() {
            @Override
            public final void run() {
                // A false return means the request was not made; rl must be non-null because
                // BadRequest is then reported to it on the handler thread.
                if (!planDetailsHandler.fetchAvailablePlanDetails(planIds, rl))
                {
                    rl.onResponse(ServerResponseCodeEnum.BadRequest);
                }
            }
        });
    }

    @Override
    public void sendPlanRequest(String regionCode, boolean forceNewFetch, IServerResponse r1) {
        sendPlanRequest(regionCode, forceNewFetch, r1, null);
    }

    @Override
    public void sendPlanRequest(
            final String regionCode,
            final boolean forceNewFetch,
            final IServerResponse rl,
            final IPlansUpdateCallback callback) {
        // Run the request on the handler thread
        runOnHandler(new Runnable() {
            @Override
            public final void run() {
                // networkCountryIso is read when the runnable runs, while regionCode and
                // forceNewFetch are captured at call time.
                if (!plansHandler.fetchAvailablePlanIds(
                        networkContextMonitor.getNetworkCountryIso(),
                        regionCode,
                        forceNewFetch,
                        rl,
                        callback,
                        forceUpdate))
                {
                    rl.onResponse(ServerResponseCodeEnum.BadRequest);
                }
            }
        });
    }


    @Override
    public void sendRegionsRequest(final IServerResponse rl) {

        // Subscriber, location and phone number are captured on the caller's thread before
        // posting, so the handler uses the values as of this call; the subscriber field is
        // overwritten as a side effect.
        subscriber = networkContextMonitor.mobileSubscriber;
        final MobileSubscriber mobileSubscriber = subscriber;
        final Location currentLocation = locationMonitor.getCurrentLocation();
        final String phoneNumber = networkContextMonitor.getPhoneNumber();

        runOnHandler(new Runnable() {
            @Override
            public final void run() {
                // Finding the area code
                String areaCode = "";
                // See if the phone number is available here
                if (!StringUtil.isEmpty(phoneNumber)) {
                    // Parse the phone number
                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                    try {
                        // The network country ISO is the default region for numbers written
                        // without an international prefix; if parsing fails, areaCode stays empty
                        // and the regions fetch still goes ahead.
                        areaCode = Util.getAreaCodeForNumber(phoneNumberUtil.parse(phoneNumber, networkContextMonitor.getNetworkCountryIso().toUpperCase(Locale.US)));
                    } catch (NumberParseException e) {
                        Log.e(TAG, String.format("Error while parsing number %s", phoneNumber));
                    }
                }
                // forceUpdate is read when the runnable runs, not when the request was made.
                if (!regionsHandler.fetchAvailableRegions(mobileSubscriber, areaCode, currentLocation, rl, forceUpdate))
                {
                    rl.onResponse(ServerResponseCodeEnum.BadRequest);
                }
            }
        });
    }

    @Override
    public IEngine getEngine() {
        return super.getEngine();
    }

    /**
     * Hour has just rolled over; nothing to do here. Overrides super's method
     */
    @Override
    public void processHourRollover() {
    }

    /**
     * Handle messages we receive
     *
     * @param message Message
     */
    @Override
    public final void processMessage(Message message) {
        // The superclass handles the message first; every code below is still processed
        // afterwards.
        super.processMessage(message);
        switch (message.what) {
            case 1:
                // Time changed: only act if the change has been significant (more than 60 seconds)
                getEngine().getMonitor(MonitorType.SystemTimeMonitor);
                long systemTimeDelta = SystemTimeMonitor.getLastTimeChangeDelta();
                // Only a delta above 60,000 ms refreshes the state; zero or negative deltas do
                // not.
                if (systemTimeDelta > TimeUnit.SECONDS.toMillis(60)) {
                    refreshPlanMatcherState();
                }
                break;

            case 2:
                // Time zone changed
                refreshPlanMatcherState();
                break;

            case 3:
                // Hourly timer
                checkForPlanUpdates(false);
                break;

            case 4:
                // Screen turned on
                checkForPlanUpdates(false);
                break;

            case 2006:
                // Message 2006 is the only path that checks for plans while ignoring the last
                // update timestamps.
                checkForPlanUpdates(true);
                break;

            default:
                // Unknown message codes are logged and dropped.
                Log.e(TAG, "We shouldn't be here! Received message: " + message.what);
        }
    }

    /**
     * Check for new plans and new plan prices
     *
     * @param disregardLastUpdateTimestamps Whether to ignore the last update timestamps
     */
    private void checkForPlanUpdates(boolean disregardLastUpdateTimestamps) {

        if (!getEngine().shouldEnablePlanMatcher()) {
            // Plan Matcher is not enabled in this device, so there's no point in checking for updates
            return;
        }

        // New plans are checked before prices, so price updates run against the plan set as just
        // refreshed.
        this.planRecommenderController.checkForNewPlansIfNecessary(disregardLastUpdateTimestamps);
        this.planRecommenderController.updatePlanPricesIfNecessary();
    }

    /**
     * Fire a notification that plan matcher is ready
     */
    @Override
    public void firePlanMatcherReadyNotificationIfNecessary(boolean disregardNotificationFrequency) {
        boolean isPlanMatcherAvailable = persistentStore.fetchPersistentContextAsBoolean(
                "plan_recommendation_available", false
        );
        boolean hasUserBeenNotified = persistentStore.fetchPersistentContextAsBoolean(
                "plan_matcher_ready_notified", false
        );

        // See if we are ready to show this notification
        if ((isPlanMatcherAvailable && !hasUserBeenNotified) || disregardNotificationFrequency) {

            // Check if plan matcher notifications are enabled
            boolean arePlanMatcherNotificationsEnabled = persistentStore.fetchPersistentContextAsBoolean(
                    "plan_matcher_notification_enabled",
                    true
            );
            if (arePlanMatcherNotificationsEnabled || disregardNotificationFrequency) {
                // A value of 0 or less means the recommendation is ready today or overdue.
                if (this.planRecommenderController.calculateDaysBeforeReady(new Date()) <= 0
                        || disregardNotificationFrequency) {
                    // Fire the notification
                    notificationAreaManager.submitNotification2(SystemEventType.PlanMatcherReady);

                    // Update the persistent store
                    persistentStore.updatePersistentContext("plan_matcher_ready_notified", "true");

                    // Update the last notification time for biweekly notifications
                    setLastBiWeeklyNotificationTime(System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Potentially fires an every-2-weeks notification for Plan Matcher, checking how much time
     * has elapsed since the last such notification.
     */
    @Override
    public void firePlanMatcherBiWeeklyNotificationIfNecessary(boolean bypassFrequencyEnforcement) {
        boolean isPlamMatcherAvailable = persistentStore.fetchPersistentContextAsBoolean(
                "plan_recommendation_available", false);

        // Check if plan matcher notifications are enabled
        boolean arePlanMatcherNotificationsEnabled = persistentStore.fetchPersistentContextAsBoolean(
                "plan_matcher_notification_enabled", true
        );

        // Check if we've been notified at least once
        boolean hasUserBeenNotified = persistentStore.fetchPersistentContextAsBoolean(
                "plan_matcher_ready_notified",
                false
        );

        // The biweekly notification requires the ready notification to have been shown at least
        // once, unless enforcement is bypassed.
        if ((isPlamMatcherAvailable && arePlanMatcherNotificationsEnabled && hasUserBeenNotified)
                || bypassFrequencyEnforcement) {
            long now = System.currentTimeMillis();

            // Big fat check: has enough time elapsed?
            long timeElapsedSinceLastNotification = now - getLastBiWeeklyNotificationTime();
            // 1,209,600,000 ms = 14 × 24 × 3600 × 1000, fourteen days. A negative elapsed time,
            // meaning the stored time lies in the future after a clock change, fires at once and
            // stores the new time.
            if (timeElapsedSinceLastNotification > 1209600000L
                    || timeElapsedSinceLastNotification < 0
                    || bypassFrequencyEnforcement) {
                notificationAreaManager.submitNotification2(SystemEventType.PlanMatcherBiWeekly);
                setLastBiWeeklyNotificationTime(now);
            }
        }
    }

    @Override
    public Context getContext() {
        return getEngine().getContext();
    }

    @Override
    public IPersistentStore getPersistentStore() {
        return getEngine().getPersistentStoreManager();
    }

    /**
     * Creates or updates an available plan entry in the persistent store
     *
     * @param plan Plan to create or update
     * @return NULL upon error, plan upon success
     */
    @Override
    public AvailablePlan createOrUpdatePersistentStoreRecord(AvailablePlan plan) {
        IPersistentStore persistentStore = getPersistentStore();
        boolean success;
        // Matched by plan ID; both branches copy the same eight fields, so fields not copied here,
        // such as order, keep their stored values on update. Returns null when the store reports
        // failure.
        AvailablePlan record = persistentStore.fetchAvailablePlanByPlanId(plan.getPlanId());
        if (record == null) {
            record = new AvailablePlan();
            record.setMobileSubscriber(plan.getMobileSubscriber());
            record.setPlan(plan.getPlan());
            record.setPlanId(plan.getPlanId());
            record.setTimeStamp(plan.getTimeStamp());
            record.setCarrierName(plan.getCarrierName());
            record.setIsValid(plan.getIsValid());
            record.setCarrierLogo(plan.getCarrierLogo());
            record.setDeviceCount(plan.getDeviceCount());

            success = persistentStore.createAvailablePlan(record);
        } else {
            record.setMobileSubscriber(plan.getMobileSubscriber());
            record.setPlan(plan.getPlan());
            record.setPlanId(plan.getPlanId());
            record.setTimeStamp(plan.getTimeStamp());
            record.setCarrierName(plan.getCarrierName());
            record.setIsValid(plan.getIsValid());
            record.setCarrierLogo(plan.getCarrierLogo());
            record.setDeviceCount(plan.getDeviceCount());

            success = persistentStore.updateAvailablePlan(record);
        }
        return (success ? record : null);
    }


    /**
     * Create the region stuff
     *
     * @param r Region in question
     * @return NULL upon error, region upon success
     */
    @Override
    public AvailableRegion createOrUpdatePersistentStoreRecord(AvailableRegion r) {
        IPersistentStore persistentStore = getPersistentStore();

        // There won't really be any updates for regions. We'll just create them.
        AvailableRegion record = new AvailableRegion();
        record.setRegionCode(r.getRegionCode());
        record.setName(r.getName());
        Boolean success = (persistentStore.createAvailableRegion(record));
        return (success ? record : null);
    }

    /**
     * Sync available plans in the persistent store with the list of plan ID's passed to this
     * function
     *
     * @param availablePlanIds List of plan ID's in the persistent store
     */
    @Override
    public void syncAvailablePlanIds(List<String> availablePlanIds, IPlansUpdateCallback planUpdateCallback) {
        // availablePlanIds is changed in place (known IDs are removed), so callers must pass a
        // mutable list they do not need afterwards.
        IPersistentStore persistentStore = getPersistentStore();
        boolean undeletedPlan = false;

        List<AvailablePlan> availablePlans = persistentStore.fetchAllAvailablePlans();
        if (availablePlans == null || availablePlans.isEmpty()) {
            // Apparently the current mobile subscriber doesn't have any plans stored for her.
            // Create a dummy representation of her current plan and move on
            AvailablePlan myPlan = planRecommenderController.createMyPlanAsAvailablePlan();
            myPlan.setOrder(1);
            planRecommenderController.updateMyPlan(myPlan);
            getPersistentStore().updateAvailablePlan(myPlan);
        } else {
            // Run through the plans in the persistent store and delete all entries that are
            // not in availablePlanIds. For now, skip "my plan"
            Map<String, AvailablePlan> activePlanMap = new HashMap<String, AvailablePlan>();
            for (AvailablePlan p : availablePlans) {
                // "My plan" is left out of the map, so it is never deleted and never removed from
                // the incoming IDs.
                if (!p.getIsMyPlan()) {
                    // Active plan
                    activePlanMap.put(p.getPlanId(), p);
                }
            }

            List<String> keysToKill = new ArrayList<String>();
            keysToKill.addAll(activePlanMap.keySet());
            keysToKill.removeAll(availablePlanIds);
            for (String key : keysToKill) {
                AvailablePlan p = activePlanMap.get(key);
                persistentStore.removeAvailablePlan(p);

                // Remember that a plan was deleted, so the plan order gets updated
                undeletedPlan = true;
            }

            // Remove the Ids of all plans we already store from availablePlanIds, so we
            // don't download details for plans we already know about

            keysToKill.clear();
            keysToKill.addAll(activePlanMap.keySet());
            availablePlanIds.removeAll(keysToKill);
        }


        PlanMatcherResponse response = new PlanMatcherResponse(PlanMatcherRequestTypeEnum.SendPlanDetailsRequest);

        // An empty list is reported as NotFound with wasSuccessful true. The plan order is
        // recomputed only on this path; when IDs remain, the batch path updates prices instead.
        if (availablePlanIds.isEmpty()) {
            // No plan IDs came in. Nothing to see here, people
            response.setServerResponseCode(ServerResponseCodeEnum.NotFound);
            response.setWasSuccessful(true);
            notifyPlansUpdateComplete(planUpdateCallback, false);
            notifyPlanMatcherResponse(response);

            // handle a deleted plan after the update.
            if (undeletedPlan) {
                PlanMatcherResponse deletedPlanResponse = new PlanMatcherResponse(
                        PlanMatcherRequestTypeEnum.UpdatePlanOrderRequest);
                deletedPlanResponse.setServerResponseCode(ServerResponseCodeEnum.Unknown);
                boolean updatePlanStatus = planRecommenderController.updatePlanOrder();
                deletedPlanResponse.setWasSuccessful(updatePlanStatus);
                notifyPlanMatcherResponse(deletedPlanResponse);
            }

            return;
        }

        // Trigger requests for each of the details
        fetchPlanDetailsInBatches(availablePlanIds, 0, 100, response, planUpdateCallback);
    }

    /**
     * Fetch plan details in batches. This method works recursively
     *
     * @param availablePlanIds            List of plan ID's
     * @param firstIndex                  First index to consider
     * @param maxNumberOfPlansInEachBatch Max number of plans in each batch
     * @param originalResponse            This is pre-set by syncAvailablePlanIds, except the
     *                                    result code is set in this method
     * @param planUpdateCallback          Callback to notify when it's done
     */
      private void fetchPlanDetailsInBatches(
              final List<String> availablePlanIds,
              final int firstIndex,
              final int maxNumberOfPlansInEachBatch,
              final PlanMatcherResponse originalResponse,
              final IPlansUpdateCallback planUpdateCallback) {

        // Beyond the end of the list: all batches have succeeded
        if (firstIndex >= availablePlanIds.size()) {
            // Example with 250 IDs: batches [0,100), [100,200) and [200,250) are sent, then
            // firstIndex 300 exceeds 250 and the update finishes as Ok.
            finishPlanUpdate(ServerResponseCodeEnum.Ok, originalResponse, planUpdateCallback);
            return;
        }

        // Set the end Index
        int endIndex = Math.min(firstIndex + maxNumberOfPlansInEachBatch, availablePlanIds.size());

        // subList is a view backed by availablePlanIds, so the list must not be structurally
        // changed while batches are pending.
        List<String> _availablePlanIds = availablePlanIds.subList(firstIndex, endIndex);
        IServerResponse iServerResponse = new IServerResponse() {
            @Override
            public final void onResponse(ServerResponseCodeEnum responseCode) {
                // Each batch starts only after the previous one answered Ok; the first non-Ok code
                // stops the chain and is reported as the overall result.
                if (responseCode == ServerResponseCodeEnum.Ok) {
                    // This was a success. Proceed to the next batch if necessary
                    fetchPlanDetailsInBatches(
                            availablePlanIds,
                            firstIndex + maxNumberOfPlansInEachBatch,
                            maxNumberOfPlansInEachBatch,
                            originalResponse,
                            planUpdateCallback);
                }
                else
                {
                    // This batch has failed
                    finishPlanUpdate(responseCode, originalResponse, planUpdateCallback);
                }
            }
        };

        // Send the request
        sendPlanDetailsRequest(_availablePlanIds, iServerResponse);
    }

    /**
     * Finished fetching plan details
     *
     * @param responseCode     Code
     * @param previousResponse The original response
     * @param callback              Original callback
     */
    private void finishPlanUpdate(
            ServerResponseCodeEnum responseCode,
            PlanMatcherResponse previousResponse,
            IPlansUpdateCallback callback) {
        // The response built in syncAvailablePlanIds is reused and carries the final outcome of
        // all batches.
        previousResponse.setServerResponseCode(responseCode);
        previousResponse.setWasSuccessful(responseCode == ServerResponseCodeEnum.Ok);
        notifyPlanMatcherResponse(previousResponse);

        // Plan prices are recalculated only after every batch succeeded; on failure only the
        // callback is told.
        if (responseCode == ServerResponseCodeEnum.Ok) {
            // Everything successful
            notifyPlansUpdateComplete(callback, true);

            // Update the plan prices
            PlanMatcherResponse planOrderResponse = new PlanMatcherResponse(
                    PlanMatcherRequestTypeEnum.UpdatePlanPricesRequest);
            planOrderResponse.setServerResponseCode(ServerResponseCodeEnum.Unknown);
            boolean updatePlanPricesStatus = planRecommenderController.updatePlanPrices();
            planOrderResponse.setWasSuccessful(updatePlanPricesStatus);
            notifyPlanMatcherResponse(planOrderResponse);
        } else {
            notifyPlansUpdateComplete(callback, false);
        }
    }

    /**
     * Wipe all available region records in the persistent store
     */
    @Override
    public void wipeAvailableRegionRecords() {
        getPersistentStore().wipeAvailableRegions();
    }

    @Override
    public void registerListener(ManagerListener listener) {
        listenerRegistry.addListener(listener);
    }

    @Override
    public void unregisterListener(ManagerListener listener) {
        listenerRegistry.removeListener(listener);
    }


    @Override
    public PlanRecommenderController getPlanRecommenderController() {
        return this.planRecommenderController;
    }

    public final void notifyPlanMatcherResponse(PlanMatcherResponse response) {
        try {
            // Does nothing until sendPlansFetchRequest has set a callback; a RemoteException is
            // logged and not rethrown.
            if (this.callback != null) {
                this.callback.onPlanMatcherResponse(response);
            }
        } catch (RemoteException e) {
            Log.e(TAG, Log.format("Error responding to PlansRequester [%s]", e.getMessage()));
        }
    }

    private ICallback callback;

    /**
     * Notify callback plans update is complete
     *
     * @param planUpdateCallback Callback
     * @param success            Was the update successful?
     */
    private static void notifyPlansUpdateComplete(IPlansUpdateCallback planUpdateCallback, boolean success) {
        // A null callback is allowed and skipped.
        if (planUpdateCallback != null) {
            planUpdateCallback.onPlansUpdateComplete(success);
        }
    }

    /**
     * Get the last bi-weekly notification time
     *
     * @return Last notification time
     */
    private long getLastBiWeeklyNotificationTime() {
        IPersistentStore persistentStore = getPersistentStore();
        // Same pattern as lastCheckForUpdateTime: the store is read only while the field is 0.
        this.lastBiWeeklyNotificationTime = (
                this.lastBiWeeklyNotificationTime == 0L
                        ? persistentStore.fetchPersistentContextAsLong("last_plan_matcher_biweekly_notification_time",
                        0)
                        : this.lastBiWeeklyNotificationTime
        );
        // The first call saves the current time, so the fourteen-day biweekly interval is counted
        // from here.
        if (this.lastBiWeeklyNotificationTime == 0L) {
            // The user hasn't been notified for the bi-weekly notification yet.
            // Update this field and proceed
            long currentTime = System.currentTimeMillis();
            persistentStore.updatePersistentContext(
                    "last_plan_matcher_biweekly_notification_time",
                    String.valueOf(currentTime)
            );
            this.lastBiWeeklyNotificationTime = currentTime;
        }
        return this.lastBiWeeklyNotificationTime;
    }

    /**
     * Update the last bi-weekly notification time
     *
     * @param time New time to use
     */
    private void setLastBiWeeklyNotificationTime(long time) {
        IPersistentStore persistentStore = getPersistentStore();
        persistentStore.updatePersistentContext(
                "last_plan_matcher_biweekly_notification_time",
                String.valueOf(time)
        );
        this.lastBiWeeklyNotificationTime = time;
    }

    /**
     * Run a Runnable on the handler, to ensure we're on the correct thread
     *
     * @param runnable Runnable
     */
    private void runOnHandler(Runnable runnable) {
        // On the worker thread the runnable runs inline and finishes before this method returns;
        // from any other thread it is posted and runs later.
        if (Thread.currentThread() != workerThread) {
            getHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Update all the classes and variables within the plan matcher state. This can be called if
     * system time is modified, the time zone is changed etc
     */
    public final void refreshPlanMatcherState() {
        // Clearing the controller's last update timestamps lets the next checkForPlanUpdates run
        // without waiting; the controller must already exist.
        planRecommenderController.resetLastUpdateTimestamps();
        planRecommenderController.recalculateTimeZoneOffset();
        lastHourRolloverTime = 0;
    }

    /**
     * Check if we need to update the subscriber stuff
     */
    private void checkSubscriberChange() {
        String lastKnownSubscriberId = persistentStore.fetchPersistentContextAsString("last_known_subscriber_id", null);
        MobileSubscriber am = this.persistentStore.fetchCurrentMobileSubscriberForAvailablePlans();
        Log.d(TAG, String.format(Locale.US,
                "Last known subscriber: %s, AvailablePlans subscriber: %s",
                lastKnownSubscriberId,
                (am == null ? "null" : am.getHashedIMSI())
        ));
        // A null plans subscriber, or one whose hashed IMSI matches the stored ID, leaves
        // everything as is; both null IDs also count as equal.
        if (am == null || StringUtil.equals(lastKnownSubscriberId, am.getHashedIMSI())) {
            // Nothing to do here
        } else {
            // The subscriber has changed. Reset the last update times and clean up!
            refreshPlanMatcherState();
            // Usage averages are reset before the plans are wiped, then a normal update check
            // repopulates data for the new subscriber.
            this.persistentStore.updatePersistentContext("average_data_usage", "0");
            this.persistentStore.updatePersistentContext("average_voice_usage", "0");
            this.persistentStore.updatePersistentContext("average_text_usage", "0");
            this.persistentStore.wipeAllAvailablePlansAndCalculations();

            // Since we have a new subscriber (and we're done deleting her stuff) let's do UPC
            // to pull over whatever we may have from the server
            checkForPlanUpdates(false);
        }
    }

    @Override
    public boolean getIsPlanMatcherAvailable() {
        if (getEngine().shouldEnablePlanMatcher()) {
            // Loaded from the store once and cached; afterwards only updateIsPlanMatcherAvailable
            // changes it. When plan matcher is disabled, false is returned without loading.
            if (this.isPlanMatcherAvailable == null) {
                this.isPlanMatcherAvailable = this.persistentStore.fetchPersistentContextAsBoolean(
                        "plan_recommendation_available", false
                );
            }
            return this.isPlanMatcherAvailable;
        } else {
            return false;
        }

    }

    @Override
    public void updateIsPlanMatcherAvailable(boolean isAvailable) {
        // Cache and store are written together so both stay in step; the notification methods read
        // the store directly.
        this.isPlanMatcherAvailable = isAvailable;
        this.persistentStore.updatePersistentContext(
                "plan_recommendation_available", String.valueOf(isAvailable)
        );
    }
}
