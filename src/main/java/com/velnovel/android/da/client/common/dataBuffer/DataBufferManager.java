/*
 * Runs the client side of the data buffer service: a lazily built singleton that issues Retrofit
 * requests, tracks them by call name and reports each outcome as an EventBus event. Every request
 * method first asks the shared CallTracker whether a call with its name is pending, registers the
 * new call under that name, and enqueues it with a listener. The listener ends in finishCall,
 * which frees the name and posts the event. A gate state (Unsupported, Gated or Available) is
 * derived from two setter flags, a stored verification key and completed surveys. Moving between
 * Gated and Available either starts a set of syncs or clears the stored buffer data. Timestamp
 * checks in the trigger methods decide when the periodic syncs run.
 */
package com.velnovel.android.da.client.common.dataBuffer;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.text.format.DateUtils;

import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.dataBuffer.entities.CarrierEnum;
import com.velnovel.android.da.client.common.dataBuffer.entities.GateStateEnum;
import com.velnovel.android.da.client.common.dataBuffer.entities.MetadataConfig;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCaptchaEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCheckInEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCheckInMilestoneEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCollectMilestoneEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCollectPendingEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferDailyStreakCheckInEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferDailyStreakGetRewardEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferDailyStreakTrackEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferGateChangedEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferGetMilestoneEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferMetadataEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferPhoneNumberDisconnectEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferRedeemEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferReferralEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferRegistrationEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferStoreEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferUserAccountEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferUserStatusEvent;
import com.velnovel.android.da.client.common.dataBuffer.operations.DataBufferOperations;
import com.velnovel.android.da.client.common.dataBuffer.rest.DataBufferApi;
import com.velnovel.android.da.client.common.dataBuffer.rest.DataBufferServiceFactory;
import com.velnovel.android.da.client.common.dataBuffer.rest.request.CheckInMilestoneRequest;
import com.velnovel.android.da.client.common.dataBuffer.rest.request.CollectCheckInMilestoneRequest;
import com.velnovel.android.da.client.common.dataBuffer.rest.request.CollectPendingRequest;
import com.velnovel.android.da.client.common.dataBuffer.rest.request.MetadataRequest;
import com.velnovel.android.da.client.common.dataBuffer.rest.request.RedeemRequest;
import com.velnovel.android.da.client.common.dataBuffer.rest.request.ReferralRequest;
import com.velnovel.android.da.client.common.dataBuffer.rest.request.RegisterRequest;
import com.velnovel.android.da.client.common.dataBuffer.rest.request.VerificationRequest;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CaptchaResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CheckInMilestoneResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CheckInResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CollectCheckInMilestoneResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CollectPendingResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.DailyStreakCheckInResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.DailyStreakGetRewardResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.DailyStreakTrackResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.GetCheckInMilestoneResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.MetadataResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.RedeemResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.ReferralResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.RegisterResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.StoreResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.UserAccountResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.UserStatusResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.VerificationResponse;
import com.velnovel.android.da.client.common.persistentStore.dao.CombinedStore;
import com.velnovel.android.da.client.common.persistentStore.entities.CheckInMilestoneItem;
import com.velnovel.android.da.client.common.persistentStore.entities.CompletedSurvey;
import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;
import com.velnovel.android.da.client.common.persistentStore.entities.StoreItem;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.Util;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

/**
 * For interacting with Data Buffer.
 */
public class DataBufferManager implements DataBufferOperations {

    /**
     * Shared by the whole process and read through CallTracker when building requests; getInstance
     * and flush assign it from the stored guid before a CallTracker is built, because the
     * constructor hands it to the tracker.
     */
    private static DataBufferApi api;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * manager that is not fully built.
     */
    private static volatile DataBufferOperations instance;
    /**
     * Lazy cache filled by getMetadataConfig from stored values; a successful metadata call sets
     * it back to null so the next read picks up whatever is stored then.
     */
    private static MetadataConfig metadataConfig;

    /**
     * @return Flag indicating whether a qualifying survey has been completed yet. 
     */
    @Override
    public final boolean isSupported() {
        
        // Starts false, so an empty list of completed surveys yields false, which keeps
        // getGateStateOverride from ever reaching Available.
        boolean isQualifyingSurveyCompleted = false;
        
        // Retrieve all completed surveys
        List<CompletedSurvey> completedSurveys = ApiProvider
                .getInstance().getDatabaseManager().getAllSurveys();

        // Check against qualifying survey Ids
        List<Integer> qualifyingIdList = Arrays
                .asList(qualifyingSurveyIds);

        // Stops at the first completed survey whose id appears in qualifyingSurveyIds; the order
        // of the surveys does not matter.
        for (CompletedSurvey cs : completedSurveys) {
            // Is this survey a qualifying survey?
            if (qualifyingIdList.contains(cs.surveyId)) {
                isQualifyingSurveyCompleted = true;// survey is completed
                break;
            }
        }

        return isQualifyingSurveyCompleted;
    }

    /**
     * @return The singleton DataBufferManager instance
     */
    public static DataBufferOperations getInstance() {
        // The first check runs without the lock so later calls skip locking; the second check
        // inside the lock stops two threads that both saw null from each building a manager.
        if (instance == null) {
            synchronized (DataBufferManager.class) {
                if (instance == null) {
                    // An empty guid only logs a warning; the API is still built with the empty
                    // value, and flush is the way to rebuild it once a guid exists.
                    String guid = ApiProvider.getInstance().getDatabaseManager().getString("guid", "");
                    if (guid.isEmpty()) {
                        Log.w("DataBufferManager", "Expected GUID");
                    }
                    // Must come before the constructor, which passes the static api to the new
                    // CallTracker.
                    api = new DataBufferServiceFactory().createApi(guid);
                    DataBufferManager manager = new DataBufferManager();
                    // Computes the first gate state while gateState is still null, so no
                    // transition syncs run and no gate event is posted; only then is the manager
                    // published.
                    manager.getGateStateOverride();
                    instance = manager;
                }
            }
        }

        return instance;
    }

