/*
 * Describes an offer either by store item, with quantity left at its default 2 and code null, or
 * by quantity and code, with item null.
 */
package com.velnovel.android.da.client.common.data;

import com.velnovel.android.da.client.common.persistentStore.entities.StoreItem;

public final class StoreOffer {
    public StoreItem item;
    public int quantity = 2;
    public String code;

    public StoreOffer(int quantity, String code) {
        this.quantity=quantity;
        this.code=code;
    }

    public StoreOffer(StoreItem pItem) {
        item = pItem;
    }
}
