package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.client.common.persistentStore.entities.StoreItem;

import java.util.List;

/**
 * Represents a view that displays a list of store items.
 */
public interface StoreItemsView {
    boolean isStoreLoaded();
    boolean isStoreOpen();

    int getItemCount();
    /**
     * The selected index is reported separately from the item count.
     */
    int getSelectedIndex();

    String getStoreTitle();

    List<StoreItem> getAllStoreItems();

    /**
     * Adds one store item at a time.
     */
    void addStoreItem(StoreItem item);
}