    /**
     * Keyed by call names such as "call_store"; each request method checks isPending before
     * enqueuing, so at most one call per name is in flight. flush swaps in a new tracker.
     */
    private CallTracker callTracker;

    /**
     * Null until getGateStateOverride first runs; the periodic trigger methods read the field
     * directly and act only when it equals Available.
     */
    private GateStateEnum gateState;
    /**
     * Flags from setGateFlags, both false at construction; not the same as the local supported
     * value that getGateStateOverride computes from completed surveys.
     */
    private boolean supported;
    private boolean enabled;
    /**
     * Survey ids that isSupported looks for among the stored completed surveys.
     */
    private Integer[] qualifyingSurveyIds = {21, 23};

    /**
     * Package-private; relies on getInstance or flush having set the static api first.
     */
    DataBufferManager() {
        callTracker = new CallTracker(api);
    }

    /**
     * Call when guid changes
     */
    @Override
    public final void flush() {
        // Later isPending checks and new requests go through the rebuilt tracker; callbacks made
        // for earlier calls keep the tracker they were given, while their listeners call
        // finishCall, which reads the current field.
        Log.w("DataBufferManager", "Updating GUID");
        String guid = ApiProvider.getInstance().getDatabaseManager().getString("guid", "");
        api = new DataBufferServiceFactory().createApi(guid);
        callTracker = new CallTracker(api);
    }

    /**
     * @return whether the store sync was triggered
     */
    @Override
    public final boolean isCollecting() {
        // Runs the store sync when Available and a day has passed since "store_sync_timestamp", or
        // that value is 0. Returns true even when removeItem skips because a store call is already
        // pending.
        if (gateState == GateStateEnum.Available) {

            // Check if the duration has elapsed since the last sync
            long lastSync = ApiProvider.getInstance().getDatabaseManager().getLong("store_sync_timestamp", 0);
            if (isSyncDue(lastSync, DateUtils.DAY_IN_MILLIS)) {
                // Null selects the default "call_store" tracking name.
                removeItem(null);
                return true;
            }
        }

        return false;
    }

    /**
     * @return whether get milestone was triggered
     */
    @Override
    public final boolean isEmpty() {
        // Same pattern for check-in milestones. syncCheckInMilestones writes the timestamp read
        // here only on an "Ok" response code, so after any other outcome the next call triggers
        // another sync.
        if (gateState == GateStateEnum.Available) {

            // Check if the duration has elapsed since the last sync
            long lastSync = ApiProvider.getInstance()
                    .getDatabaseManager()
                    .getLong("checkin_milestone_sync_timestamp", 0);
            if (isSyncDue(lastSync, DateUtils.DAY_IN_MILLIS)) {
                syncCheckInMilestones();
                return true;
            }
        }

        return false;
    }

    /**
     * @return whether get user status was triggered
     */
    @Override
    public final boolean isPending() {
        // Uses an hour rather than a day, so user status refreshes most often of the periodic
        // syncs.
        if (gateState == GateStateEnum.Available) {

            // Check if the duration has elapsed since the last sync
            long lastSync = ApiProvider.getInstance().getDatabaseManager()
                    .getLong("user_status_sync_timestamp", 0);
            if (isSyncDue(lastSync, DateUtils.HOUR_IN_MILLIS)) {
                markCollected(null);
                return true;
            }
        }

        return false;
    }

    /**
     * @return whether get metadata was triggered
     */
    @Override
    public final boolean hasPending() {
        // Metadata should be called regardless of Gated/Available

        // Check if the duration has elapsed since the last sync
        long lastSync = ApiProvider.getInstance().getDatabaseManager().getLong("metadata_sync_timestamp", 0);
        // Unlike the other triggers this ignores gateState, so metadata also syncs while
        // Unsupported or Gated; null selects "call_metadata".
        if (isSyncDue(lastSync, DateUtils.DAY_IN_MILLIS)) {
            markDone(null);
            return true;
        }

        return false;
    }

    /**
     * @return whether daily streak track was triggered
     */
    @Override
    public final boolean isGated() {
        // Daily trigger for the daily streak track call; true is returned even if that call was
        // skipped as pending.
        if (gateState == GateStateEnum.Available) {

            // Check if the duration has elapsed since the last sync
            long lastSync = ApiProvider.getInstance()
                    .getDatabaseManager()
                    .getLong("daily_streak_track_timestamp", 0);
            if (isSyncDue(lastSync, DateUtils.DAY_IN_MILLIS)) {
                dailyStreakTrack();
                return true;
            }
        }

        return false;
    }

    /**
     * @return whether get user account was triggered
     */
    @Override
    public final boolean isAvailable() {
        // Daily trigger for the user account call, gated on Available like the others.
        if (gateState == GateStateEnum.Available) {

            // Check if the duration has elapsed since the last sync
            long lastSync = ApiProvider.getInstance()
                    .getDatabaseManager()
                    .getLong("user_account_sync_timestamp", 0);
            if (isSyncDue(lastSync, DateUtils.DAY_IN_MILLIS)) {
                syncUserAccount();
                return true;
            }
        }

        return false;
    }

