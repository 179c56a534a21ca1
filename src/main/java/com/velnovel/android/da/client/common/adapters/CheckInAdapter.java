/*
 * Shows check-in milestones in a RecyclerView, one row per CheckInMilestoneItem, and lets the user
 * claim a milestone once enough days have passed. The day reached so far is read once from the
 * MilestoneItemView at construction. During bind it is compared with each item's checkins count to
 * pick the button text and state. A tap on an enabled button records the milestone id, sets
 * collecting, rebinds every row so all buttons lock and the tapped row shows its progress view,
 * then hands the item to the listener.
 */
package com.velnovel.android.da.client.common.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.interfaces.MilestoneItemView;
import com.velnovel.android.da.client.common.persistentStore.entities.CheckInMilestoneItem;

import java.util.List;

public final class CheckInAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<CheckInMilestoneItem> items;
    private LayoutInflater inflater;

    public MilestoneItemView listener;
    /**
     * Check-in day reached, taken from listener.getMilestoneIndex() in the constructor; each row
     * compares it with its item's checkins count.
     */
    public int currentDay;
    /**
     * True while a claim is in progress; while set, bind disables every collect button. Nothing in
     * this adapter clears it, so outside code must reset it and refresh the rows to unlock them.
     */
    public boolean collecting;
    /**
     * checkinMilestoneId of the row whose claim is in progress, used by bind to choose the single
     * row that shows the progress view.
     */
    private int selectedMilestone;

    public CheckInAdapter(Context context, List<CheckInMilestoneItem> items, final MilestoneItemView listener) {
        this.listener = listener;
        this.context = context;
        this.items = items;
        // The listener is dereferenced here, so it must not be null, even though the click handler
        // checks it for null later.
        this.currentDay = listener.getMilestoneIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created on first use from the adapter's context and reused for every
        // later row.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        View itemView = inflater.inflate(R.layout.data_buffer_checkin_list_item, parent, false);
        return new CheckInAdapter.CheckInItemHolder(itemView);
    }

    // Replaces the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CheckInAdapter.CheckInBaseHolder) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public abstract class CheckInBaseHolder extends RecyclerView.ViewHolder {

        View root;
        public CheckInMilestoneItem item;

        CheckInBaseHolder(View itemView) {
            super(itemView);
            // Child views of each row are looked up under the R.id.root view rather than directly
            // under the item view.
            root = itemView.findViewById(R.id.root);
        }

        public void bind(CheckInMilestoneItem item) {
            this.item = item;
        }

    }

    public final class CheckInItemHolder extends CheckInBaseHolder {

        private TextView pointsText;
        private TextView collectButton;
        private View progressView;
        private View hiddenTypeView;
        private View fixedTypeView;

        CheckInItemHolder(View itemView) {
            super(itemView);
            pointsText = (TextView) root.findViewById(R.id.points);
            collectButton = (TextView) root.findViewById(R.id.button_collect);
            progressView = root.findViewById(R.id.progress_collect);
            hiddenTypeView = root.findViewById(R.id.type_hidden);
            fixedTypeView = root.findViewById(R.id.type_fixed);

            collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while another claim is running or while the button is disabled,
                    // so only one milestone can be claimed at a time.
                    if (!collecting && collectButton.isEnabled() && listener != null) {
                        selectedMilestone = item.checkinMilestoneId;
                        collecting = true;
                        // Rebinds every row, not just this one, so bind can disable all buttons
                        // and swap this row's label for the progress view before the listener
                        // starts the claim.
                        notifyDataSetChanged();
                        listener.setMilestone(item);
                    }
                }
            });
        }

        @Override
        public void bind(CheckInMilestoneItem item) {
            super.bind(item);
            this.item = item;

            boolean isCollected = item.collected == 1;
            // A positive value means the milestone is still locked. For example, checkins 7 with
            // currentDay 5 gives 2, so the button shows the days-left text with "2"; a value of 0
            // or less makes the row collectable.
            int daysLeft = (item.checkins - currentDay);

            // Hidden milestones show the hidden-type view instead of points. Its selected state
            // marks a milestone that can be claimed now, and its activated state marks one already
            // collected.
            if (item.type.equals("hidden")) {
                hiddenTypeView.setVisibility(View.VISIBLE);
                fixedTypeView.setVisibility(View.INVISIBLE);
                hiddenTypeView.setSelected(!isCollected && daysLeft <= 0);
                hiddenTypeView.setActivated(isCollected);

            } else {
                hiddenTypeView.setVisibility(View.GONE);
                fixedTypeView.setVisibility(View.VISIBLE);
                // Fixed milestones show pointsMin as their points value.
                pointsText.setText(Integer.toString(item.pointsMin));

            }

            // The collected state is checked before the day count, so a collected row stays
            // disabled even when daysLeft is zero or less.
            if (isCollected) {
                collectButton.setEnabled(false);
                collectButton.setText(context.getResources().getString(R.string.DataBuffer_CheckIn_Row_Collected));

            } else if (daysLeft > 0) {
                collectButton.setEnabled(false);
                collectButton.setText(String.format(context.getResources().getString(R.string.DataBuffer_CheckIn_Row_Days_Left), String.valueOf(daysLeft)));

            } else {
                collectButton.setEnabled(true);
                collectButton.setText(context.getResources().getString(R.string.DataBuffer_CheckIn_Row_Collect));

            }

            // Reset on every bind because holders are reused; without it a recycled row could keep
            // the progress view from an earlier claim.
            progressView.setVisibility(View.GONE);

            // The claim state overrides the three cases above: every button locks, and only the
            // row whose id matches selectedMilestone clears its text and shows progress.
            if (collecting) {
                collectButton.setEnabled(false);
                if (selectedMilestone == item.checkinMilestoneId) {
                    collectButton.setText("");
                    progressView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

}
