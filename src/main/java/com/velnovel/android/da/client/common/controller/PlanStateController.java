/*
 * Keeps the plan settings being edited: a working plan config and a snapshot of it, usage in the
 * current cycle, start, expiration and interval flags, and the progress of shared-plan requests.
 * PlanStateObserver callbacks, starting with onEngineConnected and onPlanConfigFetched, fill these
 * fields and push each result to the PlanStateView listener when one is set. Setters change the
 * working config and then call refreshCycleStatus, which recomputes whether the plan can be saved.
 * applyPlanChanges compares the working config with the snapshot and stores it through the lazily
 * built RemotePlanController. Part of the state survives recreation through Parcelable, so
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.velnovel.android.da.client.common.controller;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.client.common.controller.sharedplan.state.PlanStateEntry;
import com.velnovel.android.da.client.common.controller.sharedplan.state.PlanStateMachine;
import com.velnovel.android.da.client.common.controller.sharedplan.state.SharedPlanGroupState;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanQuotaTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.BinaryUnitType;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PlanStateController implements Parcelable, PlanStateObserver {
    /**
     * Android rebuilds the controller through the Parcel constructor; newArray only allocates an
     * empty array of the given size.
     */
    public static final Parcelable.Creator<PlanStateController> CREATOR = new Parcelable.Creator<PlanStateController>() {
        @Override
        public final PlanStateController createFromParcel(Parcel source) {
            return new PlanStateController(source);
        }

        @Override
        public final PlanStateController[] newArray(int size) {
            return new PlanStateController[size];
        }
    };
    /**
     * Start date copied from the plan config on every fetch; resetCycleStart builds weekly and
     * monthly starts from it, so it needs a fetched config first.
     */
    private Date anchorDate;

    public PlanStateView listener;
    /**
     * Set by setStartDate so that the usage result it asks for shows loading on the view rather
     * than a refresh; cleared when that result arrives.
     */
    private boolean cycleRefreshPending;
    /**
     * Null means the setting was not touched; applyPlanChanges writes the preference only when it
     * is non-null.
     */
    public Boolean planMatcherNotificationEnabled;
    /**
     * Built only when the working config is shared, so every method reading it needs a shared
     * config to have been fetched first.
     */
    public PlanStateMachine sharedPlanStateHolder;
    public SharedPlanDevice sharedPlanDevice;
    public BinaryUnitType usageUnit;
    public String usageDisplay;
    public IPlanConfig planConfig;
    /**
     * Snapshot of the config as fetched; isPlanUnchanged and applyPlanChanges compare the working
     * config with it to find edits.
     */
    public IPlanConfig planConfigCopy;
    /**
     * Treated as a byte count, since onCycleUsageFetched formats it with BinaryUnitType.
     */
    public long cycleUsage;
    /**
     * Cost read from the "my_plan_cost" preference on every connect; applyPlanChanges saves the
     * cost and updates the plan order only when monthlyCost differs from it.
     */
    private float planCostBaseline;
    public float monthlyCost;
    /**
     * 1 when the fetched shared plan is configured and this device owns the group, 2 when it is a
     * member; 3 makes the next fetched config be handled as a newly created plan and resets this
     * to 0.
     */
    public int pendingRequestState;
    /**
     * True once setStartDate has run; until then getCycleStartDate builds a default start from
     * today. It is not parcelled, so it is false after a restore.
     */
    private boolean startDateSet;
    /**
     * While true, onEngineConnected asks the helper whether the remote request has finished before
     * loading the plan again.
     */
    public boolean remoteRequestPending;
    public boolean roamingChecked;
    public boolean planReady;
    /**
     * Set when a finished remote request triggers a reload, so that the next fetched config
     * replaces planConfig; otherwise a config already held is kept.
     */
    private boolean awaitingPlanConfig;
    private boolean cycleUsageFetched;
    private RemotePlanController syncHelper;
    public boolean dailyRepeat;
    /**
     * When true, applyPlanChanges stamps the usage limit adjustment date at save time.
     */
    public boolean usageAdjustmentReset;
    /**
     * Kept apart from planConfig; setExpirationDate turns it into a daily interval count, and
     * refreshCycleStatus requires it to fall after the start date for non-recurring plans.
     */
    private Date expirationDate;
    /**
     * True when the expiration date falls after the start date, so the interval was rewritten as a
     * day count; getCycleEndDate then uses the interval boundary.
     */
    public boolean startDateAdjusted;
    /**
     * True when the interval is Daily with a positive count; setInterval clears it, which keeps a
     * repeating daily plan from being ready until it is set again.
     */
    public boolean dailyIntervalConfigured;
    public String userDisplayName;
    public boolean planFetched;
    public String planLabel;
    public boolean pendingFlag;
    public boolean planConfigured;
    /**
     * Marks a plan that arrived while pendingRequestState was 3; onPlanConfigFetched then turns it
     * into a recurring monthly plan using the snapshot's limits.
     */
    public boolean newPlanCreated;

    /**
     * Leaves every flag false and builds the helper at once.
     */
    public PlanStateController() {
        this.dailyRepeat = false;
        this.usageAdjustmentReset = false;
        this.startDateSet = false;
        this.startDateAdjusted = false;
        this.dailyIntervalConfigured = false;
        this.planReady = false;
        this.planFetched = false;
        this.pendingRequestState = 0;
        this.remoteRequestPending = false;
        this.awaitingPlanConfig = false;
        this.roamingChecked = false;
        this.planConfigured = false;
        this.cycleRefreshPending = false;
        this.syncHelper = getSyncHelper();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other. Fields outside the parcel, such as the listener, the state machine,
     * the anchor date and startDateSet, start at their defaults, and the helper is built on first
     * use.
     */
    public PlanStateController(Parcel parcel) {
        this.dailyRepeat = false;
        this.usageAdjustmentReset = false;
        this.startDateSet = false;
        this.startDateAdjusted = false;
        this.dailyIntervalConfigured = false;
        this.planReady = false;
        this.planFetched = false;
        this.pendingRequestState = 0;
        this.remoteRequestPending = false;
        this.awaitingPlanConfig = false;
        this.roamingChecked = false;
        this.planConfigured = false;
        this.cycleRefreshPending = false;
        this.planFetched = parcel.readByte() == 1;
        if (this.planFetched) {
            this.pendingRequestState = parcel.readInt();
            this.planConfig = parcel.readParcelable(SharedPlanPlanConfig.class.getClassLoader());
            // The snapshot is a PlanConfig for a newly created plan, a SharedPlanPlanConfig
            // otherwise; the parcel names its class.
            this.planConfigCopy = parcel.readParcelable(SharedPlanPlanConfig.class.getClassLoader());
        } else {
            this.planConfig = parcel.readParcelable(PlanConfig.class.getClassLoader());
            this.planConfigCopy = parcel.readParcelable(PlanConfig.class.getClassLoader());
        }
        this.cycleUsage = parcel.readLong();
        this.usageDisplay = parcel.readString();
        int unitOrdinal = parcel.readInt();
        // -1 stands for no unit; other values index BinaryUnitType by ordinal, so its constant
        // order must match between writing and reading.
        this.usageUnit = unitOrdinal < 0 ? null : BinaryUnitType.values()[unitOrdinal];
        this.usageAdjustmentReset = parcel.readByte() == 1;
        this.dailyRepeat = parcel.readByte() == 1;
        long readLong = parcel.readLong();
        this.expirationDate = readLong == Long.MIN_VALUE ? null : new Date(readLong);
        this.userDisplayName = parcel.readString();
        this.planReady = parcel.readByte() == 1;
        this.planLabel = parcel.readString();
        this.roamingChecked = parcel.readByte() == 1;
        this.planConfigured = parcel.readByte() == 1;
        this.newPlanCreated = parcel.readByte() == 1;
        this.remoteRequestPending = parcel.readByte() == 1;
    }

    /**
     * Builds the helper on first call with this controller, so controllers restored from a Parcel
     * get one as well.
     */
    public final RemotePlanController getSyncHelper() {
        if (this.syncHelper == null) {
            this.syncHelper = new RemotePlanController(this);
        }
        return this.syncHelper;
    }

    /**
     * Adds cycleUsage to the usage limit adjustment. For a configured plan whose adjustment date
     * lies outside the current cycle, the stored adjustment is replaced by
     * getPlanAdjustmentValueAtTime(null). For example, an adjustment of 500 with a cycleUsage of
     * 1,000 returns 1,500.
     */
    public final long getEffectiveUsageLimit() {
        long usageLimitAdjustment;
        if (this.planConfig.getIsConfigured() && !TimeUtils.isDateInCurrentPlanCycle(this.planConfig, this.planConfig.getUsageLimitAdjustmentDate())) {
            usageLimitAdjustment = this.planConfig.getPlanAdjustmentValueAtTime(null);
        } else {
            usageLimitAdjustment = this.planConfig.getUsageLimitAdjustment();
        }
        return usageLimitAdjustment + this.cycleUsage;
    }

    /**
     * Returns the stored start date once the plan is configured or a start date has been set.
     * Otherwise it builds a default from today, truncated to the start of the day: Monday of the
     * current Calendar week for Weekly, the first of the month for Monthly, and today for Daily
     * unless clamp is true, which also gives the first of the month.
     */
    public final Date getCycleStartDate(boolean clamp) {
        if (this.planConfig.getIsConfigured() || this.startDateSet) {
            return this.planConfig.getStartDate();
        }
        Calendar instance = Calendar.getInstance();
        switch (planConfig.getIntervalType()) {
            case Weekly:
                // Which Monday this picks depends on the Calendar's first day of week, so it can
                // lie before or after today.
                instance.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                break;
            case Monthly:
                instance.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case Daily:
                if (clamp) {
                    instance.set(Calendar.DAY_OF_MONTH, 1);
                    break;
                }
                break;
        }
        return TimeUtils.clampDateToStartOfDay(instance.getTime());
    }

    /**
     * Recurring plans get null. Configured or expiration-adjusted plans end at the interval
     * boundary counted from the start date; other plans end at the end of the month of the set
     * start date, or of the current month when none is set.
     */
    public final Date getCycleEndDate() {
        if (this.planConfig.getIsRecurring()) {
            return null;
        }
        if (this.planConfig.getIsConfigured() || this.startDateAdjusted) {
            return TimeUtils.clampDateToIntervalBoundary(getCycleStartDate(false), planConfig.getIntervalType(), planConfig.getIntervalCount(), getCycleStartDate(false), BoundaryTypeEnum.EndBoundary);
        }
        if (this.startDateSet) {
            return TimeUtils.getEndOfMonthForDate(getCycleStartDate(false));
        }
        return TimeUtils.getEndOfMonthForDate(new Date());
    }

    public final boolean isPlanUnchanged() {
        return this.planConfigCopy.isStateEqual(this.planConfig);
    }

    public final String getSharedPlanDeviceName() {
        SharedPlanDevice syncFetchSharedPlanDevice = getSyncHelper().syncFetchSharedPlanDevice();
        return syncFetchSharedPlanDevice != null ? syncFetchSharedPlanDevice.getDisplayName() : "";
    }

    /**
     * Once roamingChecked is true the helper is not asked and the result is false.
     */
    public final boolean isRoamingOnlyDevice() {
        return !roamingChecked && getSyncHelper().syncIsPhoneInRoamingOnly();
    }

    /**
     * A count of zero or less keeps the current count. resetCycleStart then moves the start date
     * and asks for usage, and clearing dailyIntervalConfigured keeps a repeating daily plan not
     * ready until its daily interval is set again.
     */
    public final void setInterval(IntervalTypeEnum type, int n) {
        planConfig.setIntervalType(type);
        if (n > 0) {
            planConfig.setIntervalCount(n);
        }
        resetCycleStart();
        dailyIntervalConfigured = false;
        refreshCycleStatus();
    }

    /**
     * The refresh flag is set before the usage request, so the usage result that request produces
     * sees it.
     */
    public final void setStartDate(Date startDate) {
        planConfig.setStartDate(startDate);
        startDateSet = true;
        refreshCycleStatus();
        cycleRefreshPending = true;
        getSyncHelper().requestUsageForPlan(planConfig);
    }

    /**
     * The date must not be null. Whole days between start and expiration come from integer
     * division of the milliseconds by 86,400,000: an expiration ten and a half days after the
     * start gives a Daily interval of 10. A date at or before the start, or a missing start,
     * clears startDateAdjusted; a date less than a day after the start sets it but leaves the
     * interval as it was.
     */
    public final void setExpirationDate(Date date) {
        expirationDate = date;
        if (planConfig.getStartDate() == null || !date.after(planConfig.getStartDate())) {
            startDateAdjusted = false;
        } else {
            int daysBetween = (int) ((date.getTime() - planConfig.getStartDate().getTime()) / 86400000L);
            if (daysBetween > 0) {
                planConfig.setIntervalType(IntervalTypeEnum.Daily);
                planConfig.setIntervalCount(daysBetween);
            }
            startDateAdjusted = true;
        }
        refreshCycleStatus();
    }

    /**
     * Null is not accepted because the name is trimmed before it is stored.
     */
    public final void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName.trim();
        refreshCycleStatus();
    }

    /**
     * Stamps the adjustment date, pushes allocation, preference and cost changes, aligns the start
     * date and then saves; returns false when saving fails. Changes are measured against
     * planConfigCopy and planCostBaseline, so a fetch and a connect must come first.
     */
    public final boolean applyPlanChanges() {
        if (usageAdjustmentReset) {
            Date date = new Date();
            if (planConfig.getIsShared()) {
                // Shared plans stamp the start of the current interval instead of the current
                // time.
                date = TimeUtils.clampDateToIntervalBoundary(date, planConfig.getIntervalType(), planConfig.getIntervalCount(), planConfig.getStartDate(), BoundaryTypeEnum.StartBoundary);
            }
            planConfig.setUsageLimitAdjustmentDate(date);
        }
        // Sends both the old and the new limit so the helper can update the group's allocations.
        if (planConfig.getIsShared() && planConfigCopy.getUsageLimit() != planConfig.getUsageLimit()) {
            getSyncHelper().updateSharedPlanAllocations(planConfigCopy.getUsageLimit(), planConfig.getUsageLimit());
        }
        if (planMatcherNotificationEnabled != null) {
            getSyncHelper().syncUpdatePreference("plan_matcher_notification_enabled", planMatcherNotificationEnabled.toString());
            if (planMatcherNotificationEnabled) {
                getSyncHelper().syncSendCheckInWithReason(CheckInReasonEnum.PlanMatcherNotifyOnMatch);
            }
        }
        // Cost applies only to plans that are neither roaming nor shared; a positive cost also
        // sends a check-in.
        if (!planConfig.getIsRoaming() && !planConfig.getIsShared() && monthlyCost != planCostBaseline) {
            setPreference("my_plan_cost", String.valueOf(monthlyCost));
            if (monthlyCost > 0.0f) {
                getSyncHelper().syncSendCheckInWithReason(CheckInReasonEnum.MonthlyCostConfigured);
            }
        }
        // Runs before saving so the stored start date is not in the future.
        alignStartDateToCycle();
        boolean saved = true;
        if (getSyncHelper().savePlanConfig(planConfig)) {
            // The plan order update starts only when the cost or any of the usage, text or voice
            // limits differ from their fetched values.
            if (!(monthlyCost == planCostBaseline && planConfig.getUsageLimit() == planConfigCopy.getUsageLimit() && planConfig.getTextLimit() == planConfigCopy.getTextLimit() && planConfig.getVoiceLimit() == planConfigCopy.getVoiceLimit())) {
                getSyncHelper().asyncStartUpdatePlanOrder();
            }
        } else {
            // A failed save marks the working config unconfigured, which changes how
            // getCycleStartDate, getCycleEndDate and getEffectiveUsageLimit treat it.
            planConfig.setIsConfigured(false);
            saved = false;
        }
        return saved;
    }

    public final boolean saveDisplayName() {
        return getSyncHelper().syncUpdateSharedPlanDeviceAndUserDisplayName(userDisplayName);
    }

    /**
     * Only Mobile and Roaming plans can be ready; a null config or mode gives false. The usage
     * limit must be positive or -1. Shared plans also need the state machine at code 2 or 3. Other
     * plans need a set start date, and then: recurring plans an interval and no expiration, plus a
     * Daily interval with a positive count when repeating daily; non-recurring plans a Daily
     * interval with a positive count and an expiration after the start. The result goes to
     * showOwnerState even when false.
     */
    public final boolean refreshCycleStatus() {
        boolean ready = false;
        if (!(planConfig == null || planConfig.getPlanModeType() == null)) {
            switch (planConfig.getPlanModeType()) {
                case Mobile:
                case Roaming:
                    if (planConfig.getIsShared()) {
                        if (listener != null) {
                            listener.showSharedPlanStateWithFlag(this.sharedPlanStateHolder.currentState, this.sharedPlanStateHolder.isActive());
                        }
                        ready = ((planConfig.getUsageLimit() > 0 || planConfig.getUsageLimit() == -1) ? 1 : 0) != 0 && (this.sharedPlanStateHolder.currentState.getStateCode() == 3 || this.sharedPlanStateHolder.currentState.getStateCode() == 2);
                    } else {
                        ready = ((planConfig.getUsageLimit() > 0 || planConfig.getUsageLimit() == -1) ? 1 : 0) != 0 && this.startDateSet;
                        if (planConfig.getIsRecurring()) {
                            ready = ready && planConfig.getIntervalType() != null && planConfig.getExpirationDate() == null;
                            if (this.dailyRepeat) {
                                ready = ready && planConfig.getIntervalType() == IntervalTypeEnum.Daily && this.dailyIntervalConfigured && planConfig.getIntervalCount() > 0;
                            }
                        } else {
                            // Non-recurring plans depend on setExpirationDate having rewritten the
                            // interval into a day count.
                            ready = ready && planConfig.getIntervalType() == IntervalTypeEnum.Daily && planConfig.getIntervalCount() > 0 && this.startDateAdjusted && this.startDateSet && this.expirationDate.after(planConfig.getStartDate());
                        }
                    }
                    break;
            }
        }
        if (listener != null) {
            listener.showOwnerState(ready);
        }
        return ready;
    }

    /**
     * Shared plans send a leave request with the stored "guid" preference and the view is cleared
     * later in onSharedPlanRequestDone; other plans are reset through the helper and cleared at
     * once.
     */
    public final void leaveSharedGroup() {
        if (planConfig.getIsShared()) {
            getSyncHelper().asyncSendGroupLeaveRequest(getSyncHelper().syncFetchPreference("guid", ""));
        } else {
            getSyncHelper().syncResetPlan((PlanConfig) planConfig);
            if (listener != null) {
                listener.clearView();
            }
        }
    }

    /**
     * Needs the state machine, which exists only after a shared config was fetched.
     */
    public final int getSharedPlanState() {
        return this.sharedPlanStateHolder.currentState.getStateCode();
    }

    /**
     * Moves the state machine on with its shared context; the view is told only when it lands on a
     * SharedPlanGroupState. Non-shared plans keep their state and an error is logged.
     */
    public final void advanceSharedPlanState() {
        if (planConfig.getIsShared()) {
            PlanStateMachine planStateChange = this.sharedPlanStateHolder;
            planStateChange.currentState.advance(planStateChange.stateContext);
            if ((this.sharedPlanStateHolder.currentState instanceof SharedPlanGroupState) && listener != null) {
                listener.showSharedPlanState(this.sharedPlanStateHolder.currentState);
                return;
            }
            return;
        }
        Log.e("PlanStateController", "Can't advance the shared plan state, mPlanConfig is not a shared plan");
    }

    /**
     * Refreshes the view only when both a config and the cycle usage are held.
     */
    private void notifyPlanReady() {
        if (listener != null && planConfig != null && cycleUsageFetched) {
            listener.refresh();
        }
    }

    /**
     * Values above 180 become 180, and text that is not an integer, or null, gives -1: "365"
     * returns 180, "30" returns 30 and "abc" returns -1. Negative numbers pass through unchanged.
     */
    public static int parseCappedDays(String str) {
        try {
            int parseInt = Integer.parseInt(str);
            return parseInt > 180 ? 180 : parseInt;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Text that is not an integer, or null, gives 0 instead of throwing.
     */
    public static int parseIntOrZero(String str) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Weekly starts go to the Monday of the anchor date's week, Daily starts to today at midnight,
     * and any other interval to the anchor date itself. setStartDate marks the start as set and
     * asks for usage; Weekly needs the anchor to be set.
     */
    public final void resetCycleStart() {
        if (planConfig.getIntervalType() == IntervalTypeEnum.Weekly) {
            Calendar instance = Calendar.getInstance();
            instance.setTime(anchorDate);
            instance.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            setStartDate(instance.getTime());
        } else if (planConfig.getIntervalType() == IntervalTypeEnum.Daily) {
            Calendar instance = Calendar.getInstance();
            instance.setTime(TimeUtils.clampDateToStartOfDay(new Date()));
            setStartDate(instance.getTime());
        } else {
            setStartDate(anchorDate);
        }
        refreshCycleStatus();
    }

    // Moves the start date back by whole intervals until it is no longer in the future.
    private void alignStartDateToCycle() {
        boolean adjusted = false;
        // Only repeating daily plans with a set start and configured interval are moved. Example:
        // with a count of 7 and a start 10 days ahead, one step leaves 3 days ahead and a second
        // leaves 4 days past, where the loop stops.
        if (dailyRepeat && startDateSet && dailyIntervalConfigured) {
            Date startDate = planConfig.getStartDate();
            int intervalCount = planConfig.getIntervalCount();
            Calendar instance = Calendar.getInstance();
            instance.setTime(startDate);
            while (startDate.after(new Date())) {
                instance.add(Calendar.DAY_OF_MONTH, -intervalCount);
                startDate = instance.getTime();
                adjusted = true;
            }
            if (adjusted) {
                // The config is written only when at least one step was taken.
                planConfig.setStartDate(startDate);
            }
        }
    }

    /**
     * Also switches the view between the paused display and hiding the loading indicator.
     */
    public final void setRemoteRequestPending(boolean pending) {
        remoteRequestPending = pending;
        if (listener != null) {
            if (pending) {
                listener.showPaused();
            } else {
                listener.hideLoading();
            }
        }
    }

    public final void setPlanModeType(PlanModeTypeEnum planModeTypeEnum) {
        getSyncHelper().planModeType = planModeTypeEnum;
    }

    public final String getPreference(String key, String defValue) {
        return getSyncHelper().syncFetchPreference(key, defValue);
    }

    public final boolean setPreference(String key, String value) {
        return getSyncHelper().syncUpdatePreference(key, value);
    }

    /**
     * With a remote request pending, a finished request clears the flag and reloads the plan with
     * awaitingPlanConfig set, so the result replaces the working config; an unfinished one keeps
     * the view paused and replays the current config. Without a pending request, a missing config
     * is loaded and a held one replayed.
     */
    @Override // com.velnovel.android.da.client.common.service.ConnectionListener
    public final void onEngineConnected() {
        if (remoteRequestPending) {
            if (getSyncHelper().syncGetRemoteRequestComplete()) {
                remoteRequestPending = false;
                awaitingPlanConfig = true;
                getSyncHelper().loadCurrentPlan(planFetched);
            } else {
                setRemoteRequestPending(true);
                onPlanConfigFetched(planConfig);
            }
        } else if (planConfig == null) {
            getSyncHelper().loadCurrentPlan(planFetched);
        } else {
            onPlanConfigFetched(planConfig);
        }
        planCostBaseline = Float.valueOf(getPreference("my_plan_cost", "0"));
        // Nothing on the setup screens edits the cost, so saving keeps the stored one.
        monthlyCost = planCostBaseline;
    }

    @Override // com.velnovel.android.da.client.common.service.ConnectionListener
    public final void onUsageAccessPermissionGranted(String str) {
    }

    /**
     * Handles each config the helper delivers and derives the date and interval flags from
     * whichever config is kept.
     */
    @Override // com.velnovel.android.da.client.common.controller.PlanStateObserver
    public final void onPlanConfigFetched(IPlanConfig fetchedConfig) {
        String.format(Locale.ENGLISH, "onFetchedPlanConfig: %s", fetchedConfig.toString());
        // For a newly created plan the first delivery only becomes the snapshot and a second load
        // starts; that delivery then runs the rest of this method with newPlanCreated set.
        if (pendingRequestState == 3) {
            newPlanCreated = true;
            pendingRequestState = 0;
            planFetched = true;
            planConfigCopy = fetchedConfig;
            getSyncHelper().loadCurrentPlan(planFetched);
            return;
        }
        getSyncHelper().requestUsageForPlan(fetchedConfig);
        if (!remoteRequestPending) {
            // While a remote request is pending the configured flag keeps its previous value.
            planConfigured = fetchedConfig.getIsConfigured();
        }
        if (planConfigured && fetchedConfig.getIsShared()) {
            if (((SharedPlanPlanConfig) fetchedConfig).getSharedPlanGroup().getAmGroupOwner()) {
                pendingRequestState = 1;
            } else {
                pendingRequestState = 2;
            }
        }
        if (awaitingPlanConfig) {
            awaitingPlanConfig = false;
            planConfig = fetchedConfig;
        }
        // The first delivered config becomes the working one and a snapshot is copied from it; a
        // new plan already has its snapshot from the first delivery.
        if (planConfig == null) {
            planConfig = fetchedConfig;
            if (fetchedConfig.getIsShared()) {
                if (!newPlanCreated) {
                    planConfigCopy = new SharedPlanPlanConfig((SharedPlanPlanConfig) planConfig);
                }
                if (!fetchedConfig.getIsConfigured()) {
                    ((SharedPlanPlanConfig) planConfig).getSharedPlanGroup().setQuotaType(SharedPlanQuotaTypeEnum.Absolute);
                }
            } else {
                planConfigCopy = new PlanConfig((PlanConfig) planConfig);
            }
        }
        // A fresh state machine is built each time a shared config is handled, replacing any
        // earlier state.
        if (planConfig.getIsShared()) {
            sharedPlanStateHolder = new PlanStateMachine(this);
            sharedPlanStateHolder.init();
        }
        // The working config takes the new plan's limit and adjustment from the snapshot and
        // becomes a recurring monthly plan; its start is copied only when the snapshot was
        // monthly.
        if (newPlanCreated) {
            if (planConfigCopy.getIntervalType() == IntervalTypeEnum.Monthly) {
                setStartDate(planConfigCopy.getStartDate());
            }
            planConfig.setUsageLimit(planConfigCopy.getUsageLimit());
            planConfig.setUsageLimitAdjustment(planConfigCopy.getUsageLimitAdjustment());
            planConfig.setIsRecurring(true);
            planConfig.setIntervalType(IntervalTypeEnum.Monthly);
        }
        // These flags are rebuilt from the kept config on each delivery, replacing values set
        // earlier through the setters.
        anchorDate = planConfig.getStartDate();
        boolean hasExpiration = false;
        dailyIntervalConfigured = planConfig.getIntervalType() == IntervalTypeEnum.Daily && planConfig.getIntervalCount() > 0;
        dailyRepeat = dailyIntervalConfigured;
        expirationDate = planConfig.getExpirationDate();
        if (expirationDate != null) {
            hasExpiration = true;
        }
        // An expiration date in the config means the interval is treated as already derived from
        // it.
        startDateAdjusted = hasExpiration;
        if (listener != null) {
            listener.showPlanConfig(planConfig);
            notifyPlanReady();
        }
    }

    @Override // com.velnovel.android.da.client.common.controller.PlanStateObserver
    public final void onCycleUsageFetched(long totalUsage) {
        String.format(Locale.ENGLISH, "onFetchedTotalCycleUsage: %d", Long.valueOf(totalUsage));
        cycleUsage = totalUsage;
        cycleUsageFetched = true;
        usageUnit = BinaryUnitType.getBestFitUnit(planConfig.getUsageLimitAdjustment() + cycleUsage);
        usageDisplay = BinaryUnitType.byteCountToString(null, planConfig.getUsageLimitAdjustment() + cycleUsage, usageUnit, false);
        if (!cycleRefreshPending) {
            notifyPlanReady();
            return;
        }
        cycleRefreshPending = false;
        if (listener != null && planConfig != null && cycleUsageFetched) {
            listener.showLoading();
        }
    }

    @Override // com.velnovel.android.da.client.common.controller.PlanStateObserver
    public final void onSharedPlanRequestDone(SharedPlanRequestTypeEnum sharedPlanRequestTypeEnum) {
        setRemoteRequestPending(false);
        if (sharedPlanRequestTypeEnum.equals(SharedPlanRequestTypeEnum.SendDeviceDeletionRequest)) {
            if (listener != null) {
                listener.showSharedPlanDevice(sharedPlanDevice);
                return;
            }
            return;
        }
        sharedPlanStateHolder.currentState.complete();
        switch (sharedPlanRequestTypeEnum) {
            case SendGroupLeaveRequest:
                if (listener != null) {
                    listener.clearView();
                    break;
                }
                break;
            case SendCombinedJoinAndRegisterRequest:
            case SendGroupCreateRequest:
            case SendGroupFetchRequestWithPin:
                planConfig = getSyncHelper().syncFetchSharedPlanConfigForPlanModeType(planConfig.getPlanModeType());
                refreshCycleStatus();
                break;
        }
        if (listener != null) {
            listener.showSharedPlanState(sharedPlanStateHolder.currentState);
        }
    }

    @Override // com.velnovel.android.da.client.common.controller.PlanStateObserver
    public final void onSharedPlanRequestFailed(SharedPlanRequestTypeEnum sharedPlanRequestTypeEnum) {
        setRemoteRequestPending(false);
        sharedPlanStateHolder.currentState.revert(sharedPlanStateHolder.stateContext);
        if (listener == null) {
            return;
        }
        if (sharedPlanRequestTypeEnum.equals(SharedPlanRequestTypeEnum.SendStatsReportRequest)) {
            listener.showSharedPlanState(sharedPlanStateHolder.currentState);
        } else {
            listener.showRequestType(sharedPlanRequestTypeEnum);
        }
    }

    @Override // com.velnovel.android.da.client.common.controller.PlanStateObserver
    public final void onAutomationTask(AutomationTaskEnum automationTaskEnum) {
        if (listener != null) {
            switch (automationTaskEnum) {
                case SetPlanStartHour:
                    listener.showAutomationHour(automationTaskEnum.getDebugIntArgument());
                    return;
                default:
                    String.format(Locale.US, "Not interested in AutomationTask: %s", automationTaskEnum.name());
                    return;
            }
        }
    }

    /**
     * Receives everything the controller shows; each call is made only when a listener is set.
     */
    public interface PlanStateView {
        void clearView();

        void hideLoading();

        boolean isViewVisible();

        void refresh();

        void showAutomationHour(int hour);

        void showLoading();

        void showOwnerState(boolean ready);

        void showPaused();

        void showPlanConfig(IPlanConfig planConfig);

        void showRequestType(SharedPlanRequestTypeEnum sharedPlanRequestTypeEnum);

        void showSharedPlanDevice(SharedPlanDevice sharedPlanDevice);

        void showSharedPlanState(PlanStateEntry planStateEntry);

        void showSharedPlanStateChange(PlanStateEntry planStateEntry);

        void showSharedPlanStateWithFlag(PlanStateEntry planStateEntry, boolean flag);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        boolean pending = true;
        parcel.writeByte(planFetched ? (byte) 1 : 0);
        if (planFetched) {
            parcel.writeInt(pendingRequestState);
            parcel.writeParcelable((Parcelable) planConfig, flags);
            parcel.writeParcelable((Parcelable) planConfigCopy, flags);
        } else {
            parcel.writeParcelable((PlanConfig) planConfig, flags);
            parcel.writeParcelable((PlanConfig) planConfigCopy, flags);
        }
        parcel.writeLong(cycleUsage);
        parcel.writeString(usageDisplay);
        parcel.writeInt(usageUnit == null ? -1 : usageUnit.ordinal());
        parcel.writeByte(usageAdjustmentReset ? (byte) 1 : 0);
        parcel.writeByte(dailyRepeat ? (byte) 1 : 0);
        parcel.writeLong(expirationDate == null ? Long.MIN_VALUE : expirationDate.getTime());
        parcel.writeString(userDisplayName);
        parcel.writeByte(planReady ? (byte) 1 : 0);
        parcel.writeString(planLabel);
        parcel.writeByte(roamingChecked ? (byte) 1 : 0);
        parcel.writeByte(planConfigured ? (byte) 1 : 0);
        parcel.writeByte(newPlanCreated ? (byte) 1 : 0);
        // The last byte records remoteRequestPending.
        if (!remoteRequestPending) {
            pending = false;
        }
        parcel.writeByte(pending ? (byte) 1 : 0);
    }
}