    /**
     * @param phoneNumber
     *            target phone number
     * @param countryCode
     *            target country code
     * @param captchaKey
     *            captcha key
     * @param captchaSolution
     *            user entered solution
     * @param carrierType
     *            target carrier
     */
    @Override
    public final void addCarrierRecord(String phoneNumber,
                                       String countryCode,
                                       String captchaKey,
                                       String captchaSolution,
                                       CarrierEnum carrierType) {
        // A new event per invocation; when a "call_verify" call is already pending this event is
        // never posted.
        final DataBufferRegistrationEvent event = new DataBufferRegistrationEvent();
        // Stores the verified flag as false and recomputes the gate state before any request is
        // made.
        setPhoneNumberVerified(false);

        // A second verification while one is in flight does nothing and posts nothing.
        if (!callTracker.isPending("call_verify")) {
            CallTracker tracker = callTracker;
            VerificationRequest request = new VerificationRequest(phoneNumber, countryCode, captchaKey, captchaSolution);

            class VerificationListener implements CallResultListener {

                @Override
                public final void onSuccess() {
                    // handleEventError returns false only after a Forbidden code, when it has
                    // already freed the name and posted a disconnect event, so this listener posts
                    // its own event only when the result is true.
                    boolean everythingOK = handleEventError("call_verify", event);
                    if (everythingOK) {
                        everythingOK = handleEventError("call_verify", event);
                    }

                    if (everythingOK) {
                        finishCall("call_verify", event, false);
                    }
                }

                @Override
                public final void onError() {
                    // The error path still posts the event so subscribers learn that the request
                    // ended, and the name is freed for a retry.
                    finishCall("call_verify", event, false);
                }

            }

            // Registered under "call_verify" before enqueueing so the name counts as pending for
            // the whole life of the request.
            Call<VerificationResponse> call = CallTracker.api.getVerificationCode(request);
            tracker.track(call, "call_verify");

            // The callback also receives the phone number and the carrier as its ordinal in
            // decimal text; for example, the third CarrierEnum constant is sent as "2".
            call.enqueue(new CallTracker$1(tracker,
                    event,
                    phoneNumber,
                    String.valueOf(carrierType.ordinal()),
                    new VerificationListener()));
        }
    }

    /**
     * @param phoneNumber
     *            target phone number
     * @param forceTransfer
     *            whether remove previous phone number
     */
    @Override
    public final void setItemFlag(String phoneNumber, boolean forceTransfer) {
        final DataBufferRegistrationEvent event = new DataBufferRegistrationEvent();
        String number = ApiProvider.getInstance().getDatabaseManager().getString("registered_phone_number", "");
        int carrier = ApiProvider.getInstance().getDatabaseManager().getInt("registered_carrier", -1);
        // All three must hold: non-empty new number, non-empty stored number, and a carrier index
        // within CarrierEnum. The stored carrier defaults to -1 when absent, which fails. A null
        // phoneNumber throws NullPointerException on isEmpty.
        boolean originalPhoneNumberValid = !phoneNumber.isEmpty() && !number.isEmpty() && carrier >= 0
                && carrier < CarrierEnum.values().length;
        if (originalPhoneNumberValid) {
            if (!callTracker.isPending("call_register")) {
                CallTracker tracker = callTracker;
                // The request pairs the new number with the stored number and the stored carrier,
                // mapped back from its ordinal.
                final RegisterRequest request = new RegisterRequest(phoneNumber, number, CarrierEnum.values()[carrier],
                        forceTransfer);

                class RegistrationListener implements CallResultListener {

                    @Override
                    public final void onSuccess() {
                        boolean everythingOK = handleEventError("call_register", event);
                        // Only a successful event with status 4 marks the number verified, which
                        // recomputes the gate state.
                        if (everythingOK && event.isSuccessful() && event.status == 4) {
                            setPhoneNumberVerified(true);
                        }

                        // Unlike most listeners this posts even after handleEventError reported
                        // Forbidden, so subscribers then receive both the disconnect event and
                        // this registration event.
                        finishCall("call_register", event, false);
                    }

                    @Override
                    public final void onError() {
                        finishCall("call_register", event, false);
                    }

                }

                Call<RegisterResponse> call = CallTracker.api.register(request);
                tracker.track(call, "call_register");
                call.enqueue(new CallTracker$10(tracker, event, new RegistrationListener()));
            }
        } else {
            // Invalid input fails at once with status 5: no network request is made, and the
            // failed event is posted through finishCall.
            event.status = 5;
            event.setSuccessful(false);
            finishCall("call_register", event, false);
        }
    }

    /**
     * @return The Data Buffer Gated/Available state
     */
    @Override
    public final GateStateEnum getGateState() {
        // Computes lazily when getInstance has not yet set a state.
        if (gateState == null) {
            getGateStateOverride();
        }

        return gateState;
    }

    /**
     * @param supportedValue
     *            Whether data buffer is supported
     * @param enabledValue
     *            Whether data buffer is enabled
     */
    @Override
    public final void setGateFlags(boolean supportedValue, boolean enabledValue) {
        // If there's a changed in either support or enabled flags...
        if (supported != supportedValue || enabled != enabledValue) {
            // Override state changes
            supported = supportedValue;
            // Recomputes only when a flag actually changes; both start false, so a first call with
            // (false, false) leaves the state unchanged.
            enabled = enabledValue;
            getGateStateOverride();
        }
    }

