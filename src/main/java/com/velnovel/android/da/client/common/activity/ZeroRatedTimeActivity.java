/*
 * Screen for editing the zero-rated time slots of the plan picked by the launching intent. It
 * hosts a ZeroRatedTimeFragment and is that fragment's ZeroRatedSlotValidator. The plan config is
 * resolved lazily from the intent's plan mode type and attached to a slot before it is saved. Each
 * save or check goes to the engine synchronously and, on success, re-fetches the activity's
 * timeSlots list, which getTimeSlots hands back to the fragment. updateTotals builds the
 * fragment's list, adapter and click listeners once; Back and Up close any slot editing; onStop
 * sends a check-in when a validated save left a non-empty set of slots.
 */
package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.adapters.TimeSlotAdapter;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.databuffer.AddFirstSlotListener;
import com.velnovel.android.da.client.common.databuffer.EditToggleListener;
import com.velnovel.android.da.client.common.databuffer.ZeroRatedTimeFragment;
import com.velnovel.android.da.client.common.interfaces.ZeroRatedSlotValidator;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;

import java.util.ArrayList;
import java.util.List;

public class ZeroRatedTimeActivity extends DrawerActivity implements ZeroRatedSlotValidator {

//------------------------------------------------------------------------------------------------
// DrawerActivity Implementation
//------------------------------------------------------------------------------------------------

    @Override
    protected final boolean shouldRefreshOnUsageUpdate() {
        return false;
    }

    /**
     * Slots are fetched only while the engine is bound; when it is not, timeSlots keeps its
     * previous value (null before any fetch), but the loading flag is still cleared and
     * refreshIfIdle still runs, so the loading state ends either way.
     */
    @Override
    protected final void reloadUsage() {
        if (this.isEngineBound()) {
            this.timeSlots = this.syncFetchZeroRatedTimeSlotsForPlanConfig(this.getRecommendedPlanNames());
        }
        this.setUsageLoading(false);
        refreshIfIdle();
    }

    @Override
    protected final void updateTotals() {
        // One-time setup of the fragment's list: the null check on view.timeSlots is the guard,
        // and it is replaced by a new list before anything else, so later calls skip the whole
        // block. The adapter gets that same list instance, so it shows whatever loadTimeSlots
        // leaves in it.
        ZeroRatedTimeFragment view = this.slotView;
        if (view.timeSlots == null) {
            view.timeSlots = new ArrayList<>();
            view.loadTimeSlots();
            view.adapter = new TimeSlotAdapter(view.context, view.timeSlots, view);
            // TimeSlotItemAnimator is an inner class of the fragment, so it is created through the
            // fragment instance.
            view.timeSlotsList.setItemAnimator(view.new TimeSlotItemAnimator());
            view.timeSlotsList.setLayoutManager(new LinearLayoutManager(view.context));
            view.timeSlotsList.setAdapter(view.adapter);

            //both add controls share one listener
            AddFirstSlotListener addSlotListener = new AddFirstSlotListener(view);
            view.addContainer.setOnClickListener(addSlotListener);
            view.addFirstButton.setOnClickListener(addSlotListener);

            EditToggleListener deleteSlotListener = new EditToggleListener(view);
            view.deleteContainer.setOnClickListener(deleteSlotListener);

            // Passes false when loading left the list empty, e.g. 0 slots gives
            // setListVisible(false) and 3 slots gives true.
            view.setListVisible(view.timeSlots.size() > 0);
        }
    }

//------------------------------------------------------------------------------------------------
// ZeroRatedSlotValidator Implementation
//------------------------------------------------------------------------------------------------

    @Override
    public final boolean isSlotValid(ZeroRatedTimeSlot zeroRatedTimeSlot) {

        //ZeroRatedTimeSlots are nested inside a PlanConfig, add the PlanConfig to the slot
        zeroRatedTimeSlot.setPlanConfig(this.getRecommendedPlanNames());

        // success stays false unless the engine confirms the save; the plan config has already
        // been attached above, which may trigger its first fetch.
        boolean success = false;

        // An id of 0 marks a slot the engine has not stored yet. Example: a new slot is created,
        // the engine returns 7, the slot's id becomes 7, and the next save of the same slot takes
        // the update branch; a returned id of 0 or less leaves success false and the id at 0.
        if (zeroRatedTimeSlot.getId() == 0) {
            //id is 0, just create the slot.
            int slotId = this.syncCreateZeroRatedTimeSlot(zeroRatedTimeSlot);
            if (slotId > 0) {
                zeroRatedTimeSlot.setId(slotId);
                success = true;
            }

        } else {
            // Stored slots go through createOrUpdate with true, whereas isSlotAllowed passes false
            // for the same call.
            success = this.syncCreateOrUpdateZeroRatedTimeSlot(zeroRatedTimeSlot, true);
        }

        // Only a confirmed save re-fetches the list and sets slotsChanged, which onStop reads to
        // decide on the check-in.
        if (success) {
            this.timeSlots = this.syncFetchZeroRatedTimeSlotsForPlanConfig(this.getRecommendedPlanNames());
            this.slotsChanged = true;
        }

        return success;
    }

