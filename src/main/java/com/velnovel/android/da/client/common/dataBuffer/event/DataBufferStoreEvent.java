/*
 * Wraps a list of store items in a Parcelable event so it can be passed between components,
 * writing the base event fields first and then the list.
 */
package com.velnovel.android.da.client.common.dataBuffer.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.client.common.dataBuffer.rest.response.StoreItemEntity;
import com.velnovel.android.da.client.common.persistentStore.entities.StoreItem;

import java.util.ArrayList;
import java.util.List;

public class DataBufferStoreEvent extends DataBufferEvent implements Parcelable {
    public List<StoreItem> storeItems;

    public static final Parcelable.Creator<DataBufferStoreEvent> CREATOR = new Parcelable.Creator<DataBufferStoreEvent>() {
        public DataBufferStoreEvent createFromParcel(Parcel source) {
            return new DataBufferStoreEvent(source);
        }

        public DataBufferStoreEvent[] newArray(int size) {
            return new DataBufferStoreEvent[size];
        }
    };

    public DataBufferStoreEvent() {
        super();
    }

    public DataBufferStoreEvent(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each element is written with its own type marker, so every element must be a type that
        // Parcel can write.
        dest.writeList(this.storeItems);
    }

    @Override
    protected final void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // A fresh list is filled on every read, so storeItems is never null afterwards; a null
        // list written by writeList arrives as an empty one.
        storeItems = new ArrayList<>();
        in.readList(storeItems, StoreItemEntity.class.getClassLoader());
    }
}
