package com.velnovel.android.da.client.common.databuffer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.activity.DataBufferShareReferralActivity;
import com.velnovel.android.da.client.common.adapters.StoreAdapter;
import com.velnovel.android.da.client.common.data.StoreOffer;
import com.velnovel.android.da.client.common.interfaces.DataBoundCounter;
import com.velnovel.android.da.client.common.interfaces.StoreItemsView;
import com.velnovel.android.da.client.common.persistentStore.entities.StoreItem;
import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Store screen: a grid of the stored store items followed by a tile with the user's referral code.
 * Tapping an item asks the host to redeem it; tapping the referral tile opens the share screen.
 */
public final class StoreFragment extends BaseFragment implements DataBoundCounter {

    public StoreItemsView listener;
    public StoreAdapter adapter;
    public boolean contentShown = false;

    private final List<StoreOffer> offers = new ArrayList<StoreOffer>();
    private RecyclerView storeList;
    private View progressContainer;
    private TextView progressDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_data_buffer_store, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        storeList = (RecyclerView) rootView.findViewById(R.id.store_list);
        progressContainer = rootView.findViewById(R.id.progress_container);
        progressDescription = (TextView) rootView.findViewById(R.id.progress_description);

        loadOffers();
        adapter = new StoreAdapter(getActivity(), offers, this);

        // Items sit two to a row; the referral tile takes a whole row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return offers.get(position).quantity == 2 ? 1 : 2;
            }
        });
        storeList.setLayoutManager(layoutManager);
        storeList.setAdapter(adapter);
        storeList.setVisibility(contentShown ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StoreItemsView) {
            listener = (StoreItemsView) context;
        } else {
            Log.e("DBStoreFragment", "Activity attaching this fragment should implement StoreItemsView");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Shows the progress with the given message, or hides it and reloads the items once nothing is
     * loading any more.
     */
    public final void showProgress(boolean show, String message) {
        if (progressContainer == null) {
            return;
        }
        progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        progressDescription.setText(message != null ? message : "");
        if (!show && adapter != null) {
            loadOffers();
            adapter.userPoints = getVisibleCount();
            adapter.notifyDataSetChanged();
        }
    }

    public final void setContentShown(boolean shown) {
        contentShown = shown;
        if (storeList != null) {
            storeList.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void loadOffers() {
        offers.clear();
        if (listener != null) {
            for (StoreItem item : listener.getAllStoreItems()) {
                offers.add(new StoreOffer(item));
            }
            offers.add(new StoreOffer(3, listener.getStoreTitle()));
        }
    }

    //region DataBoundCounter
    @Override
    public void bindData(StoreOffer offer) {
        if (listener == null) {
            return;
        }
        if (offer.quantity == 3) {
            startActivity(new Intent(getActivity(), DataBufferShareReferralActivity.class));
        } else if (offer.item != null) {
            listener.addStoreItem(offer.item);
        }
    }

    @Override
    public boolean hasData() {
        // The referral tile is usable once the user's referral code is known.
        return listener != null && !listener.getStoreTitle().isEmpty();
    }

    @Override
    public int getVisibleCount() {
        // The user's point balance.
        return listener != null ? listener.getItemCount() : 0;
    }
    //endregion
}