    /**
     * @return The Data Buffer Gated/Available state
     */
    @Override
    public final GateStateEnum getGateStateOverride() {
        GateStateEnum currentGateState;

        // Only the presence of the key is read here, not the "true" or "false" text that
        // setPhoneNumberVerified stores.
        boolean verified = ApiProvider.getInstance().getDatabaseManager().containsKey("registered_phone_number_verified");
        // Local value from completed surveys; it shadows the field, which is why the fields are
        // read through this.
        boolean supported = isSupported();

        // Example: flags (false, false) give Unsupported; (false, true) give Gated even with the
        // key and a qualifying survey; (true, either) with the key and a survey give Available;
        // any other combination gives Gated.
        if ((this.supported || this.enabled) == false) {
            currentGateState = GateStateEnum.Unsupported;
        } else if (verified && supported && this.supported) {
            currentGateState = GateStateEnum.Available;
        } else {
            currentGateState = GateStateEnum.Gated;
        }

        // On the very first computation gateState is null, so no transition work runs and no event
        // is posted.
        if (gateState != null) {
            if (!currentGateState.equals(gateState)) {
                // Gate state has changed, we also need to do some stuff
                switch (gateState) {
                    case Gated:
                        switch (currentGateState) {
                            case Available:
                                // Gated to Available starts the user status, store, milestone,
                                // daily streak and user account calls; each skips if its name is
                                // pending. None of them checks gateState, so they run although the
                                // field still says Gated at this point.
                                markCollected(null); // user status
                                removeItem(null); // store
                                syncCheckInMilestones(); // get the check in milestones
                                dailyStreakTrack(); // daily streak track
                                syncUserAccount(); // call user account
                                break;
                        }
                        break;

                    case Available:
                        switch (currentGateState) {
                            // Available to Gated clears the stored items, points and milestones
                            // and resets counters, balances and last-modified values to "0". With
                            // a last-modified of "0" and a user account sync timestamp of 0, the
                            // next time the state becomes Available those syncs fetch again at
                            // once.
                            case Gated:
                                // Reset the stored data buffer state
                                CombinedStore database = ApiProvider.getInstance().getDatabaseManager();
                                database.clearStoreItems(); 
                                database.clearPendingPoints();
                                database.clearMilestones();
                                database.setString("daily_streak", "0");
                                database.setString("daily_streak_track", "");
                                database.setString("daily_streak_complete", Boolean.toString(false));
                                database.setString("daily_streak_track_timestamp", "0");
                                database.setString("data_buffer_balance", "0");
                                database.setString("data_buffer_max_balance", "0");
                                database.setString("data_buffer_total_balance", "0");
                                database.setString("referrals", "0");
                                database.setString("checkin_count", "0");
                                database.setString("checkin_next_checkin_timestamp", "0");
                                database.setString("store_request_last_modified_time", "0"); 
                                database.setString("checkin_milestone_request_last_modified_time", "0");                                 
                                database.setString("user_account_request_last_modified_time", "0"); 
                                database.setString("user_account_sync_timestamp", "0");                                 
                                database.setBoolean("can_enter_referral_code", false);
                                break;
                        }
                        break;
                }
                // The event is built before gateState is reassigned, but it carries the new
                // state.
                EventBus.getDefault().postSticky(new DataBufferGateChangedEvent(currentGateState));
            }
        }

        // Assigned after any event is posted; transitions to or from Unsupported skip both
        // switches and only post the event.
        gateState = currentGateState;
        return currentGateState;
    }

    /**
     * @param verified
     *            Whether phone number is verified
     */
    public final void setPhoneNumberVerified(boolean verified) {
        // Stored as text and followed by an immediate gate recomputation, which may run transition
        // syncs or clear data.
        ApiProvider.getInstance().getDatabaseManager().setString("registered_phone_number_verified", Boolean.toString(verified));

        // Setting verified changes states also
        getGateStateOverride();
    }

    /**
     * @param item
     *            store item to redeem
     */
    @Override
    public final void addStoreItem(StoreItem item) {
        // A null item is ignored without posting any event.
        if (item != null) { 
            final DataBufferRedeemEvent event = new DataBufferRedeemEvent();
            if (!callTracker.isPending("call_order")) {
                CallTracker tracker = callTracker;
                final RedeemRequest request = new RedeemRequest(item.storeItemId);

                class RedeemListener implements CallResultListener {

                    @Override
                    public final void onSuccess() {
                        // User status and store refreshes start before the error check, so they
                        // run even when the response is Forbidden.
                        markCollected(null);
                        removeItem(null);

                        if (handleEventError("call_order", event)) {
                            finishCall("call_order", event, false);
                        }
                    }

                    @Override
                    public final void onError() {
                        finishCall("call_order", event, false);
                    }

                }

                Call<RedeemResponse> call = CallTracker.api.redeem(request);
                tracker.track(call, "call_order");
                call.enqueue(new CallTracker$11(tracker, event, new RedeemListener()));
            }
        }
    }

