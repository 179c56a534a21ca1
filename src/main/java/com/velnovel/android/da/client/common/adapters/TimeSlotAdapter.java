package com.velnovel.android.da.client.common.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.client.common.data.TimeSlotEntry;
import com.velnovel.android.da.client.common.interfaces.ZeroRatedSlotsView;
import com.velnovel.android.da.client.common.utils.ZeroRatedTimeFormatter;
import com.velnovel.android.da.client.common.view.WeekButton;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Rows of zero-rated time slots. A row shows the start time, the duration and the seven days;
 * tapping the start time or the duration asks the listener for a picker, tapping a day toggles it.
 * Touched slots, and new slots (id 0), are handed to the listener for saving by finishEditing. In
 * edit mode each row shows a delete control that removes the slot.
 */
public final class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.TimeSlotViewHolder> {
    private static final int[] DAY_FLAGS = {ZeroRatedTimeSlot.MONDAY, ZeroRatedTimeSlot.TUESDAY, ZeroRatedTimeSlot.WEDNESDAY,
            ZeroRatedTimeSlot.THURSDAY, ZeroRatedTimeSlot.FRIDAY, ZeroRatedTimeSlot.SATURDAY, ZeroRatedTimeSlot.SUNDAY};
    private static final int[] CALENDAR_DAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    private final Context context;
    private final List<TimeSlotEntry> entries;
    private final ZeroRatedSlotsView listener;
    private final Set<ZeroRatedTimeSlot> editedSlots = new HashSet<ZeroRatedTimeSlot>();

    public boolean editMode;

    /**
     * Set by whoever inserts a row; the next bound row then plays the add animation.
     */
    public boolean itemInserted;

    public TimeSlotAdapter(Context context, List<TimeSlotEntry> entries, ZeroRatedSlotsView listener) {
        this.context = context;
        this.entries = entries;
        this.listener = listener;
    }

    public final void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Saves every touched or new slot through the listener and hides the edit controls.
     */
    public final void finishEditing() {
        for (TimeSlotEntry entry : entries) {
            if (entry.timeSlot.getId() == 0 || editedSlots.contains(entry.timeSlot)) {
                listener.addTimeSlot(entry.timeSlot);
            }
        }
        editedSlots.clear();
        listener.setSlotsEnabled(false);
        notifyDataSetChanged();
    }

    private void markEdited(ZeroRatedTimeSlot slot) {
        editedSlots.add(slot);
        listener.setSlotsEnabled(true);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public TimeSlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TimeSlotViewHolder(context);
    }

    @Override
    public void onBindViewHolder(final TimeSlotViewHolder holder, int position) {
        final ZeroRatedTimeSlot slot = entries.get(position).timeSlot;
        ZeroRatedTimeFormatter formatter = listener.getSlotEditor();

        holder.startText.setText(formatter.getTimeFormat().format(new Date(slot.getStartTime() * 1000L)));
        holder.durationText.setText(String.format(Locale.getDefault(), "%.1f %s", slot.getDuration() / 3600.0, formatter.hoursLabel));
        holder.startText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markEdited(slot);
                listener.updateTimeSlot(slot);
            }
        });
        holder.durationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markEdited(slot);
                listener.selectTimeSlot(slot);
            }
        });
        for (int i = 0; i < DAY_FLAGS.length; i++) {
            final int day = DAY_FLAGS[i];
            WeekButton button = holder.dayButtons[i];
            button.setOnCheckedChangeListener(null);
            button.setChecked(slot.isDay(day));
            button.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                    slot.toggleDays(day, isChecked);
                    markEdited(slot);
                }
            });
        }
        holder.deleteText.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (index >= 0 && index < entries.size()) {
                    entries.remove(index);
                    editedSlots.remove(slot);
                    notifyItemRemoved(index);
                    listener.removeTimeSlot(slot);
                }
            }
        });
        if (itemInserted) {
            itemInserted = false;
            markEdited(slot);
            holder.startAddAnimation();
        }
    }

    public static final class TimeSlotViewHolder extends RecyclerView.ViewHolder {
        public final View contentView;
        public final Animation removeAnimation;
        final Animation addAnimation;
        final TextView startText;
        final TextView durationText;
        final TextView deleteText;
        final WeekButton[] dayButtons = new WeekButton[DAY_FLAGS.length];

        TimeSlotViewHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            contentView = root;

            LinearLayout times = new LinearLayout(context);
            times.setOrientation(LinearLayout.HORIZONTAL);
            startText = new TextView(context);
            durationText = new TextView(context);
            deleteText = new TextView(context);
            deleteText.setText("\u2715");
            for (TextView text : new TextView[]{startText, durationText, deleteText}) {
                text.setPadding(16, 16, 16, 16);
                text.setGravity(Gravity.CENTER_VERTICAL);
            }
            times.addView(startText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            times.addView(durationText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            times.addView(deleteText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(times);

            LinearLayout days = new LinearLayout(context);
            days.setOrientation(LinearLayout.HORIZONTAL);
            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < DAY_FLAGS.length; i++) {
                calendar.set(Calendar.DAY_OF_WEEK, CALENDAR_DAYS[i]);
                String name = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
                WeekButton button = new WeekButton(context);
                button.setTextOn(name);
                button.setTextOff(name);
                button.setText(name);
                dayButtons[i] = button;
                days.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            root.addView(days);

            addAnimation = new AlphaAnimation(0.0f, 1.0f);
            addAnimation.setDuration(200);
            removeAnimation = new AlphaAnimation(1.0f, 0.0f);
            removeAnimation.setDuration(200);
            removeAnimation.setFillAfter(true);
        }

        public final void startAddAnimation() {
            contentView.startAnimation(addAnimation);
        }
    }
}
