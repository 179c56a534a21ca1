/*
 * Refreshes the local store catalogue from a store response. onResponse captures the Last-Modified
 * header before calling the base onResponse. handleBody then stores that header, clears all store
 * items and saves one row per response item. After that, onResponse builds an in-memory list of
 * the same items for the shared DataBufferStoreEvent, treats a 304 as success and records the sync
 * time whenever the event ends up successful.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.callback;

import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferStoreEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.StoreItemEntity;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.StoreResponse;
import com.velnovel.android.da.client.common.persistentStore.entities.StoreItem;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Listens for the store response, parses the data,
 * and saves it locally.
 */
public class StoreCallback extends ResponseCallback<StoreResponse> {

    protected DataBufferStoreEvent storeEvent;

    /**
     * Holds the Last-Modified header of the current response, or null when the header is absent;
     * only non-empty values are persisted.
     */
    private String lastModified;

    @Override
    protected final void handleBody(StoreResponse response) {
        StoreResponse data = (StoreResponse) response;

        if(!StringUtil.isEmpty(lastModified))
            ApiProvider.getInstance().getDatabaseManager().setString("store_request_last_modified_time", String.valueOf(lastModified));

        ApiProvider.getInstance().getDatabaseManager().clearStoreItems();
        // items must be non-null here. Each entity becomes one saved StoreItem, so three items
        // give three saveStoreItem calls after the clear.
        for(StoreItemEntity entity : data.items) {
            StoreItem store = new StoreItem();
            store.storeItemId = (entity.id);
            store.limit = (entity.limit);
            store.price = (entity.price);
            store.title = (entity.title);
            store.type = (entity.type);

            // Now... save it to the DB
            ApiProvider.getInstance().getDatabaseManager().saveStoreItem(store);
        }
    }

    public StoreCallback(DataBufferStoreEvent event)
    {
        super(event);
        storeEvent = event;
    }

    @Override
    public void onResponse(Call<StoreResponse> aCall, Response<StoreResponse> aResponse)
    {
        // Read before super.onResponse so handleBody uses the header from this same response
        // instead of a previous one.
        lastModified = aResponse.headers().get("Last-Modified");
        super.onResponse(aCall, aResponse);

        // The event's list is built separately from the database rows, using the five-argument
        // StoreItem constructor. A null body gives an empty list rather than null.
        if(aResponse.isSuccessful()) {
            StoreResponse body = (StoreResponse) aResponse.body();
            ArrayList<StoreItem> storeItems = new ArrayList<>();
            if(body != null)
                for(StoreItemEntity entity : body.items)
                    storeItems.add(new StoreItem(entity.id, entity.title, entity.type, entity.price, entity.limit));
            storeEvent.storeItems = storeItems;
        }
        else
            // Not modified since the last request also counts as success
            storeEvent.setSuccessful(aResponse.code() == 304);

        // For example, a 304 reply sets the event successful and still refreshes
        // "store_sync_timestamp" without touching storeEvent.storeItems, while a 500 reply marks
        // the event unsuccessful.
        if(storeEvent.isSuccessful())
            // Save last successful sync time
            ApiProvider.getInstance().getDatabaseManager().setString("store_sync_timestamp",
                                                                     String.valueOf(System.currentTimeMillis()));

    }
}
