/*
 * Shows store offers in a RecyclerView, using each StoreOffer's quantity field as the row type: 1
 * gives a header, 3 a share/referral row, and any other value a grid offer. The root of every row
 * forwards clicks with its offer to the DataBoundCounter. Grid offers enable themselves by
 * comparing price with userPoints, and share rows by listener.hasData(). userPoints is read once
 * at construction and is public, so outside code must update it and refresh the rows when the
 * balance changes.
 */
package com.velnovel.android.da.client.common.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.StoreOffer;
import com.velnovel.android.da.client.common.interfaces.DataBoundCounter;

import java.util.List;

public final class StoreAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<StoreOffer> items;
    private LayoutInflater inflater;

    public DataBoundCounter listener;
    public int userPoints;

    public StoreAdapter(Context context, List<StoreOffer> items, final DataBoundCounter listener) {
        this.listener = listener;
        this.context = context;
        this.items = items;
        // The listener is dereferenced here, so it must not be null.
        this.userPoints = listener.getVisibleCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        StoreAdapter.StoreBaseHolder holder;
        switch (viewType) {
            // Header row
            case 1:
                itemView = getInflater().inflate(R.layout.data_buffer_store_type_header, parent, false);
                holder = new StoreAdapter.StoreHeaderHolder(itemView);
                break;

            // Share / referral row
            case 3:
                itemView = getInflater().inflate(R.layout.data_buffer_store_share_referral_item, parent, false);
                holder = new StoreAdapter.StoreShareHolder(itemView);
                break;

            default:
                itemView = getInflater().inflate(R.layout.data_buffer_store_grid_item, parent, false);
                holder = new StoreAdapter.StoreGridHolder(itemView);
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type is the offer's quantity; any value other than 1 or 3 maps to the grid
        // layout in onCreateViewHolder.
        return items.get(position).quantity;
    }

    private LayoutInflater getInflater() {
        // The inflater is created on first use and shared by all row types.
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(this.context);
        }
        return this.inflater;
    }

    // Replaces the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((StoreBaseHolder) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    abstract class StoreBaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View root;
        StoreOffer item;

        StoreBaseHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            // The click listener is set once per holder, and onClick reads the item from the
            // latest bind, so a recycled holder reports the offer it currently shows. Header rows
            // get the listener too.
            root.setOnClickListener(this);
        }

        public void bind(StoreOffer item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.bindData(item);
            }
        }

    }

    private final class StoreGridHolder extends StoreBaseHolder {

        private TextView pointsText;
        private TextView dataText;

        StoreGridHolder(View itemView) {
            super(itemView);
            dataText = (TextView) root.findViewById(R.id.data);
            pointsText = (TextView) root.findViewById(R.id.points);

        }

        @Override
        public void bind(StoreOffer item) {
            super.bind(item);
            dataText.setText(item.item.title);
            pointsText.setText(Integer.toString(item.item.price));
            // An offer is affordable when its price does not exceed the balance. For example,
            // price 500 with 300 points disables the row and dims it to 40% opacity; a disabled
            // root gets no click callbacks.
            boolean canRedeem = item.item.price <= userPoints;
            root.setEnabled(canRedeem);
            root.setAlpha(canRedeem ? 1f : 0.4f);
        }

    }

    private final class StoreShareHolder extends StoreBaseHolder {

        private TextView titleText;

        StoreShareHolder(View itemView) {
            super(itemView);
            this.titleText = (TextView) root.findViewById(R.id.title);
        }

        @Override
        public void bind(StoreOffer item) {
            super.bind(item);
            titleText.setText(item.code);
            this.item = item;
            // The listener is called here without a null check, so it must be set whenever share
            // rows are bound.
            boolean enabled = listener.hasData();
            root.setEnabled(enabled);
            root.setAlpha(enabled ? 1f : 0.4f);
        }

    }

    private final class StoreHeaderHolder extends StoreBaseHolder {

        private TextView headerText;

        StoreHeaderHolder(View itemView) {
            super(itemView);
            this.headerText = (TextView) root.findViewById(R.id.header);

        }

        @Override
        public void bind(StoreOffer item) {
            super.bind(item);
            // Header rows take their text from the offer's code field.
            this.headerText.setText(item.code);
        }

    }

}
