/*
 * Shows zero-rated time slots in a RecyclerView, with an empty-state placeholder, add and delete
 * controls, and an edit mode for deleting. Start time and duration are edited through
 * TimeSlotPickerDialog: the slot being edited is kept in editingSlot, and the picked value comes
 * back through setItemChecked. Adds and removals go to the host activity as
 * ZeroRatedSlotValidator, and setSlotsEnabled animates the controls container in or out.
 * AddFirstSlotListener, EditToggleListener and the item animator work directly on timeSlots,
 * adapter, controlsContainer and showAnimation.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.adapters.TimeSlotAdapter;
import com.velnovel.android.da.client.common.data.TimeSlotEntry;
import com.velnovel.android.da.client.common.dialog.TimeSlotPickerDialog;
import com.velnovel.android.da.client.common.interfaces.CheckedStateListener;
import com.velnovel.android.da.client.common.interfaces.ZeroRatedSlotValidator;
import com.velnovel.android.da.client.common.interfaces.ZeroRatedSlotsView;
import com.velnovel.android.da.client.common.utils.ExpandAnimation;
import com.velnovel.android.da.client.common.utils.HeightAnimation;
import com.velnovel.android.da.client.common.utils.ZeroRatedTimeFormatter;
import com.velnovel.android.da.client.common.view.IcomoonIcon;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;

import java.util.List;

public final class ZeroRatedTimeFragment extends BaseFragment implements ZeroRatedSlotsView, CheckedStateListener
{
    /**
     * Starts true, so a first setListVisible(true) changes no views; only setListVisible(false)
     * switches to the placeholder.
     */
    private boolean listShown = true;
    AlphaAnimation showAnimation;
    private AlphaAnimation hideAnimation;
    RelativeLayout controlsContainer;
    private TextView addButton;
    private TextView deleteButton;
    private IcomoonIcon addIcon;
    private IcomoonIcon trashIcon;
    private ZeroRatedSlotValidator delegate;
    /**
     * controlsRequested records the last value passed to setSlotsEnabled. controlsShown tracks
     * whether the controls are shown or animating in, and it changes when an animation starts.
     */
    public boolean controlsRequested = false;
    private boolean controlsShown = false;
    private View divider;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Direct cast: a host that is not a ZeroRatedSlotValidator makes attach throw
        // ClassCastException.
        delegate = (ZeroRatedSlotValidator)activity;
    }

    private ViewGroup noTimeSlotsContainer;
    public RecyclerView timeSlotsList;
    public LinearLayout addContainer;
    public LinearLayout deleteContainer;
    private View rootView;
    private LayoutInflater inflater;
    private ZeroRatedTimeFormatter helper;
    public Context context;

    public TimeSlotAdapter adapter;
    public List<TimeSlotEntry> timeSlots;
    private ZeroRatedTimeSlot editingSlot;

    public View addFirstButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        context = this.getActivity();
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.zero_rate_time, container, false);

        addFirstButton = rootView.findViewById(R.id.button_add_first);

        addButton = (TextView)rootView.findViewById(R.id.button_add);
        deleteButton = (TextView)rootView.findViewById(R.id.button_delete);

        timeSlotsList = (RecyclerView) rootView.findViewById(R.id.time_slots_container);
        noTimeSlotsContainer = (ViewGroup)rootView.findViewById(R.id.no_time_slots_container);

        trashIcon = (IcomoonIcon)rootView.findViewById(R.id.ic_trash);
        addIcon = (IcomoonIcon)rootView.findViewById(R.id.ic_add);
        controlsContainer = (RelativeLayout) rootView.findViewById(R.id.controls_container);
        divider = rootView.findViewById(R.id.divider);

        addContainer = (LinearLayout)rootView.findViewById(R.id.add_container);
        deleteContainer = (LinearLayout)rootView.findViewById(R.id.delete_container);

        // The formatter supplies the time format for both picker dialogs and is also returned by
        // getSlotEditor.
        helper = new ZeroRatedTimeFormatter(context);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // showAnimation fades from opaque to transparent and disables both add and delete controls
        // when it starts; fill-after keeps the faded state.
        showAnimation = new AlphaAnimation(1.0f, 0.0f);
        showAnimation.setFillAfter(true);
        showAnimation.setDuration(200);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                addIcon.setEnabled(false);
                addButton.setEnabled(false);
                trashIcon.setEnabled(false);
                deleteButton.setEnabled(false);
            }

            @Override public void onAnimationEnd(Animation animation) {

            }

            @Override public void onAnimationRepeat(Animation animation) {

            }
        });

        // hideAnimation fades back to opaque and re-enables the controls only when it ends, so
        // they stay disabled during the 200 ms fade.
        hideAnimation = new AlphaAnimation(0.0f, 1.0f);
        hideAnimation.setFillAfter(true);
        hideAnimation.setDuration(200);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {

            }
            @Override public void onAnimationEnd(Animation animation) {
                addIcon.setEnabled(true);
                addButton.setEnabled(true);
                trashIcon.setEnabled(true);
                deleteButton.setEnabled(true);
            }

            @Override public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void setListVisible(boolean visible)
    {
        // Views change only when the state actually changes. Hiding the list shows the
        // placeholder, hides the delete container and leaves edit mode, and listShown is updated
        // either way.
        if (visible != listShown) {
            if (visible) {
                timeSlotsList.setVisibility(View.VISIBLE);
                noTimeSlotsContainer.setVisibility(View.GONE);
                deleteContainer.setVisibility(View.VISIBLE);
            } else {
                timeSlotsList.setVisibility(View.GONE);
                noTimeSlotsContainer.setVisibility(View.VISIBLE);
                deleteContainer.setVisibility(View.GONE);
                setEditMode(false);
            }
        }

        listShown = visible;
    }

    void setEditMode(boolean editMode)
    {
        // In edit mode the delete button reads Done and the add container is hidden. Leaving edit
        // mode restores Delete and the add container, and the adapter is told to match.
        if (editMode) {
            deleteButton.setText(getString(R.string.ZeroRatedTime_Done));
            addContainer.setVisibility(View.GONE);
        } else {
            deleteButton.setText(getString(R.string.ZeroRatedTime_Delete));
            addContainer.setVisibility(View.VISIBLE);
        }
        adapter.setEditMode(editMode);
    }

    public void loadTimeSlots()
    {
        // Appends without clearing timeSlots, so each call adds the delegate's slots again.
        List<ZeroRatedTimeSlot> delegateTimeSlots = delegate.getTimeSlots();
        for (ZeroRatedTimeSlot zeroRatedTimeSlot : delegateTimeSlots) {
            timeSlots.add(new TimeSlotEntry(zeroRatedTimeSlot));
        }
    }

    @Override
    public void addTimeSlot(ZeroRatedTimeSlot zeroRatedTimeSlot)
    {
        // The slot is only handed to the host's isSlotValid; nothing is added to timeSlots here.
        delegate.isSlotValid(zeroRatedTimeSlot);
    }

    @Override
    public void removeTimeSlot(ZeroRatedTimeSlot entry)
    {
        // Slots with id 0 are not passed to the host; all others go to isSlotAllowed.
        if (entry.getId() != 0) {
            delegate.isSlotAllowed(entry);
        }
    }

    @Override
    public void updateTimeSlot(ZeroRatedTimeSlot entry)
    {
        // editingSlot remembers which slot the picked value applies to. The false flag and the
        // start-time titles make this the start-time picker.
        editingSlot = entry;

        TimeSlotPickerDialog pickerDialog = TimeSlotPickerDialog.newInstance(entry, false,
                getString(R.string.ZeroRatedTime_Dialog_SetTimeBlockStartTime),
                getString(R.string.ZeroRatedTime_Dialog_SetTime), helper.getTimeFormat());

        // The fragment registers itself as the dialog's listener before showing it in a new
        // transaction tagged pickerDialog.
        pickerDialog.listener = this;
        pickerDialog.show(getActivity().getSupportFragmentManager().beginTransaction(), "pickerDialog");
    }

    @Override
    public void selectTimeSlot(ZeroRatedTimeSlot entry)
    {
        // Same flow as updateTimeSlot, but with true and the duration titles, matching the
        // duration branch of setItemChecked.
        editingSlot = entry;

        TimeSlotPickerDialog pickerDialog = TimeSlotPickerDialog.newInstance(entry, true,
                getString(R.string.ZeroRatedTime_Dialog_SetTimeBlockDuration),
                getString(R.string.ZeroRatedTime_Dialog_SetDuration), helper.getTimeFormat());
        pickerDialog.listener = this;
        pickerDialog.show(getActivity().getSupportFragmentManager().beginTransaction(), "pickerDialog");
    }

    @Override
    public ZeroRatedTimeFormatter getSlotEditor() {
        return helper;
    }

    @Override
    public void setItemChecked(int entry, boolean position)
    {
        // The boolean named position chooses the field: true writes entry as the duration and
        // false as the start time. For example, setItemChecked(3600, true) calls setDuration(3600)
        // on editingSlot, which is then cleared before the whole list is rebound.
        if (position) {
            editingSlot.setDuration(entry);
        } else {
            editingSlot.setStartTime(entry);
        }
        editingSlot = null;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setSlotsEnabled(boolean enabled)
    {
        // Enabling animates only when the controls are not shown, and disabling only when they
        // are, so repeated calls with the same value start nothing. controlsRequested still
        // records every request.
        if (enabled) {
            if (!controlsShown) {
                HeightAnimation anim = new HeightAnimation(controlsContainer, 8);

                // The target is the container's measured height at call time, so the result
                // depends on a layout pass having already run.
                anim.targetHeight = controlsContainer.getMeasuredHeight();

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {
                        // controlsShown flips when the animation starts, not when it ends, so a
                        // call arriving mid-animation already sees the new state. The divider then
                        // runs showAnimation, which fades it out.
                        controlsShown = true;
                        divider.startAnimation(showAnimation);
                    }
                    @Override public void onAnimationEnd(Animation animation) {

                    }
                    @Override public void onAnimationRepeat(Animation animation) {

                    }
                });

                controlsContainer.startAnimation(anim);
            }
        } else if (controlsShown) {
            ExpandAnimation anim = new ExpandAnimation(controlsContainer);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                    // Mirrors the enable path: the flag clears at start, and the divider fades
                    // back in through hideAnimation, which re-enables the add and delete controls
                    // at its end.
                    controlsShown = false;
                    divider.startAnimation(hideAnimation);
                }
                @Override public void onAnimationEnd(Animation animation) {

                }
                @Override public void onAnimationRepeat(Animation animation) {

                }
            });
            controlsContainer.startAnimation(anim);
        }
        controlsRequested = enabled;
    }

    // Custom animator for items on RecyclerView
    public final class TimeSlotItemAnimator extends DefaultItemAnimator {
        public TimeSlotItemAnimator() {}

        /**
         * Each holder is cast to TimeSlotAdapter.TimeSlotViewHolder, so the list must use only
         * that holder type. The holder's own add animation starts before the default add runs.
         */
        @Override
        public final boolean animateAdd(RecyclerView.ViewHolder holder) {
            ((TimeSlotAdapter.TimeSlotViewHolder)holder).startAddAnimation();
            return super.animateAdd(holder);
        }

        @Override
        public final boolean animateRemove(RecyclerView.ViewHolder holder) {
            // The holder is kept out of recycling, so its view is not rebound while
            // removeAnimation plays on its content view.
            holder.setIsRecyclable(false);
            TimeSlotAdapter.TimeSlotViewHolder viewHolder = (TimeSlotAdapter.TimeSlotViewHolder)holder;
            viewHolder.contentView.startAnimation(viewHolder.removeAnimation);
            return super.animateRemove(holder);
        }

        @Override
        public void onRemoveFinished(RecyclerView.ViewHolder item)
        {
            super.onRemoveFinished(item);
            // Once the last slot is removed, the list gives way to the empty placeholder, and
            // setListVisible also ends edit mode.
            if (timeSlots.size() == 0) {
                setListVisible(false);
            }
        }
    }
}