    /**
     * @param callType
     *            The name assigned to this check-in call for tracking
     */
    @Override
    public final void addPendingId(String callType) {
        //make sure call type is not null
        if (callType == null) {
            // The default name is used when none is given; a caller passing its own name gets a
            // separately tracked check-in.
            callType = "call_checkin";
        }

        final DataBufferCheckInEvent event = new DataBufferCheckInEvent();
        // Tracking is per name, so check-ins started under different call types can be in flight
        // together.
        if (!callTracker.isPending(callType)) {
            CallTracker tracker = callTracker;
        	final String finalCallType = callType;

            class CheckInListener implements CallResultListener {

                @Override
                public final void onSuccess() {
                    if (handleEventError(finalCallType, event)) {
                        finishCall(finalCallType, event, false);
                    }
                }

                @Override
                public final void onError() {
                    finishCall(finalCallType, event, false);
                }

            }

            Call<CheckInResponse> call = CallTracker.api.checkIn();
            tracker.track(call, callType);
            call.enqueue(new CallTracker$12(tracker, event, new CheckInListener()));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.velnovel.android.da.client.common.dataBuffer.operations.DataBufferOperations#addCheckInMilestone
     * (com.velnovel.android.da.client.common.persistentStore.entities. CheckInMilestoneItem)
     */
    @Override
    public final void addCheckInMilestone(CheckInMilestoneItem item) {
        if (item != null) {
            final DataBufferCollectMilestoneEvent event = new DataBufferCollectMilestoneEvent();
            if (!callTracker.isPending("call_collect_checkin_milestone")) {
                CallTracker tracker = callTracker;
                CollectCheckInMilestoneRequest request = new CollectCheckInMilestoneRequest(item.checkinMilestoneId);

                class CollectCheckInMilestoneListener implements CallResultListener {

                    @Override
                    public final void onSuccess() {
                        if (handleEventError("call_collect_checkin_milestone", event)) {
                            // Refreshes milestones and user status only when the event is
                            // successful and its milestoneType is 1; the event is posted either
                            // way.
                            if (isCollectMilestoneSuccessful(event)) {
                                syncCheckInMilestones();
                                markCollected(null);
                            }

                            finishCall("call_collect_checkin_milestone", event, false);
                        }
                    }

                    @Override
                    public final void onError() {
                        finishCall("call_collect_checkin_milestone", event, false);
                    }

                }

                Call<CollectCheckInMilestoneResponse> call = CallTracker.api.collectCheckInMilestone(request);
                tracker.track(call, "call_collect_checkin_milestone");
                call.enqueue(new CallTracker$13(tracker, event, new CollectCheckInMilestoneListener()));
            }
        }
    }

    /**
     * Example: a successful event with milestoneType 2 returns false, and so does an unsuccessful
     * one with type 1.
     */
    static boolean isCollectMilestoneSuccessful(DataBufferCollectMilestoneEvent event) {
        final int CHECK_IN_MILESTONE_TYPE = 1;
        
        final boolean isSuccessful = event.isSuccessful() && (event.milestoneType == CHECK_IN_MILESTONE_TYPE);  
        
        return isSuccessful;        
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.velnovel.android.da.client.common.dataBuffer.operations.DataBufferOperations#removeCheckInMilestone
     * (com.velnovel.android.da.client.common.persistentStore.entities. CheckInMilestoneItem)
     */
    @Override
    public final void removeCheckInMilestone(CheckInMilestoneItem item) {
        //make sure milestone is not null
        if (item != null) {
            final DataBufferGetMilestoneEvent event = new DataBufferGetMilestoneEvent();
            if (!callTracker.isPending("call_get_checkin_milestone")) {
                CallTracker tracker = callTracker;
                final CheckInMilestoneRequest request = new CheckInMilestoneRequest(item.checkinMilestoneId);

                class GetCheckInMilestoneListener implements CallResultListener {

                    @Override
                    public final void onSuccess() {
                        if (handleEventError("call_get_checkin_milestone", event)) {
                            // Only the milestone list is refreshed here; unlike collecting,
                            // getting a milestone does not refresh user status.
                            if (isGetMilestoneSuccessful(event)) {
                                syncCheckInMilestones();
                            }

                            finishCall("call_get_checkin_milestone", event, false);
                        }
                    }

                    @Override
                    public final void onError() {
                        finishCall("call_get_checkin_milestone", event, false);
                    }

                }

                Call<GetCheckInMilestoneResponse> call = CallTracker.api.getCheckInMilestone(request);
                tracker.track(call, "call_get_checkin_milestone");
                call.enqueue(new CallTracker$14(tracker, event, new GetCheckInMilestoneListener()));
            }
        }
    }

    /**
     * Same test as isCollectMilestoneSuccessful, applied to the get-milestone event type.
     */
    static boolean isGetMilestoneSuccessful(DataBufferGetMilestoneEvent event) {
        final int CHECK_IN_MILESTONE_TYPE = 1;
        
        final boolean isSuccessful = event.isSuccessful() && (event.milestoneType == CHECK_IN_MILESTONE_TYPE);  
        
        return isSuccessful;        
    }

    public final void syncCheckInMilestones() {
        //only if there is no call_checkin_milestones pending
        if (!callTracker.isPending("call_checkin_milestones")) {
            // Built only when the call will run, so a skipped sync posts nothing.
            final DataBufferCheckInMilestoneEvent event = new DataBufferCheckInMilestoneEvent();
            //retrieve last modified header
            String lastModified = ApiProvider.getInstance().getDatabaseManager()
                    .getString("checkin_milestone_request_last_modified_time", "0");
            // The stored value defaults to "0" when absent and is reset to "0" when the gate
            // leaves Available, which asks the server for the full list.
            CallTracker tracker = callTracker;

            class CheckInMilestoneListener implements CallResultListener {

                @Override
                public final void onSuccess() {
                    if (handleEventError("call_checkin_milestones", event)) {
                        String responseCode = event.getResponseCodeName();
                        //valid response code?
                        boolean valid = responseCode.equals("Ok");
                        if (valid) {
                            // Marks the event successful on an "Ok" code name and stamps the sync
                            // time that isEmpty compares against; other codes leave the previous
                            // timestamp.
                            event.setSuccessful(true);

                            // Store the sync time
                            ApiProvider.getInstance()
                                    .getDatabaseManager()
                                    .setString("checkin_milestone_sync_timestamp", String.valueOf(System.currentTimeMillis()));
                        }

                        finishCall("call_checkin_milestones", event, false);
                    }
                }

                @Override
                public final void onError() {
                    finishCall("call_checkin_milestones", event, false);
                }

            }

            Call<CheckInMilestoneResponse> call = CallTracker.api.getCheckInMilestones(lastModified);
            tracker.track(call, "call_checkin_milestones");
            call.enqueue(new CallTracker$15(tracker, event, new CheckInMilestoneListener()));
        }
    }

    /**
     * @return -1 for never, otherwise seconds until Check In is valid again or
     *         0 if available now
     */
    @Override
    public final int getCount() {
        long currentTime = System.currentTimeMillis();
        // Despite the local name, the stored value is the time of the next allowed check-in in
        // milliseconds.
        long lastCheckIn = ApiProvider.getInstance().getDatabaseManager()
                .getLong("checkin_next_checkin_timestamp", -1);

        // The key is absent when the default -1 comes back, which is reported as never.
        if (lastCheckIn == -1) {
            return -1;
        }

        // Equality counts as available; after the gate reset stores "0", any current time returns
        // 0.
        if (currentTime >= lastCheckIn) {
            // Valid check in
            return 0;
        } else {
            // Invalid check in, calculate remaining seconds
            long remainingTime = lastCheckIn - currentTime;
            // Rounds up so a partial second still counts; for example, 1500 ms left gives
            // ceil(1.5) = 2, and 1000 ms gives 1.
            return (int) Math.ceil(remainingTime / 1000.0);
        }
    }

    /**
     * @param points
     *            list of PendingPoints objects
     * @param callName
     *            The name assigned to this call for tracking
     */
    @Override
    public final void savePendingPoints(List<PendingPoints> points, String callName) {
        //ignore bad params
        if (points == null || points.size() == 0) {
            // A null or empty list posts no event and makes no request.
            return;
        }

        //only if CallTracker does not have callName pending
        if (!callTracker.isPending(callName)) {
            // The event is built with the call name used for tracking.
            final DataBufferCollectPendingEvent event = new DataBufferCollectPendingEvent(callName);
            CallTracker tracker = callTracker;
            final String finalCallName = callName;

            class CollectPendingListener implements CallResultListener {

                @Override
                public final void onSuccess() {
                    if (handleEventError(finalCallName, event)) {
                        finishCall(finalCallName, event, false);
                    }
                }

                @Override
                public final void onError() {
                    finishCall(finalCallName, event, false);
                }

            }

            Call<CollectPendingResponse> call = CallTracker.api.collectPending(new CollectPendingRequest(points));
            tracker.track(call, callName);
            // The points go to the callback as well as into the request body.
            call.enqueue(new CallTracker$16(tracker, event, points, new CollectPendingListener()));
        }
    }

    /**
     * Calls Store API.
     */
    @Override
    public final void removeItem(String callName) {
        //make sure call name is not null
        if (callName == null) {
            // Null selects the default "call_store" name, as used by isCollecting and the gate
            // transition.
            callName = "call_store";
        }
        
        final DataBufferStoreEvent event = new DataBufferStoreEvent();
        //call only when Store API is not already processing
        if (!callTracker.isPending(callName)) {
            //retrieve store last modified header
            String lastModified = ApiProvider.getInstance().getDatabaseManager()
                    .getString("store_request_last_modified_time", "0");
            CallTracker tracker = callTracker;
            final String finalCallName = callName;

            class StoreListener implements CallResultListener {

                @Override
                public final void onSuccess() {
                    if (handleEventError(finalCallName, event)) {
                        finishCall(finalCallName, event, false);
                    }
                }

                @Override
                public final void onError() {
                    finishCall(finalCallName, event, false);
                }

            }

            // Sends the stored last-modified value, "0" when absent or after a gate reset.
            Call<StoreResponse> call = CallTracker.api.store(lastModified);
            tracker.track(call, callName);
            call.enqueue(new CallTracker$17(tracker, event, new StoreListener()));
        }
    }

    /**
     * Calls User Status API.
     */
    @Override
    public final void markCollected(String callName) {
        // make sure call name is not null
        if (callName == null) {
            callName = "call_user_status";
        }

        final DataBufferUserStatusEvent event = new DataBufferUserStatusEvent();
        // call only when not already processing
        if (!callTracker.isPending(callName)) {
            CallTracker tracker = callTracker;
            final String finalCallName = callName;

            class UserStatusListener implements CallResultListener {

                @Override
                public final void onSuccess() {
                    if (handleEventError(finalCallName, event)) {
                        // Sticky on both paths: EventBus keeps the latest user status event so
                        // subscribers that register later still receive it.
                        finishCall(finalCallName, event, true);
                    }
                }

                @Override
                public final void onError() {
                    finishCall(finalCallName, event, true);
                }

            }

            Call<UserStatusResponse> call = CallTracker.api.getUserStatus();
            tracker.track(call, callName);
            call.enqueue(new CallTracker$2(tracker, event, new UserStatusListener()));
        }
    }

    /**
     * Calls Metadata API.
     */
    @Override
    public final void markDone(String callName) {
        //make sure call name is not null
        if (callName == null) {
            callName = "call_metadata";
        }

        final DataBufferMetadataEvent event = new DataBufferMetadataEvent();
        //if CallTracker does not have this yet
        if (!callTracker.isPending(callName)) {
            //retrieve context
            final Context context = DataAssistantApplication.getInstance().getApplicationContext();
            //retrieve guid
            String guid = ApiProvider.getInstance().getDatabaseManager().getString("guid", "");
            //retrieve app name
            String appName = context.getPackageName();
            //retrieve installer package name
            String installerPackageName = Util.getInstallerPackage(context, appName);

            //initialize mobile network codes to null
            //then check their real values
            String simMcc = null;
            String simMnc = null;
            String networkMcc = null;
            String networkMnc = null;            
            // Any null link in the chain of service, subscriber and networks leaves the codes that
            // depend on it null; if a remote call throws, codes not yet assigned stay null as
            // well.
            try {
                //get sync service
                ISyncService syncService = DataAssistantApplication.getSyncService();
                //get mobile subscriber object
                MobileSubscriber ms = syncService == null ? null : syncService.getMobileSubscriber();
                //get ms home network object
                MobileNetwork homeNetwork = ms == null ? null : ms.getHomeNetwork();
                //get sync service's serving mobile network object
                MobileNetwork servingNetwork = syncService == null ? null : syncService.getServingMobileNetwork();

                //assign all these into their relevant objects
                simMcc = homeNetwork == null ? null : homeNetwork.getMcc(); //home network 
                simMnc = homeNetwork == null ? null : homeNetwork.getMnc(); //home network
                networkMcc = servingNetwork == null ? null : servingNetwork.getMcc(); //serving network
                networkMnc = servingNetwork == null ? null : servingNetwork.getMnc(); //serving network
            } catch (RemoteException e) {
                // serving network MNC stays null
                networkMnc = null;
            }

            CallTracker tracker = callTracker;
            final String finalCallName = callName;

            class MetadataListener implements CallResultListener {

                @Override
                public final void onSuccess() {
                    // Drops the cached config so getMetadataConfig rereads stored values; this
                    // listener does not run handleEventError, so a Forbidden code gets no
                    // disconnect handling here.
                    metadataConfig = null;

                    finishCall(finalCallName, event, false);
                }

                @Override
                public final void onError() {
                    finishCall(finalCallName, event, false);
                }

            }

            //call MetadataAPI
            Call<MetadataResponse> call = CallTracker.api.metadata(new MetadataRequest(Util.getDefaultMarketPackage(context),
                    "Android OS " + Build.VERSION.RELEASE,
                    "2.8.1",
                    appName,
                    installerPackageName,
                    simMcc,
                    simMnc,
                    networkMcc,
                    networkMnc,
                    guid,
                    StringUtil.isEmpty(installerPackageName) ? false : true));
            // The request carries the OS release, package names, network codes and guid gathered
            // above.
            tracker.track(call, callName);
            call.enqueue(new CallTracker$3(tracker, event, new MetadataListener()));
        }
    }

    /**
     * Calls User Account API.
     */
    private void syncUserAccount() {
        // The event is created before the pending check, so a skipped call simply discards it.
        final DataBufferUserAccountEvent event = new DataBufferUserAccountEvent();
        //if account API is not processing already
        if (!callTracker.isPending("call_user_account")) {
            String lastModified = ApiProvider.getInstance()
                    .getDatabaseManager()
                    .getString("user_account_request_last_modified_time", "0");
            CallTracker tracker = callTracker;

            class UserAccountListener implements CallResultListener {

                @Override
                public final void onSuccess() {
                    if (handleEventError("call_user_account", event)) {
                        finishCall("call_user_account", event, false);
                    }
                }

                @Override
                public final void onError() {
                    finishCall("call_user_account", event, false);
                }

            }

            Call<UserAccountResponse> call = CallTracker.api.userAccount(lastModified);
            tracker.track(call, "call_user_account");
            // The request carries the stored user account last-modified value, "0" when absent or
            // after a gate reset.
            call.enqueue(new CallTracker$4(tracker, event, new UserAccountListener()));
        }
    }

    /**
     * @return Whether the daily streak check-in is due
     */
    @Override
    public final boolean isSynced() {
        boolean due = false;

        // Check if the next daily streak check-in time has passed
        if (gateState == GateStateEnum.Available) {
            // Not due while a daily streak check-in is in flight, which keeps a second one from
            // being started.
            if (!hasItem("call_daily_streak_checkin")) {
                long lastStreakStamp = ApiProvider.getInstance().getDatabaseManager()
                        .getLong("daily_streak_next_checkin_timestamp", 0);

                // A stored 0, which is also the default when absent, means never due; otherwise
                // due only once that time is strictly in the past.
                if (lastStreakStamp > 0) {
                    due = lastStreakStamp < System.currentTimeMillis();
                }
            }
        }

        return due;
    }

    /**
     * Daily streak check-in.
     */
    @Override
    public final void clearAll() {
        // Runs whatever the gate state; isSynced is the check that ties this call to Available.
        final DataBufferDailyStreakCheckInEvent event = new DataBufferDailyStreakCheckInEvent();
        if (!callTracker.isPending("call_daily_streak_checkin")) {
            CallTracker tracker = callTracker;

            class DailyStreakCheckInListener implements CallResultListener {

                @Override
                public final void onSuccess() {
                    if (handleEventError("call_daily_streak_checkin", event)) {
                        finishCall("call_daily_streak_checkin", event, false);
                    }
                }

                @Override
                public final void onError() {
                    finishCall("call_daily_streak_checkin", event, false);
                }

            }

            Call<DailyStreakCheckInResponse> call = CallTracker.api.dailyStreakCheckIn();
            tracker.track(call, "call_daily_streak_checkin");
            call.enqueue(new CallTracker$5(tracker, event, new DailyStreakCheckInListener()));
        }
    }

    /**
     * Daily streak track.
     */
    private void dailyStreakTrack() {
        final DataBufferDailyStreakTrackEvent event = new DataBufferDailyStreakTrackEvent();
        if (!callTracker.isPending("call_daily_streak_track")) {
            CallTracker tracker = callTracker;

            class DailyStreakTrackListener implements CallResultListener {

                @Override
                public final void onSuccess() {
                    // Posts without running handleEventError, so a Forbidden response is delivered
                    // as a plain track event.
                    finishCall("call_daily_streak_track", event, false);

                }

                @Override
                public final void onError() {
                    finishCall("call_daily_streak_track", event, false);
                }

            }

            Call<DailyStreakTrackResponse> call = CallTracker.api.dailyStreakTrack();
            tracker.track(call, "call_daily_streak_track");
            call.enqueue(new CallTracker$6(tracker, event, new DailyStreakTrackListener()));
        }
    }

    /**
     * Daily streak get reward.
     */
    @Override
    public final void reset() {
        final DataBufferDailyStreakGetRewardEvent event = new DataBufferDailyStreakGetRewardEvent();
        if (!callTracker.isPending("call_daily_streak_get_reward")) {
            CallTracker tracker = callTracker;

            class DailyStreakGetRewardListener implements CallResultListener {

                @Override
                public final void onSuccess() {
                    if (handleEventError("call_daily_streak_get_reward", event)) {
                        finishCall("call_daily_streak_get_reward", event, false);
                    }
                }

                @Override
                public final void onError() {
                    finishCall("call_daily_streak_get_reward", event, false);
                }

            }

            Call<DailyStreakGetRewardResponse> call = CallTracker.api.dailyStreakGetReward();
            tracker.track(call, "call_daily_streak_get_reward");
            call.enqueue(new CallTracker$7(tracker, event, new DailyStreakGetRewardListener()));
        }
    }

    /**
     * Loads a captcha.
     */
    @Override
    public final void commit() {
        final DataBufferCaptchaEvent event = new DataBufferCaptchaEvent();
        if (!callTracker.isPending("call_captcha")) {
            CallTracker tracker = callTracker;

            class CaptchaListener implements CallResultListener {

                @Override
                public final void onSuccess() {
                    // Like the track call, both paths post the captcha event without running
                    // handleEventError.
                    finishCall("call_captcha", event, false);
                }

                @Override
                public final void onError() {
                    finishCall("call_captcha", event, false);
                }

            }

            Call<CaptchaResponse> call = CallTracker.api.loadCaptcha();
            tracker.track(call, "call_captcha");
            call.enqueue(new CallTracker$8(tracker, event, new CaptchaListener()));
        }
    }

    /**
     * @param referralCode
     *            referral code
     */
    @Override
    public final void markFailed(String referralCode) {
        String callName = "call_referral";
        // A null code makes no request and posts no event.
        if (referralCode != null) {
            final DataBufferReferralEvent event = new DataBufferReferralEvent();
            if (!callTracker.isPending(callName)) {
                final ReferralRequest request = new ReferralRequest(referralCode);
                CallTracker tracker = callTracker;

                class ReferralListener implements CallResultListener {

                    @Override
                    public final void onSuccess() {
                        if (handleEventError("call_referral", event)) {
                            finishCall("call_referral", event, false);
                        }
                    }

                    @Override
                    public final void onError() {
                        finishCall("call_referral", event, false);
                    }

                }

                Call<ReferralResponse> call = CallTracker.api.referral(request);
                tracker.track(call, callName);
                call.enqueue(new CallTracker$9(tracker, event, new ReferralListener()));
            }
        }
    }

    /**
     * @return Duiba login URL
     */
    @Override
    public final String getLastId() {
        String guid = ApiProvider.getInstance().getDatabaseManager().getString("guid", "");
        // Joins the service base URL, the login path segment and the stored guid; an empty guid
        // leaves the URL ending in a slash.
        return String.format(Locale.US, "%sduiba_login/%s", DataBufferServiceFactory.getBaseUrl(), guid);
    }

    /**
     * @return Duiba fortune wheel URL
     */
    @Override
    public final String getLastCode() {
        String guid = ApiProvider.getInstance().getDatabaseManager().getString("guid", "");
        // Built the same way as getLastId but with the fortune wheel path segment.
        return String.format(Locale.US,
                "%sduiba_fortune_wheel/%s", DataBufferServiceFactory.getBaseUrl(), guid);
    }

    /**
     * @return if current call is in-progress
     */
    @Override
    public final boolean hasItem(String callName) {
        // Same check every request method makes before enqueuing under this name.
        return callTracker.isPending(callName);
    }

    final void finishCall(String callName, DataBufferEvent event, boolean sticky) {
        // A null name skips removal but the event is still posted.
        if (callName != null) {
            // Removal comes before posting, so a subscriber that reacts to the event by starting
            // the same call does not find the name still pending.
            callTracker.pendingCalls.remove(callName);
        }

        if (sticky) {
            EventBus.getDefault().postSticky(event);
        } else {
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public final void cancelCall(String callName) {
        CallTracker tracker = callTracker;
        // Cancels the Retrofit call and frees the name; this method itself posts no event.
        if (tracker.isPending(callName)) {
            tracker.pendingCalls.get(callName).cancel();
            tracker.pendingCalls.remove(callName);
        }
    }

    /**
     * @param lastSyncTimeMillis
     *            last sync timestamp
     * @param dueTimeMillis
     *            intended due timestamp
     * @return whether or not it's time to sync
     */
    private static boolean isSyncDue(long lastSyncTimeMillis, long dueTimeMillis) {
        // Example with a one-day window: 0 is due at once, a sync 25 hours ago is due, and one 23
        // hours ago is not.
        return lastSyncTimeMillis == 0 ||
                (lastSyncTimeMillis + dueTimeMillis) < System.currentTimeMillis();
    }

    @Override
    public final MetadataConfig getMetadataConfig() {
        // Missing keys give -1 for type and level; done reflects only the presence of
        // "tos_pre_checked".
        if (metadataConfig == null) {
            int type = ApiProvider.getInstance().getDatabaseManager().getInt("verification_code_type", -1);
            int level = ApiProvider.getInstance().getDatabaseManager().getInt("verification_security_level", -1);
            boolean done = ApiProvider.getInstance().getDatabaseManager().containsKey("tos_pre_checked");
            metadataConfig = new MetadataConfig(type, level, done);
        }

        return metadataConfig;
    }

    /**
     * @param callName
     *            The name assigned to this call for tracking
     * @param event
     *            The data buffer event
     * @return Whether the code has passed or not
     */
    public final boolean handleEventError(String callName, DataBufferEvent event) {
        boolean success;

        // Switching on a String throws NullPointerException if the code name is null; any name
        // other than "Forbidden" passes.
        switch (event.getResponseCodeName()) {
            case "Forbidden":
                // Clears the stored number, then records it as unverified, which also recomputes
                // the gate state.
                ApiProvider.getInstance().getDatabaseManager().setString("registered_phone_number", "");
                setPhoneNumberVerified(false); // Unverified as unregistered
                // Posts the disconnect event under the caller's name, which frees that name; the
                // false result tells the caller not to post its own event.
                finishCall(callName, new DataBufferPhoneNumberDisconnectEvent(), false);
                success = false;
                break;

            default:
                success = true;
                break;
        }

        return success;
    }
}
