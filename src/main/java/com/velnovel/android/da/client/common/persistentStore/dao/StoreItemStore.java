/*
 * Declares storage for StoreItem rows: save one with a boolean result, list all of them, and clear
 * them.
 */
package com.velnovel.android.da.client.common.persistentStore.dao;

import com.velnovel.android.da.client.common.persistentStore.entities.StoreItem;

import java.util.List;

public interface StoreItemStore
{
    public boolean saveStoreItem(StoreItem storeItem);

    public void clearStoreItems();

    public List<StoreItem> getAllStoreItems();
}