    @Override
    public final boolean isSlotAllowed(ZeroRatedTimeSlot zeroRatedTimeSlot) {
        // Unlike isSlotValid, this neither attaches the plan config nor sets slotsChanged, so a
        // success here refreshes timeSlots but on its own never leads to the check-in in onStop.
        boolean success = this.syncCreateOrUpdateZeroRatedTimeSlot(zeroRatedTimeSlot, false);
        if (success) {
            this.timeSlots = this.syncFetchZeroRatedTimeSlotsForPlanConfig(this.getRecommendedPlanNames());
        }
        return success;
    }

    @Override
    public final List<ZeroRatedTimeSlot> getTimeSlots() {
        // Returns the field itself, which is null until reloadUsage with the engine bound or a
        // successful save has fetched it, and is reassigned to each fetch result.
        return this.timeSlots;
    }

//------------------------------------------------------------------------------------------------
// Public Methods
//------------------------------------------------------------------------------------------------

    public ZeroRatedTimeActivity() {
        super(
            R.string.SetZeroRatedTimeSlots,
            true, false,
            R.layout.phone_layout_standard,
            true
        );
    }

//------------------------------------------------------------------------------------------------
// Activity Implementation
//------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        //if the controls are showing, hide them and refresh
        if (this.slotView.controlsRequested) {
            // While slot controls are showing, Back only disables the slots and closes editing;
            // the activity stays open.
            this.slotView.setSlotsEnabled(false);
            this.finishSlotEditing();
        } else {
            // Leaves the screen; the pending transition set just after it swaps the default exit
            // animation for a slide out to the bottom, with no animation for the screen
            // underneath.
            super.onBackPressed();

            this.finishSlotEditing();

            //apply our own slider transition animation
            this.overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The check-in goes out only after a validated save changed the slots and at least one
        // slot remains; a list of 0 slots sends nothing.
        if (slotsChanged && timeSlots != null && timeSlots.size() > 0) {
            this.syncSendCheckInWithReason(CheckInReasonEnum.ZeroRateTimeSlotSet);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button closes any slot editing and then falls through to the base handler,
            // whose result is returned.
            case android.R.id.home:
                this.finishSlotEditing();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

//------------------------------------------------------------------------------------------------
// Private Methods
//------------------------------------------------------------------------------------------------

    private void finishSlotEditing() {
        if (this.slotView != null) {
            this.slotView.adapter.finishEditing();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is created in each onCreate and kept in slotView; updateTotals,
        // onBackPressed and finishSlotEditing all reach its views and adapter through this field.
        this.slotView = new ZeroRatedTimeFragment();
        addFragment(this.slotView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with endPage in onPause, so the analytics page covers the time the screen is in
        // the foreground.
        AnalyticsHelper.startPage(this, Screen.AdditionalOptionSetZeroRatedTime);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.endPage(this, Screen.AdditionalOptionSetZeroRatedTime);
    }
//------------------------------------------------------------------------------------------------
// Properties
//------------------------------------------------------------------------------------------------

    private PlanConfig getRecommendedPlanNames() {
        // Resolved once and cached: the plan mode type comes from the intent's ARG_PLAN_MODE_TYPE
        // extra, and the first plan the engine returns for it is used. The intent must carry
        // extras and the fetch must return at least one plan, since get(0) on an empty list
        // throws.
        if (this.planConfig == null) {
            PlanModeTypeEnum planModeType = getIntent().getExtras().getParcelable("ARG_PLAN_MODE_TYPE");
            List<PlanConfig> plans = syncFetchPlanByType(planModeType);
            this.planConfig = plans.get(0);
        }
        return planConfig;
    }

//------------------------------------------------------------------------------------------------
// Private Fields
//------------------------------------------------------------------------------------------------

    private boolean slotsChanged;
    private ZeroRatedTimeFragment slotView;
    /**
     * Cache for getRecommendedPlanNames; null until its first call.
     */
    private PlanConfig planConfig;
    /**
     * Shared with the fragment through getTimeSlots; set only by engine fetches in reloadUsage,
     * isSlotValid and isSlotAllowed.
     */
    private List<ZeroRatedTimeSlot> timeSlots;
}
